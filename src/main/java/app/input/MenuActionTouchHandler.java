/*
 * Dispatches taps on the menu and settings chrome by component id, and treats any component on
 * panel 57 as id 57. Ids 55, 57 and 90 toggle settings. With a settings panel present they sync
 * the pending GameStatus and animate the panel. Without one they snapshot Mastermind into a fresh
 * pending GameStatus, build the panel, label its options and schedule a mode-1 SettingsWaiter. Ids
 * 91 to 95 act only while a settings panel exists: apply, cancel, help, games list and stars
 * panel.
 */
package app.input;

import android.view.MotionEvent;

import app.core.AdHost;
import app.core.GameStatus;
import app.core.SettingsWaiter;
import app.editor.OptionsPanel;
import app.editor.SettingsPanel;
import app.settings.Mastermind;
import app.ui.slide.SlidePanel;
import view.ViewNode;
import app.util.ResourceLookup;
import game.board.BoardView;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Touch handler for main menu and settings panel actions.
 * Handles taps on the settings panel chrome (apply, cancel, help,
 * games, stars) and toggle buttons.
 */
public final class MenuActionTouchHandler extends TouchHandler {

    public final BoardView panel;

    public MenuActionTouchHandler() {
        AdHost app = appState;
        this.panel = app.boardView;
    }

    @Override
    public void onTouch(ViewNode component, MotionEvent event) {
        SettingsPanel settings = panel.getPanelSettings();
        // Panel id 57 overrides the component's own id, so every child of that panel acts as the
        // settings toggle.
        int keyCode = component.getPanelId() == 57 ? 57 : component.getId();

        if (keyCode != 55 && keyCode != 57) {
            switch (keyCode) {
                case 90:
                    // handled like the settings toggle below
                    break;
                case 91:
                    if (settings != null) {
                        // Applies pendingStatus through a new SettingsTouchHandler before the
                        // panel animates away; id 92 instead sets closing and skips the apply.
                        appState.prepareEdit();
                        SettingsTouchHandler settingsHandler = new SettingsTouchHandler();
                        settingsHandler.applySettings(appState.pendingStatus.get());
                        settings.animate(false);
                    }
                    return;
                case 92:
                    if (settings != null) {
                        appState.prepareEdit();
                        settings.closing = true;
                        settings.animate(false);
                    }
                    return;
                case 93:
                    if (settings != null) {
                        String helpText = ResourceLookup.getString(2131820591, "", appState.activity);
                        panel.showHelpText(helpText);
                    }
                    return;
                case 94:
                    if (settings != null) {
                        panel.showGamesPanel();
                    }
                    return;
                case 95:
                    if (settings != null) {
                        // The null check and the insert happen as one step under panel's lock, so
                        // a second tap finds starsPanel set and adds nothing; the settings panel
                        // is disabled while the stars panel shows.
                        synchronized (panel) {
                            if (panel.starsPanel == null && panel.settingsPanel != null) {
                                SlidePanel starsView = new SlidePanel(panel.settingsPanel.getBounds(), panel);
                                panel.starsPanel = starsView;
                                panel.addLayer(0, starsView);
                                if (panel.settingsPanel != null) {
                                    panel.settingsPanel.setEnabled(false);
                                }
                                panel.game.playEffect(9);
                                panel.starsPanel.show();
                            }
                        }
                    }
                    return;
                default:
                    return;
            }
        }

        // Settings toggle button (55, 57 or 90)
        if (settings != null) {
            // Syncs the pending status into the game before animating; syncSettings falls back to
            // a full applySettings when length, extra colors, initiation mode or repeated colors
            // differ.
            appState.prepareEdit();
            SettingsTouchHandler settingsHandler = new SettingsTouchHandler();
            settingsHandler.syncSettings(appState.pendingStatus.get());
            settings.animate(true);
        } else {
            AdHost app = appState;
            // pendingStatus can be null on first use, so the holder is created before a fresh
            // GameStatus replaces any earlier snapshot.
            if (app.pendingStatus == null) {
                app.pendingStatus = new AtomicReference<>(null);
            }
            app.pendingStatus.set(new GameStatus());

            // Copy the current settings into the pending status
            Mastermind mastermind = app.mastermind;
            GameStatus statusObj = app.pendingStatus.get();
            if (statusObj != null) {
                statusObj.codeLength = mastermind.codeLength;
                statusObj.repeatedColors = mastermind.repeatedColors;
                statusObj.autocomplete = mastermind.autocomplete;
                statusObj.initiationMode = mastermind.initiationMode;
                statusObj.zoom = mastermind.zoom;
                statusObj.extraColors = mastermind.extraColors;
                statusObj.sound = mastermind.sound;
                statusObj.flash = mastermind.flash;
                // valid starts false: syncSettings returns early on such a status and
                // applySettings skips its change checks, so this snapshot alters nothing until
                // valid is set true.
                statusObj.valid = false;
                statusObj.symbols = mastermind.symbols;
                statusObj.palette = mastermind.palette;
                statusObj.autoCheck = mastermind.autoCheck;
            }

            GameStatus status = app.pendingStatus.get();
            app.mastermind.cardUp.set(false);
            app.boardView.updateCodePanel();

            SettingsPanel settingsView = panel.ensureSettingsPanel();
            OptionsPanel options = settingsView.options;
            if (options != null) {
                options.setAutoCompleteEnabled(status.initiationMode);
                // The symbol mode picks the option labels: 1 numbers, 2 emoticons, 3 animals, 4
                // letters, 5 shapes; 0 and any other value fall back to colors.
                int mode = status.symbols;
                if (mode == 1) {
                    options.setNumberLabels();
                } else if (mode == 2) {
                    options.setEmoticonLabels();
                } else if (mode == 3) {
                    options.setAnimalLabels();
                } else if (mode == 5) {
                    options.setShapeLabels();
                } else if (mode == 4) {
                    options.setLetterLabels();
                } else {
                    options.setColorLabels();
                }
            }

            // With an ad manager present, a mode-1 SettingsWaiter replaces any earlier reference
            // in pendingWaiter and is scheduled with no delay; it calls open once the settings
            // panel reports ready.
            if (app.adManager != null) {
                AtomicReference<Runnable> ref = app.pendingWaiter;
                ref.set(new SettingsWaiter(app, 1));
                Runnable task = ref.get();
                if (task != null) {
                    app.boardView.schedule(task, 0L);
                }
            }
        }
    }
}
