/*
 * Runnable that switches the activity's system UI. Mode 0 hides the status and navigation bars for
 * immersive full screen. Any other mode shows the action bar and makes the decor view visible.
 * Both paths store the current decor view on the activity. Both change views, so the task has to
 * run on the UI thread.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.appcompat.app.ActionBar;

import rc4812.android.mastermind.MainActivity;

public final class UiVisibilityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public UiVisibilityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Window window = activity.getWindow();
                if (window != null) {
                    activity.decorView = window.getDecorView();
                    // Android 11 and later use WindowInsetsController. Older versions fall back to
                    // the system UI flag bits.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowInsetsController wic = activity.decorView.getWindowInsetsController();
                        if (wic != null) {
                            // A null controller leaves the bars as they are.
                            wic.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                        }
                    } else {
                        // ORs the new flags into the current ones so existing bits are kept. With
                        // IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide
                        // again.
                        activity.decorView.setSystemUiVisibility(activity.decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
                break;
            default:
                // This branch does not bring back the bars that mode 0 hid. It only shows the
                // action bar and sets the decor view visible.
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.show();
                }
                Window w = activity.getWindow();
                if (w != null) {
                    activity.decorView = w.getDecorView();
                    activity.decorView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
