/*
 * Captures the real display size at construction and derives from its width a layout size in the
 * 320:480 ratio. Insets, offsets and scales are public fields that callers fill and then normalise
 * with resetInsets, applyScale and applyOffsets.
 */
package screen;

import android.graphics.Point;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Measures the whole display once so that MainActivity can fit the 320x480 layout into it.
 */
public final class ScreenInfo {
    private AppCompatActivity activity;
    private final int[] screen;
    private final boolean landscape;
    public Boolean portrait;
    public int[] layoutSize;
    public int[] offsets = new int[2];
    public int safeTop, safeBottom, safeLeft, safeRight;
    public float scaleX, scaleY;

    public ScreenInfo(AppCompatActivity activity) {
        this.activity = activity;
        Point size = new Point();
        // The real size includes the area under the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        screen = new int[]{size.x, size.y};
        landscape = size.x > size.y;
        portrait = !landscape;
        // Integer arithmetic: a width of 1080 gives 1620.
        layoutSize = new int[]{size.x, size.x * 480 / 320};
    }

    public int[] getScreenSize() {
        return screen.clone();
    }

    public int[] getLayoutSize() {
        // Returns the live array, unlike getScreenSize, which returns a copy.
        return layoutSize;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void resetInsets() {
        safeTop = safeBottom = safeLeft = safeRight = 0;
    }

    /** The scales come from the final layout size. */
    public void applyScale() {
        // Portrait 1080x1620 gives 3.375 on both axes.
        scaleX = layoutSize[0] / (portrait ? 320f : 480f);
        scaleY = layoutSize[1] / (portrait ? 480f : 320f);
    }

    public void applyOffsets() {
        offsets[0] = Math.max(0, offsets[0]);
        offsets[1] = Math.max(0, offsets[1]);
    }

    public void dispose() {
        activity = null;
    }
}
