/*
 * A Runnable that, when run, asks the given activity to hide its bars through hideActionBar;
 * whoever schedules it chooses the delay.
 */
package app.ui;

import rc4812.android.mastermind.MainActivity;

/**
 * The first hide of the system bars, shortly after the activity is created.
 */
public final class HideBarsTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public HideBarsTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        activity.hideActionBar();
    }
}
