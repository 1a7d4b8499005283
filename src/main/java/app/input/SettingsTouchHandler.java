/*
 * Applies a GameStatus from the settings panel to the Mastermind state. applySettings does the
 * full rebuild between beginUpdate and endUpdate. When an ad manager exists it then schedules a
 * mode-0 SettingsWaiter, which closes the ad once the settings panel stops reporting ready.
 * syncSettings updates the lighter options in place and otherwise defers to applySettings. Both
 * methods lock this, and since the lock is reentrant, syncSettings can call applySettings while
 * holding it.
 */
package app.input;

import android.view.MotionEvent;

import app.core.GameStatus;
import app.core.SettingsWaiter;
import app.settings.Mastermind;
import view.ViewNode;
import com.google.android.gms.ads.MobileAds;
import game.MovingPiece;
import game.board.BoardView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Touch handler that applies the choices made in the settings panel.
 */
public final class SettingsTouchHandler extends TouchHandler {

    public final Mastermind gameState;
    public final BoardView panelView;

    public SettingsTouchHandler() {
        this.gameState = Mastermind.getInstance();
        this.panelView = appState.boardView;
    }

    @Override
    public void onTouch(ViewNode component, MotionEvent event) {
        // A null status skips the change checks, updatePanels, the ad volume and the cache
        // refresh, and leaves only the zoom-piece branch, which depends on zoomRequested.
        applySettings(null);
    }

    public void applySettings(GameStatus status) {
        synchronized (this) {
            // beginUpdate is paired with endUpdate in finally, so the batch is closed and the
            // waiter scheduled even if a step throws.
            panelView.beginUpdate();
            try {
                boolean codeLengthChanged = false;
                boolean modeChanged = false;

                // Both flags stay false for a null or invalid status. They are taken before
                // gameState.applySettings runs, so they compare the incoming values with the ones
                // held until then.
                if (status != null && status.valid) {
                    codeLengthChanged = status.codeLength != gameState.codeLength;
                    int newMode = status.symbols;

                    // True exactly when newMode differs from symbols and at least one of them
                    // is in 0..5. For example, 2 against 4 counts as a change, but 7 against 9
                    // does not.
                    modeChanged = ((newMode == 0) != (gameState.symbols == 0))
                            || ((newMode == 1) != (gameState.symbols == 1))
                            || ((newMode == 3) != (gameState.symbols == 3))
                            || ((newMode == 4) != (gameState.symbols == 4))
                            || ((newMode == 5) != (gameState.symbols == 5))
                            || ((newMode == 2) != (gameState.symbols == 2));
                }

                panelView.hideOkPanel();
                gameState.applySettings(status);
                if (status != null && status.valid) {
                    // Panels are rebuilt only for a valid status, and are told whether the code
                    // length changed.
                    panelView.updatePanels(codeLengthChanged);
                }

                appState.clearPanels();
                appState.resetPanels();
                appState.updateUi();

                ViewNode pegs = appState.boardView.getPanelPegs();
                appState.refreshBoard();
                pegs.setEnabled(true);
                appState.showPanels();
                appState.refreshHints();

                BoardTouchHandler boardHandler = new BoardTouchHandler();
                if (status != null) {
                    if (status.valid) {
                        boolean soundEnabled = gameState.sound;
                        if (appState.adManager != null) {
                            try {
                                // Ads are muted when sound is off and run at full volume when it
                                // is on; a failing ads call is ignored so the apply continues.
                                MobileAds.setAppMuted(!soundEnabled);
                                MobileAds.setAppVolume(soundEnabled ? 1.0F : 0.0F);
                            } catch (Exception ignored) {
                            }
                        }

                        // Symbol caches are refreshed here only when the mode changed and the
                        // length did not; a length change has already gone to updatePanels.
                        if (!codeLengthChanged && modeChanged) {
                            appState.renderer.refreshCaches(gameState.zoom);
                        }

                        if (gameState.zoom) {
                            boardHandler.placeHint();
                        }
                    } else if (appState.zoomRequested()) {
                        BoardView boardView = boardHandler.game;
                        MovingPiece movingPiece = boardView.getPanelZoom();
                        if (movingPiece != null) {
                            int state = boardHandler.state.row;
                            movingPiece.setLevel(state);
                            movingPiece.startMove(boardView.getPanelTablero().cells[state]);
                            movingPiece.cellView.setEnabled(true);
                        }
                    }
                } else if (appState.zoomRequested()) {
                    BoardView boardView = boardHandler.game;
                    MovingPiece movingPiece = boardView.getPanelZoom();
                    if (movingPiece != null) {
                        int state = boardHandler.state.row;
                        movingPiece.setLevel(state);
                        movingPiece.startMove(boardView.getPanelTablero().cells[state]);
                        movingPiece.cellView.setEnabled(true);
                    }
                }

                appState.finishUpdate();
            } finally {
                panelView.endUpdate();

                // pendingWaiter is overwritten with the new waiter, which is scheduled at once;
                // this is the only SettingsWaiter scheduled from this class.
                if (appState.adManager != null) {
                    AtomicReference<Runnable> ref = appState.pendingWaiter;
                    ref.set(new SettingsWaiter(appState, 0));
                    Runnable task = ref.get();
                    if (task != null) {
                        appState.boardView.schedule(task, 0L);
                    }
                }
            }
        }
    }

    /**
     * Changes to length, extra colors, initiationMode or repeatedColors need the full rebuild in
     * applySettings. The other options are updated in place.
     */
    public void syncSettings(GameStatus status) {
        synchronized (this) {
            // A null or invalid status changes nothing; a finished game still shows its
            // end-of-game screen.
            if (status == null || !status.valid) {
                if (gameState.isFinished()) appState.showEndOfGame();
                return;
            }

            int newLength = status.codeLength;
            if (newLength != gameState.codeLength
                    || status.extraColors != gameState.extraColors
                    || status.initiationMode != gameState.initiationMode
                    || status.repeatedColors != gameState.repeatedColors) {
                // The full rebuild reacquires this lock on the same thread and returns without the
                // in-place steps below.
                applySettings(status);
                return;
            }

            panelView.hideOkPanel();
            // autocomplete can only be on while initiationMode is on.
            gameState.autocomplete = status.autocomplete && gameState.initiationMode;
            gameState.setSound(status.sound);
            gameState.setFlash(status.flash);

            // Same ad volume handling as applySettings, based on the sound value just set.
            boolean soundOn = gameState.sound;
            if (appState.adManager != null) {
                try {
                    MobileAds.setAppMuted(!soundOn);
                    MobileAds.setAppVolume(soundOn ? 1.0F : 0.0F);
                } catch (Exception ignored) {
                }
            }

            updateLevel(status);

            // Turning autoCheck on with a filled row in an unfinished game resumes play after
            // finishUpdate.
            boolean resume = false;
            if (gameState.autoCheck != status.autoCheck) {
                gameState.setAutoCheck(status.autoCheck);
                if (gameState.autoCheck) {
                    // Only enabling autoCheck clears the OK panel; turning it off leaves the panel
                    // as it is.
                    panelView.hideOkPanelAndClear();
                    if (gameState.isRowFilled() && !gameState.isFinished()) {
                        resume = true;
                    }
                }
            }

            if (gameState.zoom != status.zoom) {
                gameState.setZoom(status.zoom);
                // Only a change of zoom triggers handleTap; an unchanged value does nothing here.
                BoardTouchHandler boardHandler = new BoardTouchHandler();
                boardHandler.handleTap();
            }

            // finishUpdate runs before autoCheckRow or showEndOfGame, and resume takes precedence
            // over the end screen. This path schedules no SettingsWaiter.
            appState.finishUpdate();
            if (resume) {
                appState.autoCheckRow();
            } else if (gameState.isFinished()) {
                appState.showEndOfGame();
            }
        }
    }

    /**
     * Copies status.symbols into symbols only when it is 0..5 and differs. Only then is the
     * renderer re-enabled from zoom. An unchanged mode or one outside 0..5 returns early.
     */
    public void updateLevel(GameStatus status) {
        int mode = status.symbols;

        // Example: with symbols 2 and status 4, the fifth branch matches, so symbols becomes 4 and
        // the caches refresh; status 4 against 4, or status 7, reaches the early return.
        if ((mode == 0) && gameState.symbols != 0) {
            if (gameState.symbols != 0) {
                gameState.symbols = 0;
            }
        } else if ((mode == 1) && gameState.symbols != 1) {
            if (gameState.symbols != 1) {
                gameState.symbols = 1;
            }
        } else if ((mode == 2) && gameState.symbols != 2) {
            if (gameState.symbols != 2) {
                gameState.symbols = 2;
            }
        } else if ((mode == 3) && gameState.symbols != 3) {
            if (gameState.symbols != 3) {
                gameState.symbols = 3;
            }
        } else if ((mode == 4) && gameState.symbols != 4) {
            if (gameState.symbols != 4) {
                gameState.symbols = 4;
            }
        } else if (mode == 5 && gameState.symbols != 5) {
            if (gameState.symbols != 5) {
                gameState.symbols = 5;
            }
        } else {
            return;
        }

        appState.renderer.refreshCaches(gameState.zoom);
    }
}
