/*
 * Holds one group's pegs plus origin, spacing and board fields set by other code; draws nothing,
 * and release frees the base node before each peg.
 */
package app.view.group;

import android.graphics.Canvas;

import app.graphics.CurveData;

import app.view.peg.PegShape;

import view.ViewNode;

public final class GroupShape extends ViewNode {
    public float spacingX;
    public CurveData board;
    public float originY;
    public float originX;
    public float spacingY;
    public PegShape[] groupPegs;

    public GroupShape(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    @Override
    public final void release() {
        super.release();
        // A null peg array is skipped, but every entry of an array that is set must be non-null.
        if (groupPegs != null) {
            synchronized (groupPegs) {
                for (int i = 0; i < groupPegs.length; i++) {
                    groupPegs[i].release();
                }
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
    }
}
