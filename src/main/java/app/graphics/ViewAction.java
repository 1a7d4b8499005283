/*
 * Path subclass whose finalize delegates to Path's, ignoring a TimeoutException.
 */
package app.graphics;

import android.graphics.Path;

import java.util.concurrent.TimeoutException;

public final class ViewAction extends Path {

    @Override
    public final void finalize() throws Throwable {
        try {
            super.finalize();
        } catch (TimeoutException ignored) {
        }
    }
}
