/*
 * Keeps a set of peg shapes with origin, spacing and board fields assigned from outside; draw is
 * empty and release cascades to the pegs.
 */
package app.view.peg;

import android.graphics.Canvas;

import app.graphics.CurveData;

import view.ViewNode;

public final class PegGroup extends ViewNode {
    public float originY;
    public PegShape[] pegShapes;
    public float originX;
    public float spacingY;
    public float spacingX;
    public CurveData board;

    public PegGroup(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    @Override
    public final void release() {
        super.release();
        if (pegShapes != null) {
            // Pegs are released under the array's monitor after the base node; a null entry would
            // throw a NullPointerException.
            synchronized (pegShapes) {
                for (int i = 0; i < pegShapes.length; i++) {
                    pegShapes[i].release();
                }
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
    }
}
