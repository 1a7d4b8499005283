/*
 * Mutable record of one curve segment: points, type, start, length and point count.
 */
package app.graphics;

public final class CurveSegment {

    public Point2D[] points;
    public int type;
    public float startX;
    public float startY;
    public float length;
    public int pointCount;
}
