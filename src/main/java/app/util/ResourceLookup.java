/*
 * A label node that fits a given text into its box by shrinking a supplied Paint, plus a static
 * string lookup that falls back when it fails. setText sets the size once per call. draw centres
 * the line vertically and, with align 1, also horizontally.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import view.ViewNode;

/**
 * A text label fitted into its box, and the app's string lookup with a fallback text.
 */
public final class ResourceLookup extends ViewNode {
    private final Paint paint;
    private final int align;
    private String text = "";

    /** align 0 puts the text on the left, 1 centres it. The paint is kept and its size fitted. */
    public ResourceLookup(float x, float y, float width, float height, Paint paint, int align) {
        super(x, y, width, height);
        this.paint = paint;
        this.align = align;
        setTouchable(false);
    }

    /** The string, or the fallback when it is missing or empty. */
    public static String getString(int resId, String fallback, Context context) {
        try {
            String s = context.getString(resId);
            return s == null || s.isEmpty() ? fallback : s;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Shrinks the paint's text size until the text fits the box; size 0 starts at the box height. */
    public synchronized void setText(String value) {
        text = value == null ? "" : value;
        // The paint is shared and only ever shrinks, so a later, shorter text keeps the smaller
        // size.
        if (paint.getTextSize() <= 0f) paint.setTextSize(getHeight());
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: for a 200x40 box starting at size 40, the loop steps down by 1 until both the
        // width and the line height fit, but never goes below 1.
        while (paint.getTextSize() > 1f && (paint.measureText(text) > getWidth() || fm.descent - fm.ascent > getHeight())) {
            paint.setTextSize(paint.getTextSize() - 1f);
            fm = paint.getFontMetrics();
        }
        invalidate();
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // This centres the ascent-to-descent line: for height 40, ascent -30 and descent 8, the
        // baseline is y + 31.
        float baseline = getY() + (getHeight() - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        float x = align == 1 ? getX() + (getWidth() - paint.measureText(text)) / 2f : getX();
        int alpha = paint.getAlpha();
        // A disabled label is dimmed, and the shared paint's alpha is restored afterwards.
        if (!isEnabled()) paint.setAlpha(100);
        canvas.drawText(text, x, baseline, paint);
        paint.setAlpha(alpha);
    }
}
