/*
 * Bitmap utilities, each working on its arguments alone. scale and rotate take ownership of their
 * input: when a different bitmap comes back, the source has been recycled and must not be used
 * again.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Bitmap helper of this app: scaling, rotating, text into a bitmap and edge decorations. activity
 * is the activity whose resources are used.
 */
public final class BitmapHelper {
    public Object activity;

    public BitmapHelper(Object activity) {
        this.activity = activity;
    }

    /** src scaled to w x h; src is recycled when a new bitmap was made. Null when it can't be. */
    public Bitmap scale(Bitmap src, float w, float h) {
        // Sizes below one pixel give null, and fractions are cut off, e.g. 10.9 becomes 10.
        if (src == null || w < 1f || h < 1f) return null;
        try {
            Bitmap out = Bitmap.createScaledBitmap(src, (int) w, (int) h, true);
            // createScaledBitmap may return src itself when the size is unchanged, so only a
            // distinct result recycles the source.
            if (out != src) src.recycle();
            return out;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** n dots along an edge from (x, y): leftwards for dir 0, downwards for dir 1. */
    public static void drawEdgeDots(float x, float y, float length, Paint paint, Canvas canvas, int dir, int n) {
        // The radius is the paint's stroke width, but never less than 1.
        float radius = Math.max(1f, paint.getStrokeWidth());
        for (int i = 0; i < n; i++) {
            // Dots sit at the middle of n equal parts, e.g. length 30 and n 3 put them 5, 15 and
            // 25 from the start; n 0 draws none.
            float d = length * (i + 0.5f) / n;
            canvas.drawCircle(dir == 0 ? x - d : x, dir == 0 ? y : y + d, radius, paint);
        }
    }

    /** Text laid out in lines inside a w-wide bitmap, as tall as the text needs and at least h. */
    public Bitmap textBitmap(String text, float w, float h, int gravity, float textSize, Typeface typeface, int color) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // Half the text size is kept as a margin on every side, e.g. size 20 and w 200 wrap the
        // lines at 180.
        int inset = (int) (textSize * 0.5f);
        int width = (int) w - 2 * inset;
        // Only a horizontal gravity of 1 in the low three bits centres the lines; every other
        // value aligns them to the start.
        Layout.Alignment align = (gravity & 7) == 1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(align).build();
        // The height grows past h when the wrapped text plus both margins needs more.
        Bitmap out = Bitmap.createBitmap((int) w, Math.max((int) h, layout.getHeight() + 2 * inset), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(inset, inset);
        layout.draw(canvas);
        return out;
    }

    /** src turned by the given degrees; src is recycled when a new bitmap was made. */
    public static Bitmap rotate(Bitmap src, float degrees) {
        // Null or already recycled input comes back unchanged.
        if (src == null || src.isRecycled()) return src;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        // As in scale, the source is recycled only when a new bitmap was made.
        if (out != src) src.recycle();
        return out;
    }
}
