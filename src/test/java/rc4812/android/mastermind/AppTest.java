/*
 * Base for the app tests: it runs MainActivity under Robolectric on a fixed 720x1080 screen with a
 * bitmap-backed board surface. Each test resets the app's singletons, calls start, and then drives
 * the board with synthetic touch events routed through the decor view. pass and waitFor advance
 * both the main looper and wall-clock time, so the app's own threads make progress between steps.
 * Helpers locate pegs by panel and slot and compose them into whole guesses.
 */
package rc4812.android.mastermind;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import app.core.AdHost;
import app.core.AppStateHolder;
import app.core.ServiceHolder;
import app.settings.InstanceHolder;
import app.settings.Mastermind;
import game.board.BoardView;
import view.ViewNode;
import widget.Piece;

/**
 * Starts MainActivity as the app runs (fresh install, 720x1080 screen, a surface for the board)
 * and touches it the way a finger does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h540dp-xhdpi", shadows = BitmapSurfaceViewShadow.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected AdHost host;
    private long downTime;

    /** A test starts from a fresh install that has seen the rules dialog. */
    @Before
    public void fresh() {
        // Resets the singletons first, so the preference written next lands in a process-like
        // fresh state.
        newProcess();
        app().getSharedPreferences("RulesGame", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
    }

    /** The app's singletons outlive an activity, not the process. */
    static void newProcess() {
        // Clearing these static fields makes the next start build new singletons, as a new process
        // would.
        AppStateHolder.instance = null;
        InstanceHolder.instance = null;
        ServiceHolder.instance = null;
    }

    protected static Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    protected void start() {
        // setup takes the activity through create, start and resume, so host is ready when read on
        // the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host = activity.game;
        ((BitmapSurfaceViewShadow) Shadow.extract(board())).getBitmapHolder().createSurface();
        pass(100);
    }

    /** Leaves the app and launches it again, as a new process. */
    protected void restart() {
        controller.pause().stop().destroy();
        newProcess();
        start();
    }

    @After
    public void stop() {
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
    }

    protected BoardView board() {
        return host.boardView;
    }

    protected Mastermind game() {
        return host.mastermind;
    }

    /** Lets the UI thread and the app's own threads run for ms. */
    protected static void pass(long ms) {
        // Real sleeps accompany each 16 ms looper step, so background threads get real time too.
        // The do-while runs at least one step even for ms 0.
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(16);
            } catch (InterruptedException ignored) {
            }
        } while (System.currentTimeMillis() < end);
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // MOVE and UP reuse the time of the latest DOWN, so all three belong to one gesture.
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
        // Runs whatever the touch posted before the next event is sent.
        ShadowLooper.idleMainLooper();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        pass(50);
    }

    protected void tap(ViewNode node) {
        // Aims at the node's current centre, not its home.
        tap(node.getX() + node.getWidth() / 2, node.getY() + node.getHeight() / 2);
    }

    protected void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // Five evenly spaced moves, the last one at the target: from x 0 to 100 they land at 20,
        // 40, 60, 80 and 100.
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        touch(MotionEvent.ACTION_UP, x2, y2);
        pass(50);
    }

    protected void drag(ViewNode from, ViewNode to) {
        drag(from.getX() + from.getWidth() / 2, from.getY() + from.getHeight() / 2, to.getX() + to.getWidth() / 2, to.getY() + to.getHeight() / 2);
    }

    /** The first node with this id under root. */
    protected static ViewNode find(ViewNode root, int id) {
        // Pre-order, depth first: the root, then each child's subtree in list order.
        if (root.getId() == id) return root;
        for (ViewNode child : root.getChildren()) {
            ViewNode hit = find(child, id);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Lets time pass until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // The condition is checked before any waiting, so one that already holds returns at once;
        // the limit is measured in wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited for: " + what);
            pass(16);
        }
    }

    /** Waits until the settings panel has gone and the board is back in place. */
    protected void settingsClosed() {
        // Also waits until the board template is within 1 pixel of its offsetX, so taps land where
        // the board will stay.
        waitFor("settings closed", () -> board().getPanelSettings() == null
                && Math.abs(board().template.getX() - board().template.offsetX) < 1);
    }

    /** Opens or closes the settings panel with the code panel's top button. */
    protected void openSettings() {
        // The state is read before the tap because the same button both opens and closes the
        // panel.
        boolean open = board().getPanelSettings() != null;
        tap(board().getPanelCodigo().topButton);
        if (open) {
            settingsClosed();
        } else {
            waitFor("settings open", () -> board().getPanelSettings() != null && board().getPanelSettings().ready.get());
        }
    }

    /** The palette peg of colour index i. */
    protected Piece palette(int i) {
        // A palette index, not a colour value; put passes it straight through, while guess
        // converts a colour first.
        return board().getPanelPegs().pegShapes[i].pegSet.pieces[0];
    }

    /** Cell slot of guess row r. */
    protected Piece cell(int r, int slot) {
        return board().getPanelTablero().cells[r].pegSet.pieces[slot];
    }

    /** Places colour index c of the palette into cell slot of the current row with two taps. */
    protected void put(int c, int slot) {
        tap(palette(c));
        tap(cell(game().row, slot));
    }

    /** Guesses the given colours in the current row and checks it with the OK marker. */
    protected void guess(int... colours) {
        for (int i = 0; i < colours.length; i++) {
            // Turns a colour value into its palette position through pool.indexOf; a colour
            // missing from the pool gives -1, and indexing with -1 throws.
            tap(palette(game().pool.indexOf(colours[i])));
            tap(cell(game().row, i));
        }
        tap(board().getPanelOK().hintImage);
        pass(100);
    }
}
