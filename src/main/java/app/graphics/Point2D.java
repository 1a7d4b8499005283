/*
 * Immutable float x, y pair fixed by the constructor.
 */
package app.graphics;

public final class Point2D {

    public final float x;
    public final float y;

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
