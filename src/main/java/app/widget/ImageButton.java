/*
 * A button node that draws one bitmap from its frame array, centred in its bounds, and recycles
 * the frames it no longer holds. Each bitmap is locked while it is drawn or recycled, so a recycle
 * from another thread cannot cut into a draw.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import view.ViewNode;

/**
 * A button drawn from frames: 0 normal, 1 pressed, centred in the button. The button owns its
 * frames.
 */
public final class ImageButton extends ViewNode {
    private Bitmap[] frames;

    public ImageButton(float x, float y, float width, float height, Bitmap[] frames) {
        super(x, y, width, height);
        this.frames = frames;
    }

    public void setFrames(Bitmap[] newFrames) {
        Bitmap[] old = frames;
        frames = newFrames;
        // Passing the same array again keeps its bitmaps alive.
        if (old != null && old != newFrames) recycle(old);
        invalidate();
    }

    private static void recycle(Bitmap[] list) {
        for (Bitmap bitmap : list) {
            if (bitmap != null) {
                synchronized (bitmap) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap[] current = frames;
        if (current == null || current.length == 0) return;
        // Falls back to frame 0 when there is no pressed frame.
        Bitmap bitmap = isPressed() && current.length > 1 && current[1] != null ? current[1] : current[0];
        if (bitmap == null) return;
        synchronized (bitmap) {
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, getX() + (getWidth() - bitmap.getWidth()) / 2f,
                        getY() + (getHeight() - bitmap.getHeight()) / 2f, null);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        Bitmap[] old = frames;
        // The field is cleared first, so a later draw finds no frames rather than recycled ones.
        frames = null;
        if (old != null) recycle(old);
    }
}
