/*
 * Holds one row's pegs, its index and layout fields set by other code; draws nothing, and release
 * frees the base node and then every peg in the row.
 */
package app.view.row;

import android.graphics.Canvas;

import app.graphics.CurveData;

import app.view.peg.PegShape;

import view.ViewNode;

public final class RowShape extends ViewNode {
    public float originY;
    public PegShape[] rowPegs;
    public float originX;
    public float spacingY;
    public float spacingX;
    public CurveData board;
    public int rowIndex;

    public RowShape(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    @Override
    public final void release() {
        super.release();
        // Skipped when rowPegs was never set; the loop holds the array's lock and needs non-null
        // entries.
        if (rowPegs != null) {
            synchronized (rowPegs) {
                for (int i = 0; i < rowPegs.length; i++) {
                    rowPegs[i].release();
                }
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
    }
}
