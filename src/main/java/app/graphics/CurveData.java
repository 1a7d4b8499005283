/*
 * Holds a sampled curve's points, segment, bitmap and start, end and step values.
 */
package app.graphics;

import android.graphics.Bitmap;

public final class CurveData {

    public Point2D[] points;
    public int pointCount;
    public CurveSegment segments;
    public Bitmap curveBitmap;
    public float startX;
    public float startY;
    public float step;
    public float endX;
    public float endY;

    /**
     * Clamps index to 0..pointCount-1, so index 9 with pointCount 4 returns points[3] as a new {x,
     * y} array.
     */
    public final float[] getPoint(int index) {
        if (index > this.pointCount - 1) {
            index = this.pointCount - 1;
        }
        if (index < 0) {
            index = 0;
        }
        Point2D point = this.points[index];
        return new float[]{point.x, point.y};
    }
}
