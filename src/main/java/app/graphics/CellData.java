/*
 * Mutable holder for a cell's index, offset, scale and coordinate array.
 */
package app.graphics;

public final class CellData {

    public int index;
    public float offset;
    public float scale;
    public float[] coordinates;
}
