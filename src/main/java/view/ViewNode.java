/*
 * Holds a tree of rectangles, in absolute view pixels, that both draws itself and answers touches.
 * Moves go through setPosition, which shifts the node and, recursively, every descendant. It also
 * shifts the descendants' home positions but never the moved node's own, so isTouching and a snap
 * back still use the slot the node was built in. State changes call invalidate, which asks
 * LayerView for a frame. render draws top-down, while findTouchable searches from the last child,
 * skipping invisible nodes and the node LayerView.dragged names.
 */
package view;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A rectangle of the board view with an id, a panel id and children. Positions are absolute view
 * pixels; moving a node moves its children and their home positions with it, so a child's home
 * stays valid when its panel slides.
 */
public class ViewNode {
    /**
     * x and y change only through translate; width and height are fixed for the node's life.
     */
    private float x, y;
    private final float width, height;
    /** Home position, set by the constructor; moving this node does not change it. */
    public float startX, startY;
    private int id;
    /** -1 means "inherited": the parent's panel id, or this node's own id at the top. */
    private int panelId = -1;
    public ViewNode parent;
    /** The render thread walks this list while the UI thread changes it. */
    protected final List<ViewNode> nodes = new CopyOnWriteArrayList<>();
    public final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * Volatile so a flag written on the UI thread is seen by the render thread on its next frame
     * without locking.
     */
    private volatile boolean visible = true, touchable = true, selected, pressed, released;

    public ViewNode(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.startX = x;
        this.startY = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    /**
     * A new array on every call, as left, top, right, bottom: a 40 by 20 node at (10, 5) gives
     * {10, 5, 50, 25}.
     */
    public float[] getBounds() {
        return new float[]{x, y, x + width, y + height};
    }

    /** Origin of the coordinates a local-coordinate panel draws and hit-tests in. */
    public float getOffsetX() { return x; }

    public float getOffsetY() { return y; }

    /**
     * Turns the absolute target into a delta so children keep their offsets. Home is false here,
     * so this node's startX and startY stay put while its children's homes move with it.
     */
    public void setPosition(float nx, float ny) {
        translate(nx - x, ny - y, false);
        invalidate();
    }

    public void setX(float nx) { setPosition(nx, y); }

    public void setY(float ny) { setPosition(x, ny); }

    /** Slides this node and its children sideways by f pixels. */
    public void slideBy(float f) { setPosition(x + f, y); }

    /**
     * Example: a panel at x 100 with a child at x 110 (home 110) is moved by dx 30. The panel goes
     * to 130 with its home still 100, and the child goes to 140 with its home now 140; the same
     * happens further down the tree.
     */
    private void translate(float dx, float dy, boolean home) {
        x += dx;
        y += dy;
        if (home) {
            startX += dx;
            startY += dy;
        }
        for (ViewNode child : nodes) {
            child.translate(dx, dy, true);
        }
    }

    /**
     * Edges count as inside on all four sides, so a point on the border shared by two adjacent
     * nodes is inside both.
     */
    public boolean contains(float px, float py) {
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    /** Whether a size x size square at (px, py), such as a dragged peg, meets this node. */
    public boolean overlaps(float px, float py, float size) {
        return RectF.intersects(new RectF(x, y, x + width, y + height), new RectF(px, py, px + size, py + size));
    }

    /** Tests the home rectangle, so a node that follows the finger still knows its own slot. */
    public boolean isTouching(float px, float py) {
        return px >= startX && px <= startX + width && py >= startY && py <= startY + height;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    /**
     * Walks up until some node has a non-negative panel id; if none has, the root's own id is the
     * answer. A child of a root with id 22, with no panel ids set anywhere, reports 22.
     */
    public int getPanelId() {
        if (panelId >= 0) return panelId;
        ViewNode p = parent;
        return p != null ? p.getPanelId() : id;
    }

    public void setPanelId(int panelId) { this.panelId = panelId; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public boolean isEnabled() { return enabled.get(); }

    /** A disabled node is shown inactive; touches are a matter of setTouchable. */
    public void setEnabled(boolean on) {
        enabled.set(on);
        invalidate();
    }

    public boolean isTouchable() { return touchable; }

    /** A node that is not touchable is never a touch target itself, but its children still are. */
    public void setTouchable(boolean touchable) { this.touchable = touchable; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public boolean isPressed() { return pressed; }

    public void onDown() {
        pressed = true;
        invalidate();
    }

    public void onUp() {
        pressed = false;
        invalidate();
    }

    /**
     * Sets the back link before adding, so the child's inherited panel id resolves through this
     * node from its first frame. The child's coordinates are not adjusted: it keeps the absolute
     * position it was built with.
     */
    public void addChild(ViewNode child) {
        child.parent = this;
        nodes.add(child);
        invalidate();
    }

    public List<ViewNode> getChildren() { return nodes; }

    /** Panels that draw relative to their own corner and are clipped to their rectangle. */
    protected boolean usesLocalCoordinates() { return false; }

    public void draw(Canvas canvas) { drawContent(canvas); }

    public void drawContent(Canvas canvas) {}

    /** Draws this node whether or not it is visible, then its visible children. */
    public void render(Canvas canvas) {
        // For a local-coordinate panel, the shift and clip wrap only draw; save and restore keep
        // them away from the children, which are drawn afterwards in absolute coordinates.
        if (usesLocalCoordinates()) {
            canvas.save();
            canvas.translate(x, y);
            canvas.clipRect(0, 0, width, height);
            draw(canvas);
            canvas.restore();
        } else {
            draw(canvas);
        }
        // Children are drawn in list order, so later ones paint over earlier ones.
        for (ViewNode child : nodes) {
            if (child.visible && child != LayerView.dragged) {
                child.render(canvas);
            }
        }
    }

    /** Animation tick; only nodes registered with the view get it. */
    public void update(long elapsedMs) {}

    public void pause() {
        for (ViewNode child : nodes) child.pause();
    }

    public void resume() {
        for (ViewNode child : nodes) child.resume();
    }

    /** Frees what the node owns; safe to call more than once. */
    public void release() {
        // A second call returns at once without walking the children again.
        if (released) return;
        released = true;
        for (ViewNode child : nodes) child.release();
    }

    public void invalidate() { LayerView.requestFrame(); }

    /** The deepest visible, enabled and touchable node at (px, py), children first. */
    public ViewNode findTouchable(float px, float py) {
        // An invisible node hides its whole subtree from touches, and so does the node
        // LayerView.dragged names.
        if (!visible || this == LayerView.dragged) return null;
        // A snapshot array, so the walk sees one fixed set of children even if the list changes
        // meanwhile.
        Object[] children = nodes.toArray();
        // Last child first, matching render, which paints the last child on top. A child is
        // searched only if the point lies inside its own rectangle, so a grandchild lying outside
        // its parent is never reached.
        for (int i = children.length - 1; i >= 0; i--) {
            ViewNode child = (ViewNode) children[i];
            if (child.contains(px, py)) {
                ViewNode hit = child.findTouchable(px, py);
                if (hit != null) return hit;
            }
        }
        // This node claims the point only when no child answered, and only if it is touchable;
        // otherwise the caller keeps searching.
        return touchable && contains(px, py) ? this : null;
    }
}
