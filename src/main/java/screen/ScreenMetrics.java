/*
 * Holds fitted surface values that other code sets; density comes from the system resources, and a
 * unit is a fortieth of the screen width, so a width of 1080 gives 27.
 */
package screen;

import android.content.res.Resources;

/**
 * The game surface as fitted to the screen: its size, scale and the cutout insets around it.
 */
public final class ScreenMetrics {
    public Boolean landscape;
    public int[] screenSize;
    public float scaleX, scaleY;
    public int topInset, bottomInset, leftInset, rightInset;

    public float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** One unit of the 320-wide layout: 8 base pixels at the current scale. */
    public float getUnit() {
        return screenSize[0] / 40f;
    }
}
