package app.ui.panel;

import graphics.ImageSpec;

import strip.PanelWidget;

public final class LabelPanel extends PanelWidget {
    /**
     * Adds nothing to PanelWidget; all five arguments pass through unchanged.
     */
    public LabelPanel(float left, float top, ImageSpec spec, int itemCount, int recycleLimit) {
        super(left, top, spec, itemCount, recycleLimit);
    }
}
