/*
 * Builds and shows an Android toast from its stored arguments; host.activity must be set by the
 * time it runs.
 */
package app.message;

import app.core.AdHost;

/**
 * Shows a toast when run on the UI thread: the text, or the string resId when it is not -1.
 */
public final class Toast implements Runnable {
    public final AdHost host;
    public final int resId;
    public final int mode;
    public final String text;

    public Toast(AdHost host, int resId, int mode, String text) {
        this.host = host;
        this.resId = resId;
        this.mode = mode;
        this.text = text;
    }

    @Override
    public void run() {
        // -1 selects the plain text; any other resId is looked up and the text is ignored.
        String message = resId != -1 ? host.activity.getString(resId) : text;
        android.widget.Toast.makeText(host.activity, message,
                mode >= 1 ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }
}
