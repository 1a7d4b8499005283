/*
 * Base for touch handlers; each instance reads AdHost.getInstance() once, at construction, into
 * appState.
 */
package app.input;

import android.view.MotionEvent;

import app.core.AdHost;
import view.ViewNode;

public abstract class TouchHandler {

    public final AdHost appState = AdHost.getInstance();

    public abstract void onTouch(ViewNode component, MotionEvent event);
}
