/*
 * Draws this board panel's cached curve bitmap at its position and maps a horizontal touch
 * position to one of its cells. Drawing tints the bitmap with the current theme's primary paint
 * when the panel id is 59, or when it is 22 and the panel's index equals the mastermind row.
 */
package board;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.AdHost;

import app.graphics.CurveData;
import app.graphics.Palette;
import app.graphics.PegPaint;

import widget.PanelWidget;
import widget.Piece;

public final class BoardPanel extends PanelWidget {
    /**
     * Must be set before draw runs on any panel whose id is not 59, because draw dereferences it
     * without a null check.
     */
    public AdHost game;

    public BoardPanel(float f, float f2, CurveData curve, int imageIndex, int imageDisplacement) {
        super(f, f2, curve, imageIndex, imageDisplacement);
    }

    @Override
    public final void draw(Canvas canvas){
        if(canvas == null)return;
        AdHost g = game;
        PegPaint paint = null;
        if(getPanelId() == 59 || (index == g.mastermind.row && getPanelId() == 22))
          paint = ((Palette) g.theme.currentTheme.get()).primaryPaint;
        Bitmap map = backdrop.curveBitmap;
         // A missing or recycled bitmap is skipped, since drawing a recycled bitmap throws.
         if(map == null || map.isRecycled()) return;
         synchronized(map){ canvas.drawBitmap(map, getX(), getY(), paint); }
    }

    // If the cell under x is already filled, picks a neighbouring cell instead,
    // preferring an empty one and otherwise the nearer one.
    public final Piece locateCell(float x, float y){
        AdHost g = AdHost.getInstance();
        // Only x selects the cell; y is ignored, and a null hit is returned as is.
        Piece cell = pieceAt(x);
        Piece[] cells = pieces;
        int cellsCount = cells.length;
        Piece selected = cell;
        if(selected != null) {
            if (!g.mastermind.isEmptyCell(cell.group.index, cell.slot)) {
                // Slot values double as array indexes, and slot 0 moves to cells[1] without
                // checking it, so at least two cells are needed.
                if (cell.slot == 0)
                    selected = cells[1];
                else if (cell.slot < cellsCount - 1) {
                    Piece c1 = cells[cell.slot - 1];
                    // If x is 50, the left neighbour ends at 40 and the right starts at 55, the
                    // gaps are 10 and 5, so the right cell wins when both neighbours are empty or
                    // both are filled.
                    float proximity1 = x - (c1.startX + c1.getWidth());
                    Piece c2 = cells[cell.slot + 1];
                    float proximity2 = c2.startX - x;
                    boolean isEmptyCell2 = g.mastermind.isEmptyCell(c2.group.index, c2.slot);
                    boolean isEmptyCell1 = g.mastermind.isEmptyCell(cells[cell.slot - 1].group.index, cells[cell.slot - 1].slot);

                    if (isEmptyCell1 && !isEmptyCell2) selected = cells[cell.slot - 1];
                    else if (isEmptyCell2 && !isEmptyCell1)
                            selected = cells[cell.slot + 1];
                        else if (proximity2 < proximity1)
                            selected = cells[cell.slot + 1];
                        else selected = cells[cell.slot - 1];
                } else selected = cells[cellsCount - 2];
            }
        }
        return selected;
    }

}
