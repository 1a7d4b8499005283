/*
 * A layout node that scales fixed rectangles of a 320x480 design to the view and draws their
 * frames with a stroke derived from the board colour. load() must run before the getters or draw,
 * because it builds every rectangle. Each getter returns a new array shifted by the offset kept at
 * load time. When the shadow bitmap is set, it is drawn over the frames, and reset() recycles it.
 */
package game.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.core.AdHost;

import view.ViewNode;

/**
 * The board template: where each panel goes in the 320x480 layout, scaled to the view, and the
 * frames drawn around the columns. Left to right: records, row numbers, board, clues, and the
 * colour palette over the full height; the code panel runs above the first four.
 */
public final class Template extends ViewNode {
    public final AdHost host;
    /** The shadow drawn while the settings panel is open. */
    public Bitmap icon;
    /** Relative to the template's corner. */
    public float[] codeRect, numbersRect;
    public float offsetX, offsetY;
    public float spacing, margin, borderWidth;
    private float[] recordsRect, boardRect, hintsRect, pegsRect, controlsRect;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Template(int viewWidth, int viewHeight) {
        super(0, 0, viewWidth, viewHeight);
        host = AdHost.getInstance();
        setTouchable(false);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /** Computes the rectangles for the view size; the template itself fills the view. */
    public void load() {
        // Example: a 640x960 view gives sx = sy = 2, spacing 6, margin 4, a border of 8 and a
        // frame stroke of 4.
        float sx = getWidth() / 320f;
        float sy = getHeight() / 480f;
        // Rectangles are stored relative to this corner, and the getters add it back.
        offsetX = startX;
        offsetY = startY;
        spacing = 3f * sy;
        margin = 2f * sy;
        borderWidth = 4f * sx;
        framePaint.setStrokeWidth(borderWidth * 0.5f);
        // The scale goes into the host's shared cell fields for other code to read.
        host.cell.width = sx;
        host.cell.height = sy;
        setColor(host.theme.getCurrentColor());
        // With sx = sy = 2 this becomes {8, 8, 524, 88}.
        codeRect = rect(4, 4, 262, 44, sx, sy);
        controlsRect = rect(4, 4, 59, 44, sx, sy);
        recordsRect = rect(4, 48, 22, 476, sx, sy);
        numbersRect = rect(22, 48, 44, 476, sx, sy);
        boardRect = rect(44, 48, 206, 476, sx, sy);
        hintsRect = rect(206, 48, 262, 476, sx, sy);
        pegsRect = rect(268, 4, 316, 476, sx, sy);
        invalidate();
    }

    private static float[] rect(float l, float t, float r, float b, float sx, float sy) {
        return new float[]{l * sx, t * sy, r * sx, b * sy};
    }

    /**
     * Returns a fresh array, so callers may change it freely.
     */
    private float[] absolute(float[] r) {
        return new float[]{r[0] + offsetX, r[1] + offsetY, r[2] + offsetX, r[3] + offsetY};
    }

    public float[] getPegsRect() { return absolute(pegsRect); }

    public float[] getHintsRect() { return absolute(hintsRect); }

    public float[] getRecordsRect() { return absolute(recordsRect); }

    /** The board column. */
    public float[] getContext() { return absolute(boardRect); }

    /** The code panel's controls, left of the sliding card. */
    @Override
    public float[] getBounds() { return absolute(controlsRect); }

    /** The leftmost and rightmost columns that the zoom panel spans. */
    public float[] getStartPoint() { return absolute(recordsRect); }

    public float[] getEndPoint() { return absolute(hintsRect); }

    /** Height of the board in pixels. */
    public float getRatio() { return getHeight(); }

    /** The frames take a darker shade of the board colour. */
    public void setColor(int color) {
        // Each channel drops to three fifths, so (200, 100, 50) becomes (120, 60, 30); Color.rgb
        // makes the result opaque.
        framePaint.setColor(Color.rgb(Color.red(color) * 3 / 5, Color.green(color) * 3 / 5, Color.blue(color) * 3 / 5));
        invalidate();
    }

    public void reset() {
        Bitmap old = icon;
        icon = null;
        if (old != null) {
            synchronized (old) {
                old.recycle();
            }
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // If the node has moved since load, the frames follow it by this difference.
        float dx = getX() - offsetX;
        float dy = getY() - offsetY;
        for (float[] r : new float[][]{codeRect, recordsRect, numbersRect, boardRect, hintsRect, pegsRect}) {
            canvas.drawRect(r[0] + dx, r[1] + dy, r[2] + dx, r[3] + dy, framePaint);
        }
        Bitmap shadow = icon;
        if (shadow != null) {
            synchronized (shadow) {
                // The lock keeps reset from recycling the shadow during a draw.
                if (!shadow.isRecycled()) canvas.drawBitmap(shadow, getX(), getY(), null);
            }
        }
    }
}
