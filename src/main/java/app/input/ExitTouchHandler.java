/*
 * Shuts the app down on any touch. exitApp saves all state, stops the board taking clicks and
 * marks it exiting, releases and drops the sound manager, finishes the activity and ends the
 * process. The three stages sit in separate try blocks, so a failure while saving still lets
 * finish and System.exit run.
 */
package app.input;

import android.view.MotionEvent;

import app.ads.SoundManager;
import view.ViewNode;
import game.board.BoardView;

public final class ExitTouchHandler extends TouchHandler {

    @Override
    public void onTouch(ViewNode component, MotionEvent event) {
        exitApp();
    }

    public void exitApp() {
        try {
            appState.mastermind.saveAll(1);
            BoardView panel = appState.boardView;
            panel.setClickable(false);
            panel.exiting.set(true);
            appState.boardView.beginUpdate();

            // Release sound manager
            SoundManager sm = appState.soundManager;
            if (sm != null) {
                synchronized (sm) {
                    appState.soundManager.release();
                    appState.soundManager = null;
                }
            }
        } catch (Exception ignored) {
        }

        // Finish activity
        try {
            appState.activity.finish();
        } catch (Exception ignored) {
        }

        // Exit process
        try {
            System.exit(0);
        } catch (SecurityException ignored) {
        }
    }
}
