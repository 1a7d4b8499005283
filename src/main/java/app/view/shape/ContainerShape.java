/*
 * Wraps an array of child lookups with layout fields and lets callers toggle one child's enabled
 * state by index; draw paints nothing.
 */
package app.view.shape;

import android.graphics.Canvas;

import app.core.AdHost;

import view.ViewNode;

import app.util.ResourceLookup;

public final class ContainerShape extends ViewNode {
    public ResourceLookup[] children;
    public AdHost engine;
    public float minX, minY, scale, offsetX, offsetY;

    public ContainerShape(float x, float y, float width, float height) {
        super(x, y, width, height);
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    public final void setChildEnabled(int index, boolean enabled) {
        ResourceLookup[] arr = children;
        // A null array, an index outside 0 to length-1, or an empty slot makes the call a no-op.
        if (arr == null || index < 0 || index >= arr.length || arr[index] == null) return;
        synchronized (arr) {
            children[index].setEnabled(enabled);
        }
    }
}
