/*
 * Drives the activity through start, restart and back presses, then checks what survives in shared
 * preferences and in the game object. Each test starts the app and acts through AppTest helpers
 * such as put, guess and restart. It then compares game state from before and after. Clearing the
 * RulesGame preferences first is what makes the first-run dialog appear.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The first-run rules dialog, back, pause and the restored game. */
public class LifecycleTest extends AppTest {
    @Test
    public void firstRunDialogChoosesTheModeOnce() {
        // Clearing RulesGame before start makes the app treat this as a first run, so start shows
        // the rules dialog.
        app().getSharedPreferences("RulesGame", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives the click's effects 100 ms to settle before the dialog and the mode are checked.
        pass(100);
        assertFalse(dialog.isShowing());
        assertFalse("Classic mode", game().initiationMode);
        restart();
        // The latest dialog is still the old one, so the restart opened none. The choice also
        // reached settingsMaster as PSI false.
        assertSame("no dialog on the next start", dialog, ShadowDialog.getLatestDialog());
        assertFalse(activity.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).getBoolean("PSI", true));
    }

    @Test
    public void backClosesTheDialog() {
        app().getSharedPreferences("RulesGame", Context.MODE_PRIVATE).edit().clear().commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back goes to the dialog itself, not to the activity, and must still record that the
        // first run is over.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("RulesGame", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
    }

    @Test
    public void restartRestoresTheGame() {
        start();
        // A fixed secret makes the two scored rows repeatable. The third row gets a single peg at
        // cell 0 and stays unchecked.
        game().secret = new int[]{1, 3, 2, 4, 5};
        guess(3, 1, 2, 4, 6);
        guess(1, 3, 4, 9, 10);
        put(7, 0);
        // These references keep the arrays as they were before restart, so the loop compares the
        // old values with those the new activity reads back.
        int[][] board = game().board;
        int[][] marks = game().marks;
        restart();
        assertEquals(2, game().row);
        assertArrayEquals(new int[]{1, 3, 2, 4, 5}, game().secret);
        for (int r = 0; r < 2; r++) {
            assertArrayEquals(board[r], game().board[r]);
            assertArrayEquals(marks[r], game().marks[r]);
            assertTrue(board().getPanelPistas().rowPegs[r].isVisible());
        }
        // The unchecked row keeps its placed peg as well.
        assertEquals(board[2][0], game().board[2][0]);
    }

    @Test
    public void backClosesTheSettingsThenLeaves() {
        start();
        openSettings();
        // The first back only closes the settings; the second one leaves the app.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settingsClosed();
        put(1, 1);
        SecurityManager before = System.getSecurityManager();
        // The app leaves through System.exit. This manager allows every other permission and turns
        // only the exit into a SecurityException, so the JVM running the test stays alive.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test keeps running");
            }
        });
        try {
            activity.getOnBackPressedDispatcher().onBackPressed();
        } finally {
            // Puts the previous manager back even if the back press throws, so later tests run
            // without this one.
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
        // The saved row uses two digits per cell, as GameSaver.encodeInts does. The second pair
        // holds the peg placed at cell 1, and every other pair is empty.
        assertEquals("saved before leaving", "0003000000",
                activity.getSharedPreferences("partidaMaster", Context.MODE_PRIVATE).getString("FILTAB0", ""));
    }
}
