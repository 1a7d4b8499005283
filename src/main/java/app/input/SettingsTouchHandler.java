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

    /**
     * Both are read once at construction. panelView is the board as it was then.
     */
    public final Mastermind gameState;
    public final BoardView panelView;

    public SettingsTouchHandler() {
        this.gameState = Mastermind.getInstance();
        this.panelView = appState.boardView;
    }

    @Override
    public void onTouch(ViewNode component, MotionEvent event) {
        applySettings(null);
    }

    /**
     * Applies a settings status and rebuilds the panels under this handler's lock. A null or
     * invalid status still resets and redraws the panels, but skips the change checks and the
     * sound and zoom updates.
     */
    public void applySettings(GameStatus status) {
        synchronized (this) {
            panelView.beginUpdate();
            try {
                boolean codeLengthChanged = false;
                boolean modeChanged = false;

                if (status != null && status.valid) {
                    // Both change flags must be taken before gameState.applySettings overwrites
                    // the current values.
                    codeLengthChanged = status.codeLength != gameState.codeLength;
                    int newMode = status.mode;

                    // True exactly when newMode differs from timePerPlay and at least one of them
                    // is in 0..5. For example, 2 against 4 counts as a change, but 7 against 9
                    // does not.
                    modeChanged = ((newMode == 0) != (gameState.timePerPlay == 0))
                            || ((newMode == 1) != (gameState.timePerPlay == 1))
                            || ((newMode == 3) != (gameState.timePerPlay == 3))
                            || ((newMode == 4) != (gameState.timePerPlay == 4))
                            || ((newMode == 5) != (gameState.timePerPlay == 5))
                            || ((newMode == 2) != (gameState.timePerPlay == 2));
                }

                panelView.hideOkPanel();
                gameState.applySettings(status);
                if (status != null && status.valid) {
                    // Only a valid status resizes panels, using the flag taken before the apply.
                    panelView.updatePanels(codeLengthChanged);
                }

                appState.clearPanels();
                appState.resetPanels();
                appState.updateUi();

                ViewNode pegs = appState.boardView.getPanelPegs();
                appState.refreshBoard();
                pegs.setEnabled(true);
                appState.showPanels();
                appState.hideHints();

                BoardTouchHandler boardHandler = new BoardTouchHandler();
                if (status != null) {
                    if (status.valid) {
                        boolean soundEnabled = gameState.sound;
                        if (appState.adManager != null) {
                            try {
                                MobileAds.setAppMuted(!soundEnabled);
                                MobileAds.setAppVolume(soundEnabled ? 1.0F : 0.0F);
                            } catch (Exception ignored) {
                            }
                        }

                        // The renderer is only toggled for a mode change without a length change.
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
                // Runs even if applying threw, so beginUpdate above is balanced on every path.
                panelView.endUpdate();

                if (appState.adManager != null) {
                    AtomicReference<Runnable> ref = appState.pendingWaiter;
                    // With ads present, a mode-0 waiter is queued to close the ad loader once the
                    // settings panel stops being ready. If the slot is cleared between set and
                    // get, nothing is posted.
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
     * Changes to length, extra colors, psi or clearOnRepeat need the full rebuild in
     * applySettings. The other options are updated in place.
     */
    public void syncSettings(GameStatus status) {
        synchronized (this) {
            // Without a valid status nothing changes, and a finished game only restarts its timer.
            if (status == null || !status.valid) {
                if (gameState.isFinished()) appState.startTimer();
                return;
            }

            int newLength = status.codeLength;
            if (newLength != gameState.codeLength
                    || status.extraColors != gameState.extraColors
                    || status.psi != gameState.psi
                    || status.clearOnRepeat != gameState.clearOnRepeat) {
                // Calling applySettings re-enters this handler's lock. Java monitors are
                // reentrant, so this does not block.
                applySettings(status);
                return;
            }

            panelView.hideOkPanel();
            // autoCheck can only be on while psi is on.
            gameState.autoCheck = status.autoCheck && gameState.psi;
            gameState.setSound(status.sound);
            gameState.setFlash(status.flash);

            boolean soundOn = gameState.sound;
            if (appState.adManager != null) {
                try {
                    MobileAds.setAppMuted(!soundOn);
                    MobileAds.setAppVolume(soundOn ? 1.0F : 0.0F);
                } catch (Exception ignored) {
                }
            }

            updateLevel(status);

            // Turning autoChoose on with a filled row in an unfinished game resumes play after
            // finishUpdate.
            boolean resume = false;
            if (gameState.autoChoose != status.autoChoose) {
                gameState.setAutoChoose(status.autoChoose);
                if (gameState.autoChoose) {
                    panelView.hideOkPanelAndClear();
                    if (gameState.isRowFilled() && !gameState.isFinished()) {
                        resume = true;
                    }
                }
            }

            if (gameState.zoom != status.zoom) {
                gameState.setZoom(status.zoom);
                BoardTouchHandler boardHandler = new BoardTouchHandler();
                boardHandler.handleTap();
            }

            appState.finishUpdate();
            if (resume) {
                appState.startPlaying();
            } else if (gameState.isFinished()) {
                appState.startTimer();
            }
        }
    }

    /**
     * Copies status.mode into timePerPlay only when it is 0..5 and differs. Only then is the
     * renderer re-enabled from zoom. An unchanged mode or one outside 0..5 returns early.
     */
    public void updateLevel(GameStatus status) {
        int mode = status.mode;

        if ((mode == 0) && gameState.timePerPlay != 0) {
            if (gameState.timePerPlay != 0) {
                gameState.timePerPlay = 0;
            }
        } else if ((mode == 1) && gameState.timePerPlay != 1) {
            if (gameState.timePerPlay != 1) {
                gameState.timePerPlay = 1;
            }
        } else if ((mode == 2) && gameState.timePerPlay != 2) {
            if (gameState.timePerPlay != 2) {
                gameState.timePerPlay = 2;
            }
        } else if ((mode == 3) && gameState.timePerPlay != 3) {
            if (gameState.timePerPlay != 3) {
                gameState.timePerPlay = 3;
            }
        } else if ((mode == 4) && gameState.timePerPlay != 4) {
            if (gameState.timePerPlay != 4) {
                gameState.timePerPlay = 4;
            }
        } else if (mode == 5 && gameState.timePerPlay != 5) {
            if (gameState.timePerPlay != 5) {
                gameState.timePerPlay = 5;
            }
        } else {
            return;
        }

        appState.renderer.refreshCaches(gameState.zoom);
    }
}
