/*
 * Mutable width and height pair for a grid.
 */
package app.graphics;

public final class GridSize {

    public int width;
    public int height;
}
