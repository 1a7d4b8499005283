/*
 * Passes haptic requests to the board view. The call is wrapped, so a null board or any failure
 * simply produces no feedback.
 */
package app.notify;

import app.core.AdHost;

/**
 * Short haptic feedback on the board, by HapticFeedbackConstants kind (3 is a key tap).
 */
public final class Notifier {
    public final AdHost host;

    public Notifier(AdHost host) {
        this.host = host;
    }

    public void notifyUser(int kind) {
        try {
            host.boardView.performHapticFeedback(kind);
        } catch (Exception ignored) {
            // no board, no feedback
        }
    }
}
