/*
 * A column node that splits its height into one equal row per allowed guess, with spacing above,
 * between and below the rows. Each row is a BoardCell holding a PegShape built from a shared
 * curve, and the rows are stacked upward from the bottom.
 */
package board;

import app.core.AdHost;
import app.graphics.CurveData;
import app.view.peg.PegShape;
import table.BoardCell;
import view.ViewNode;
import widget.Piece;

/**
 * The guess rows, one per allowed guess, bottom-up: row 0 is the lowest.
 */
public final class BoardColumn extends ViewNode {
    public final PegShape[] cells;
    public final BoardCell[] rows;

    public BoardColumn(float[] rect, float spacing) {
        super(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        setId(22);
        AdHost host = AdHost.getInstance();
        int count = host.mastermind.maxGuesses();
        // Example: a height of 400 with 10 rows and spacing 3 gives (400 - 33) / 10 = 36.7 per
        // row.
        float rowHeight = (getHeight() - (count + 1) * spacing) / count;
        CurveData curve = host.renderer.updateFlightBubble(getWidth(), rowHeight, host.mastermind.codeLength);
        cells = new PegShape[count];
        rows = new BoardCell[count];
        // Rows are as wide as curve.startX and centred; y starts one spacing above the bottom and
        // moves up by a row plus a spacing each time.
        float x = getX() + (getWidth() - curve.startX) / 2f;
        float y = getY() + getHeight() - spacing - rowHeight;
        for (int i = 0; i < count; i++) {
            rows[i] = new BoardCell(x, y, curve.startX, rowHeight);
            cells[i] = new PegShape(x, y, curve.startX, rowHeight, curve, i, 22);
            cells[i].setVisible(true);
            rows[i].addChild(cells[i]);
            addChild(rows[i]);
            y -= rowHeight + spacing;
        }
    }

    public boolean isValidIndex(int row) {
        // Every row lookup from outside goes through this check, so a bad row is ignored or gives
        // null.
        return row >= 0 && row < cells.length;
    }

    /** Shows the row again after the zoom panel has hidden it. */
    public void selectCell(int row) {
        if (isValidIndex(row)) cells[row].setVisible(true);
    }

    /** The cell of the row under x, or an empty neighbour of it. */
    public Piece findCell(float x, float y, int row) {
        return isValidIndex(row) ? ((BoardPanel) cells[row].pegSet).locateCell(x, y) : null;
    }
}
