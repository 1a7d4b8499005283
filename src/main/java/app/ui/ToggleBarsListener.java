/*
 * A click listener that switches the activity between its two bar states, using the activity's
 * shared fullscreen flag and its handler.
 */
package app.ui;

import android.view.View;

import rc4812.android.mastermind.MainActivity;

/**
 * A click on the window toggles the system bars: hides them when shown, shows them otherwise.
 */
public final class ToggleBarsListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public ToggleBarsListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (activity.fullscreen) {
            activity.hideActionBar();
        } else {
            // The flag is set first, then any pending fullscreenRunnable is dropped so it cannot
            // fire afterwards, and showBarsRunnable is posted to run 300 ms later on the
            // activity's handler.
            activity.fullscreen = true;
            activity.handler.removeCallbacks(activity.fullscreenRunnable);
            activity.handler.postDelayed(activity.showBarsRunnable, 300L);
        }
    }
}
