package app.input;

import android.view.MotionEvent;

import app.core.AdHost;
import app.ui.view.ViewNode;

public abstract class TouchHandler {

    /**
     * Read once, when the handler is constructed. Subclasses use this reference for app state.
     */
    public final AdHost appState = AdHost.get();

    public abstract void onTouch(ViewNode component, MotionEvent event);
}
