/*
 * Builds a strip of pegs over a backdrop curve. The constructor takes the strip's width and height
 * from spec.startX and spec.startY, the peg size from endY and the peg count from pointCount. It
 * then places one Piece centred on each curve point and adds it as a child, so the pegs move with
 * the strip. draw paints only the backdrop bitmap; the pieces paint themselves afterwards through
 * render.
 */
package widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.graphics.CurveData;

import view.ViewNode;

/**
 * A row of pegs on its backdrop: one Piece per peg point of the curve. The backdrop belongs to
 * the renderer and is never recycled here.
 */
public class PanelWidget extends ViewNode {
    public final CurveData backdrop;
    /** The row (or colour) this strip shows; the zoom panel changes it. */
    public int index;
    public final Piece[] pieces;

    public PanelWidget(float x, float y, CurveData spec, int index, int id) {
        super(x, y, spec.startX, spec.startY);
        this.backdrop = spec;
        this.index = index;
        setId(id);
        float size = spec.endY;
        pieces = new Piece[spec.pointCount];
        for (int i = 0; i < pieces.length; i++) {
            float[] point = spec.getPoint(i);
            // Centres the square on the point: with x 10, a point at 50 and size 20, the piece
            // starts at 10 + 50 - 10 = 50.
            pieces[i] = new Piece(x + point[0] - size / 2f, y + point[1] - size / 2f, size, size, i, this);
            addChild(pieces[i]);
        }
    }

    /** The piece whose slot, one peg pitch wide around its home centre, spans x. */
    public Piece pieceAt(float x) {
        for (Piece piece : pieces) {
            // Uses the home centre, so a piece being dragged still owns its slot. With home x 100,
            // width 40 and step 48, the piece answers for 96 to 144, edges included; the first
            // match in slot order wins.
            if (Math.abs(x - (piece.startX + piece.getWidth() / 2f)) <= backdrop.step / 2f) return piece;
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = backdrop.curveBitmap;
        if (bitmap == null) return;
        // Draws under the bitmap's own monitor, so no other code holding the same lock can run
        // between the recycle check and the draw.
        synchronized (bitmap) {
            if (!bitmap.isRecycled()) canvas.drawBitmap(bitmap, getX(), getY(), null);
        }
    }
}
