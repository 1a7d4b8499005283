/*
 * Sets the given window layout parameters so content may extend into display cutouts on the short
 * screen edges; the caller must still apply them to the window.
 */
package app.ui;

import android.view.WindowManager;

/**
 * Window helper of this app: lets the layout extend into display cutouts on the short edges, as
 * MainActivity fits its board around the cutout itself.
 */
public final class CutoutHelper {
    public static void useShortEdges(WindowManager.LayoutParams p) {
        p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
