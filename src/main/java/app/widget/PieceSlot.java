/*
 * A tile node that loads a scaled icon and lays out a centred name, shrinking the name's text size
 * to fit at construction. The icon sits in the top three quarters and the name's baseline at 90%
 * of the height; both move down slightly while the tile is pressed.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.AdHost;

import view.ViewNode;

/**
 * A game tile of the games panel: its icon with the game's name under it. The id picks the store
 * page.
 */
public final class PieceSlot extends ViewNode {
    private Bitmap icon;
    private final String name;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieceSlot(float x, float y, float width, float height, int id, int iconRes, String name, int textColor) {
        super(x, y, width, height);
        setId(id);
        this.name = name;
        // Example: a 100x120 tile gives min(100, 90) * 0.8 = 72, so the icon is 72 pixels.
        float size = Math.min(width, height * 0.75f) * 0.8f;
        icon = AdHost.getInstance().renderer.loadScaledResource(size, size, iconRes);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(height * 0.12f);
        // The text size starts at 12% of the height and steps down by 1 until the name fits within
        // 95% of the width.
        while (textPaint.getTextSize() > 1f && textPaint.measureText(name) > width * 0.95f) {
            textPaint.setTextSize(textPaint.getTextSize() - 1f);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // A pressed tile drops by 3% of its height.
        float shift = isPressed() ? getHeight() * 0.03f : 0f;
        Bitmap bitmap = icon;
        if (bitmap != null) {
            synchronized (bitmap) {
                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, getX() + (getWidth() - bitmap.getWidth()) / 2f,
                            getY() + (getHeight() * 0.75f - bitmap.getHeight()) / 2f + shift, null);
                }
            }
        }
        canvas.drawText(name, getX() + getWidth() / 2f, getY() + getHeight() * 0.9f + shift, textPaint);
    }

    @Override
    public void release() {
        super.release();
        Bitmap old = icon;
        icon = null;
        if (old != null) {
            // The lock keeps a draw on another thread from seeing the bitmap partway through a
            // recycle.
            synchronized (old) {
                old.recycle();
            }
        }
    }
}
