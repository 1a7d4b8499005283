/*
 * A zoom node that holds one large PegShape row inside a BoardCell, plus overlay nodes that follow
 * it. startMove sets a target above a board row and registers the node for ticks. Each update then
 * moves it a fixed quarter of its height until it is within one step, when it snaps into place and
 * unregisters. setPosition drags the overlays along. render draws the hole discs, then the row,
 * then the visible overlays, and hit tests check the overlays before the row.
 */
package game;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.AdHost;
import app.graphics.CurveData;
import app.view.hint.HintShape;
import app.view.peg.PegShape;
import board.BoardPanel;
import table.BoardCell;
import view.ViewNode;
import widget.Piece;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The zoom panel: the current row, large, above it on the board. Pegs put here land in the row;
 * the OK marker sits on it as an overlay.
 */
public final class MovingPiece extends ViewNode {
    public final PegShape cellView;
    public HintShape overlay;
    /** Drawn over the row and touched before it; never released here. */
    public final List<ViewNode> overlays = new CopyOnWriteArrayList<>();
    private float targetY;
    private boolean moving;
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MovingPiece(int row, int codeLength, float x, float y, float width, float height) {
        super(x, y, width, height);
        setId(59);
        CurveData curve = AdHost.getInstance().renderer.updateZoomBubble(width, height, codeLength);
        float left = x + (width - curve.startX) / 2f;
        BoardCell box = new BoardCell(left, y, curve.startX, height);
        cellView = new PegShape(left, y, curve.startX, height, curve, row, 59);
        box.addChild(cellView);
        addChild(box);
    }

    /** Shows row r. */
    public void setLevel(int r) {
        // Only the index changes; the same peg shape shows another row's data.
        cellView.pegSet.index = r;
        invalidate();
    }

    /** Glides to just above the given board row. */
    public void startMove(ViewNode row) {
        float margin = AdHost.getInstance().boardView.getPlantilla().margin;
        // Clamped to 0 so that a top row cannot push the panel off the top.
        targetY = Math.max(0f, row.getY() - getHeight() - margin);
        moving = true;
        AdHost.getInstance().boardView.addAnimation(this);
    }

    @Override
    public void update(long elapsedMs) {
        if (!moving) return;
        // The step is fixed per update, not per millisecond, so the glide speed follows the frame
        // rate. Example: with height 80, moving from y 300 to 100 takes ten updates of 20.
        float step = getHeight() / 4f;
        float dy = targetY - getY();
        if (Math.abs(dy) <= step) {
            setPosition(getX(), targetY);
            // startY also follows the new rest position.
            startY = targetY;
            moving = false;
            AdHost.getInstance().boardView.removeAnimation(this);
        } else {
            setPosition(getX(), getY() + Math.signum(dy) * step);
        }
    }

    public void attachOverlay(HintShape marker) {
        overlay = marker;
        // The marker is kept in the list only once, even when attached again.
        if (!overlays.contains(marker)) overlays.add(marker);
        ViewNode box = cellView.parent;
        // The marker goes to the corner of the row box.
        marker.setPosition(box.getX(), box.getY());
        marker.setVisible(true);
        invalidate();
    }

    public Piece hitTest(float x, float y) {
        return ((BoardPanel) cellView.pegSet).locateCell(x, y);
    }

    @Override
    public void setPosition(float x, float y) {
        float dx = x - getX();
        float dy = y - getY();
        super.setPosition(x, y);
        // The overlays move by the same delta as the panel.
        for (ViewNode node : overlays) node.setPosition(node.getX() + dx, node.getY() + dy);
    }

    @Override
    public void render(Canvas canvas) {
        // The row art's holes are see-through: an empty cell shows the board's colour, as on the
        // board, and not the row that the panel lies over.
        holePaint.setColor(AdHost.getInstance().theme.getCurrentColor());
        // The discs sit at each piece's start position and fill the holes before the row art is
        // drawn.
        for (Piece piece : cellView.pegSet.pieces) {
            float r = piece.getWidth() / 2f;
            canvas.drawCircle(piece.startX + r, piece.startY + r, r, holePaint);
        }
        super.render(canvas);
        for (ViewNode node : overlays) {
            if (node.isVisible()) node.render(canvas);
        }
    }

    @Override
    public ViewNode findTouchable(float x, float y) {
        // Overlays are checked first, so a marker over the row takes the touch.
        for (ViewNode node : overlays) {
            ViewNode hit = node.contains(x, y) ? node.findTouchable(x, y) : null;
            if (hit != null) return hit;
        }
        return super.findTouchable(x, y);
    }

    @Override
    public void release() {
        overlays.clear();
        super.release();
    }
}
