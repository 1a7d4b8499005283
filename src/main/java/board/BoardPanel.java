package board;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.Game;

import app.graphics.CurveData;
import app.graphics.Palette;
import app.graphics.PegPaint;

import widget.PanelWidget;
import widget.Piece;

public final class BoardPanel extends PanelWidget {
    public Game game;

    public BoardPanel(float f, float f2, CurveData curve, int imageIndex, int imageDisplacement) {
        super(f, f2, curve, imageIndex, imageDisplacement);
    }

    @Override
    public final void draw(Canvas canvas){
        if(canvas == null)return;
        Game g = game;
        PegPaint paint = null;
        // A null paint draws the backdrop plainly; the highlight paint applies only for these
        // layer and row conditions.
        if(getLayer() == 59 || (level == g.mastermind.row && getLayer() == 22))
          paint = ((Palette) g.paletteHolder.current.get()).highlight;
        Bitmap map = backdrop.bitmap;
         // Drawing a recycled bitmap throws, so a missing or recycled backdrop skips the frame.
         if(map == null || map.isRecycled()) return;
         synchronized(map){ canvas.drawBitmap(map, getX(), getY(), paint); }
    }

    // If the cell under x is already filled, picks a neighbouring cell instead,
    // preferring an empty one and otherwise the nearer one.
    public final Piece locateCell(float x, float y){
        Game g = Game.getInstance();
        Piece cell = pieceAt(x);
        Piece[] cells = pieces;
        int cellsCount = cells.length;
        Piece selected = cell;
        if(selected != null) {
            if (!g.mastermind.isEmptyCell(cell.owner.startY, cell.index)) {
                // The first and last cells fall back to their only neighbour, without checking
                // whether it is empty, so the array needs at least two cells.
                if (cell.index == 0)
                    selected = cells[1];
                else if (cell.index < cellsCount - 1) {
                    Piece c1 = cells[cell.index - 1];
                    // Gap from x back to the left neighbour's right edge, compared with the gap
                    // forward to the right neighbour's left edge.
                    float proximity1 = x - (c1.originX + c1.getWidth());
                    Piece c2 = cells[cell.index + 1];
                    float proximity2 = c2.originX - x;
                    boolean isEmptyCell2 = g.mastermind.isEmptyCell(c2.owner.startY, c2.index);
                    boolean isEmptyCell1 = g.mastermind.isEmptyCell(cells[cell.index - 1].owner.startY, cells[cell.index - 1].index);

                    if (isEmptyCell1 && !isEmptyCell2) selected = cells[cell.index - 1];
                    else if (isEmptyCell2 && !isEmptyCell1)
                            selected = cells[cell.index + 1];
                        else if (proximity2 < proximity1)
                            selected = cells[cell.index + 1];
                        else selected = cells[cell.index - 1];
                } else selected = cells[cellsCount - 2];
            }
        }
        return selected;
    }

}
