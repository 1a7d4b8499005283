/*
 * A surface view that keeps ten ordered node lists and a set of animated nodes. A render thread
 * that lives between surfaceCreated and surfaceDestroyed ticks the animations and draws the lists.
 * UI-thread calls change the lists, the dirty flag and the update depth, and the loop reads them
 * on each pass, which is why the collections are copy-on-write and the flags volatile or atomic. A
 * touch down picks a target once, and the whole gesture goes to it. shutdown ends drawing, touches
 * and scheduled tasks for good.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.core.AdHost;
import app.core.TouchHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A surface of numbered layers of nodes. Layer 0 is drawn last, so a lower number is on top. A
 * render thread of its own ticks the registered animations and draws; touches go to the app's
 * TouchHandler with the node under the finger; tasks run on a scheduler thread, never on the
 * render thread or the UI thread.
 */
public abstract class LayerView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int LAYERS = 10;
    /**
     * The most recently built view; requestFrame uses it to mark a frame dirty without needing a
     * reference.
     */
    static volatile LayerView active;
    /** The node under the finger: skipped by the layers and hit tests, drawn last. */
    public static volatile ViewNode dragged;

    public final SurfaceHolder holder;
    public TouchHandler touchHandler;
    /** While set, new gestures are ignored. */
    public final AtomicBoolean busy = new AtomicBoolean(false);
    /** Set when the app leaves: no more frames, touches or tasks. */
    public final AtomicBoolean exiting = new AtomicBoolean(false);
    /**
     * Copy-on-write lists let the render thread iterate while other threads add and remove nodes.
     */
    @SuppressWarnings("unchecked")
    private final List<ViewNode>[] layers = new List[LAYERS];
    private final Set<ViewNode> animations = new CopyOnWriteArraySet<>();
    /**
     * The nesting count of open updates; while it is above 0, frames are skipped and new gestures
     * are ignored.
     */
    private final AtomicInteger updateDepth = new AtomicInteger();
    /**
     * Pending futures keyed by task, so unschedule can cancel them.
     */
    private final Map<Runnable, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
    /**
     * Two daemon threads, so pending tasks never keep the process alive.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "board-tasks");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean dirty = true;
    private volatile Thread renderThread;
    private ViewNode gestureTarget;

    public LayerView(Context context) {
        super(context);
        for (int i = 0; i < LAYERS; i++) layers[i] = new CopyOnWriteArrayList<>();
        holder = getHolder();
        holder.addCallback(this);
        setClickable(true);
        active = this;
    }

    static void requestFrame() {
        LayerView view = active;
        if (view != null) view.dirty = true;
    }

    public void redraw() { dirty = true; }

    /** Adds the node on top of its layer, moving it there if it was already shown. */
    public void addLayer(int layer, ViewNode node) {
        // The node is removed from every layer first, so it sits in one layer at a time; the end
        // of a list is drawn last and hit first.
        for (List<ViewNode> list : layers) list.remove(node);
        layers[layer].add(node);
        dirty = true;
    }

    /** Shows the node below everything else in the top layer and plays the effect. */
    public void notifyEvent(int effect, ViewNode node) {
        AdHost.getInstance().playEffect(effect);
        for (List<ViewNode> list : layers) list.remove(node);
        // Index 0 is drawn first within layer 0: above all other layers, but below the other
        // layer-0 nodes, and hit last among them.
        layers[0].add(0, node);
        dirty = true;
    }

    /** Takes the node off the view and stops its animation; it is not released. */
    public void removeChild(ViewNode node) {
        if (node == null) return;
        for (List<ViewNode> list : layers) list.remove(node);
        // Only top-level nodes are in the layers, but any node of the subtree may be animating or
        // dragged.
        removeTree(node);
        dirty = true;
    }

    private void removeTree(ViewNode node) {
        animations.remove(node);
        if (dragged == node) dragged = null;
        for (ViewNode child : node.nodes) removeTree(child);
    }

    public void addAnimation(ViewNode node) { animations.add(node); }

    public void removeAnimation(ViewNode node) { animations.remove(node); }

    public void schedule(Runnable task, long delayMs) {
        if (exiting.get()) return;
        tasks.put(task, scheduler.schedule(() -> {
            // The entry is removed before the task runs, so the task can schedule itself again.
            tasks.remove(task);
            task.run();
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    public void unschedule(Runnable task) {
        ScheduledFuture<?> f = tasks.remove(task);
        // A task that is already running is not interrupted.
        if (f != null) f.cancel(false);
    }

    /** Frames are skipped while an update is open, so half-built panels are never drawn. */
    public void beginUpdate() { updateDepth.incrementAndGet(); }

    public void endUpdate() {
        // Floors at 0, so an extra endUpdate cannot leave the count negative.
        updateDepth.updateAndGet(d -> d > 0 ? d - 1 : 0);
        redraw();
    }

    public void setDragged(ViewNode node) {
        dragged = node;
        dirty = true;
    }

    /** The layers from the top: layer 0 first. */
    public List<ViewNode> getLayer(int layer) { return layers[layer]; }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (exiting.get() || !isClickable()) return true;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A refused down leaves no target, so later events of that gesture reach the handler
            // with null.
            if (busy.get() || updateDepth.get() > 0) {
                gestureTarget = null;
                return true;
            }
            touchHandler = TouchHandler.getInstance();
            gestureTarget = findTarget(e.getX(), e.getY());
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Extra fingers are swallowed, so only the first finger's gesture is handled.
            return true;
        }
        if (touchHandler != null) touchHandler.onTouch(gestureTarget, e);
        // The target lasts for one gesture only.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) gestureTarget = null;
        return true;
    }

    /** Overlays in layer 0 are modal: a touch inside one never reaches the board below. */
    private ViewNode findTarget(float x, float y) {
        for (int layer = 0; layer < LAYERS; layer++) {
            Object[] list = layers[layer].toArray();
            // Nodes added later sit on top, so they are hit first.
            for (int i = list.length - 1; i >= 0; i--) {
                ViewNode node = (ViewNode) list[i];
                if (!node.isVisible() || node == dragged || !node.contains(x, y)) continue;
                ViewNode hit = node.findTouchable(x, y);
                if (hit != null) return hit;
                // A node in layer 0 that covers the point but has nothing touchable still blocks
                // everything below it.
                if (layer == 0) return null;
            }
        }
        return null;
    }

    /** Draws one frame if the surface gives a canvas; false otherwise. */
    public boolean drawFrame() {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return false;
        try {
            canvas.drawColor(background());
            // The highest layer number is drawn first, so layer 0 ends up on top, and dragged is
            // drawn after all layers.
            for (int layer = LAYERS - 1; layer >= 0; layer--) {
                for (ViewNode node : layers[layer]) {
                    if (node.isVisible() && node != dragged) node.render(canvas);
                }
            }
            ViewNode top = dragged;
            if (top != null) top.render(canvas);
        } finally {
            // Posting in finally frees the surface even if a node throws while rendering.
            holder.unlockCanvasAndPost(canvas);
        }
        return true;
    }

    /** The colour behind the layers, the board colour: an ordinary surface is opaque. */
    private int background() {
        AdHost host = AdHost.getInstance();
        return host.theme != null ? host.theme.getCurrentColor() : Color.BLACK;
    }

    private void loop() {
        long last = System.currentTimeMillis();
        // Clearing or replacing renderThread stops this loop at its next pass.
        while (renderThread == Thread.currentThread() && !exiting.get()) {
            long now = System.currentTimeMillis();
            for (ViewNode node : animations) {
                try {
                    // Each node gets the milliseconds since the last pass, so a tick after a long
                    // frame moves it further.
                    node.update(now - last);
                } catch (RuntimeException ignored) {
                    // one broken animation must not stop the board
                }
            }
            last = now;
            // Any registered animation forces a frame on every pass, even if nothing marked the
            // view dirty.
            if (updateDepth.get() == 0 && (dirty || !animations.isEmpty())) {
                // The flag is cleared before drawing, so a request made during the draw triggers
                // another frame.
                dirty = false;
                try {
                    drawFrame();
                } catch (RuntimeException ignored) {
                    // A failed frame is retried on the next pass.
                    dirty = true;
                }
            }
            // Aims at about 16 ms per pass: 5 ms of work leaves an 11 ms sleep, and an overrun
            // still sleeps 1 ms.
            long wait = 16 - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt from surfaceDestroyed ends the thread.
                return;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A new thread is started for each surface; an old one stops once renderThread no longer
        // names it.
        Thread t = new Thread(this::loop, "board-render");
        t.setDaemon(true);
        renderThread = t;
        dirty = true;
        t.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        dirty = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Thread t = renderThread;
        renderThread = null;
        if (t != null) {
            t.interrupt();
            try {
                // Waits at most 500 ms, so a slow frame cannot hold the UI thread.
                t.join(500);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Stops the threads of a view that is gone. */
    public void shutdown() {
        exiting.set(true);
        surfaceDestroyed(holder);
        // shutdownNow also interrupts tasks that are already running.
        scheduler.shutdownNow();
        if (active == this) active = null;
    }
}
