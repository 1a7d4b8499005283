/*
 * Final PanelWidget subclass passing all constructor arguments straight to its superclass.
 */
package app.ui.panel;

import app.graphics.CurveData;

import widget.PanelWidget;

public final class LabelPanel extends PanelWidget {
    public LabelPanel(float left, float top, CurveData spec, int itemCount, int recycleLimit) {
        super(left, top, spec, itemCount, recycleLimit);
    }
}
