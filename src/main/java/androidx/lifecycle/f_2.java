package androidx.lifecycle;

import rc4812.android.mastermind.MainActivity;

/**
 * The first hide of the system bars, shortly after the activity is created.
 */
public final class f_2 implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public f_2(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        activity.hideActionBar();
    }
}
