/*
 * Mutable holder for a sprite bitmap, its origin and a float array.
 */
package app.graphics;

import android.graphics.Bitmap;

public final class SpriteData {

    public Bitmap bitmap;
    public float originX;
    public float originY;
    public float[] values;
}
