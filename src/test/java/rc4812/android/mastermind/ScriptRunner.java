/*
 * Reads a script line by line and turns each line into touches, waits, back presses, dialog
 * clicks, screenshots or dumps on the running activity. play starts the app, then calls act for
 * each line and report after it. report prints what the action caused: new toasts, started
 * activities and sounds played. A failing line is printed with its number and the script goes on.
 * shot composes the window, the board's last posted frame, the overlays and any dialog into one
 * PNG.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import app.core.AdHost;
import view.ViewNode;

/**
 * Runs MainActivity on a 720x1080 phone screen and acts on it from the script file
 * named by -Dscript (see the README). Not a test: surefire's default includes skip it. Screenshots
 * have real pixels with native graphics, which RunScript turns on where Robolectric has them.
 */
public class ScriptRunner extends AppTest {
    /**
     * The preference files that the prefs action dumps.
     */
    static final String[] PREFS = {"settingsMaster", "partidaMaster", "recordsMastermind", "RulesGame"};
    /**
     * How many toasts report has already printed; a higher count from ShadowToast means a new one.
     */
    int toasts;

    /** A script starts on a fresh install, first-run dialog included. */
    @Override
    public void fresh() {
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        assertNotNull("pass -Dscript=FILE", script);
        // Exit becomes an exception for the whole script, so a back press that leaves the app ends
        // only the activity.
        noExit();
        browser();
        try {
            play(script);
        } finally {
            // Removes the manager even when the script throws.
            System.setSecurityManager(null);
        }
    }

    void play(String script) throws Exception {
        start();
        int lineNumber = 0;
        // The count includes blank and # lines, so error numbers match the lines of the script
        // file.
        for (String raw : Files.readAllLines(new File(script).toPath())) {
            String line = raw.strip();
            lineNumber++;
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // Words are split on runs of whitespace, so "tap  100   200" gives three words.
                act(line.split("\\s+"));
            } catch (Exception e) {
                // A bad line, such as one with a missing coordinate or a non-number, is reported
                // and skipped.
                System.out.println("error: line " + lineNumber + ": " + e);
            }
            // Runs even after an error, so the effects of a half-done action still print.
            report();
        }
    }

    @Override
    protected void start() {
        super.start();
        // Lets the first frames and any first-run dialog settle before the first action.
        pass(200);
    }

    BitmapSurfaceViewShadow.BitmapHolder holder() {
        // shot takes the board's picture from the last frame this shadow received.
        return ((BitmapSurfaceViewShadow) Shadow.extract(board())).getBitmapHolder();
    }

    void act(String[] words) throws Exception {
        switch (words[0]) {
            case "tap" -> {
                // A tap is a down, 50 ms, an up, then 100 ms for the result.
                touch(MotionEvent.ACTION_DOWN, coord(words[1]), coord(words[2]));
                pass(50);
                touch(MotionEvent.ACTION_UP, coord(words[1]), coord(words[2]));
                pass(100);
            }
            case "drag" -> {
                touch(MotionEvent.ACTION_DOWN, coord(words[1]), coord(words[2]));
                for (int i = 1; i <= 10; i++) {
                    pass(20);
                    // Ten evenly spaced moves, 20 ms apart. From x 100 to 300 they land at 120,
                    // 140, and so on up to 300, and the up repeats the end point.
                    touch(MotionEvent.ACTION_MOVE, coord(words[1]) + (coord(words[3]) - coord(words[1])) * i / 10, coord(words[2]) + (coord(words[4]) - coord(words[2])) * i / 10);
                }
                touch(MotionEvent.ACTION_UP, coord(words[3]), coord(words[4]));
                pass(100);
            }
            case "press" -> {
                touch(MotionEvent.ACTION_DOWN, coord(words[1]), coord(words[2]));
                // The hold time in ms comes third, so a long enough hold makes a long press.
                pass(Long.parseLong(words[3]));
                touch(MotionEvent.ACTION_UP, coord(words[1]), coord(words[2]));
                pass(100);
            }
            case "wait" -> pass(Long.parseLong(words[1]));
            case "back" -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A showing dialog takes the key itself; otherwise back goes to the activity's
                // dispatcher.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }
                pass(300);
            }
            case "dialog" -> {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // Any word other than positive clicks the negative button. The latest dialog must
                // be an AlertDialog, or the cast throws.
                dialog.getButton(words[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                pass(300);
            }
            case "shot" -> shot(new File(words[1]));
            case "nodes" -> {
                // Walks every layer, from 0 up to LAYERS - 1, in order.
                for (int layer = 0; layer < view.LayerView.LAYERS; layer++) {
                    for (ViewNode node : board().getLayer(layer)) print(node, layer, "");
                }
            }
            case "prefs" -> {
                for (String name : PREFS) {
                    // A TreeMap prints the keys sorted, so dumps can be compared line by line.
                    System.out.println(name + " " + new TreeMap<>(activity.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
                }
            }
            case "offline" -> network(false);
            case "online" -> network(true);
            case "restart" -> restart();
            default -> System.out.println("error: unknown action " + words[0]);
        }
    }

    /** Web page intents resolve, as on a phone with a browser. */
    static void browser() {
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        // A made-up component; the package manager only needs it to hold the filter.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        // addActivityIfNotPresent keeps repeated calls from adding the component twice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    static float coord(String s) {
        return Float.parseFloat(s);
    }

    void print(ViewNode node, int layer, String indent) {
        // The children of an invisible node are never reached, so they are hidden too.
        if (!node.isVisible()) return;
        // Prints one line per node, such as "  L1 Name id=3 panel=2 [10,20 50x50] disabled", with
        // each child indented two spaces deeper.
        System.out.printf("%sL%d %s id=%d panel=%d [%.0f,%.0f %.0fx%.0f]%s%n", indent, layer, node.getClass().getSimpleName(),
                node.getId(), node.getPanelId(), node.getX(), node.getY(), node.getWidth(), node.getHeight(), node.isEnabled() ? "" : " disabled");
        for (ViewNode child : node.getChildren()) print(child, layer, indent + "  ");
    }

    void shot(File file) throws Exception {
        // Lets pending drawing finish before the window is read.
        pass(50);
        View root = activity.getWindow().getDecorView();
        Bitmap out = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The whole window is drawn first; the board's frame and the other views are then painted
        // over it in order.
        root.draw(canvas);
        int[] at = new int[2];
        board().getLocationInWindow(at);
        Bitmap frame = holder().getLastPosted();
        // The frame is placed at the board's window position. If no frame has been posted yet, the
        // board area stays as the window drew it.
        if (frame != null) canvas.drawBitmap(frame, at[0], at[1], null);
        ViewGroup rootLayout = activity.game.rootLayout;
        // Every visible child of rootLayout other than gameLayout is drawn again over the frame,
        // at its own window position, so it shows above the board.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            if (child == activity.game.gameLayout || child.getVisibility() != View.VISIBLE) continue;
            child.getLocationInWindow(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            child.draw(canvas);
            canvas.restore();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            // Dims the whole shot, then centres the dialog. A 600 px wide dialog on the 720 px
            // screen is drawn from x 60.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((out.getWidth() - decor.getWidth()) / 2f, (out.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        // Creates the output folder if needed. A bare file name has no parent and is written to
        // the working directory.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }

    void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi network; offline means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Prints the toasts, started activities and sounds since the last action. */
    void report() {
        Application app = RuntimeEnvironment.getApplication();
        // shownToastCount grows with every toast, so only the latest one is printed, even if
        // several came since the last line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes what it returns, so this loop empties the queue.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            System.out.println("started: " + i.getAction() + " " + i.getData());
        }
        AdHost host = activity.game;
        // Only a real SoundPool has a ShadowSoundPool to read playbacks from.
        if (host.soundManager != null && host.soundManager.soundPool instanceof SoundPool) {
            ShadowSoundPool pool = Shadow.extract(host.soundManager.soundPool);
            Map<Integer, ?> sounds = (Map<Integer, ?>) host.soundManager.sounds;
            // Effects are visited in key order. Each entry's width is the resource id looked up in
            // the pool's playbacks.
            for (Integer effect : new TreeMap<>(sounds).keySet()) {
                int res = ((app.graphics.GridSize) sounds.get(effect)).width;
                int count = pool.getResourcePlaybacks(res).size();
                // A sound played more than once prints a count, as in "sound: name x2".
                if (count > 0) System.out.println("sound: " + app.getResources().getResourceEntryName(res) + (count > 1 ? " x" + count : ""));
            }
            // Clears the playbacks so the next report counts only new sounds.
            pool.clearPlayed();
        }
    }

    /** The app leaves through System.exit; here that only ends the activity. */
    static void noExit() {
        // Allows every other permission and turns only exit into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }
}
