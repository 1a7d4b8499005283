/*
 * A plain node that copies its starting rectangle into bounds once; nothing here updates bounds
 * when the node later moves.
 */
package table;

import view.ViewNode;

/**
 * The box of one guess row; it holds the row's peg shape and places the OK marker.
 */
public final class BoardCell extends ViewNode {
    /** Left, top, right, bottom of the row's peg strip where it was built. */
    public final float[] bounds;

    public BoardCell(float x, float y, float width, float height) {
        super(x, y, width, height);
        bounds = new float[]{x, y, x + width, y + height};
    }
}
