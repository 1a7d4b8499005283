/*
 * Waits on the settings panel's ready flag, then opens or closes app.adManager. Mode 0 spins while
 * the flag is true and then calls close; any other mode spins until the flag is true and then
 * calls open. It is scheduled through app.boardView with its reference kept in app.pendingWaiter,
 * and the finally blocks unschedule it and clear that reference on every exit.
 */
package app.core;

import app.editor.SettingsPanel;

public final class SettingsWaiter implements Runnable {

    public final int mode;
    public final AdHost app;

    public SettingsWaiter(AdHost app, int direction) {
        this.mode = direction;
        this.app = app;
    }

    @Override
    public void run() {
        final AdHost app = this.app;
        switch (mode) {
            case 0:
                try {
                    SettingsPanel panelSettings = app.boardView.getPanelSettings();
                    // Wait until the settings panel is no longer ready
                    while (true) {
                        // A null panel ends this wait at once, so close still runs; in the other
                        // mode a null panel skips open entirely.
                        if (panelSettings != null && panelSettings.ready.get())
                            continue;
                        break;
                    }
                    app.adManager.close();
                } catch (Exception ignored) {
                } finally {
                    app.boardView.unschedule(this);
                    app.pendingWaiter.set(null);
                }
                return;
            default:
                try {
                    SettingsPanel settings = app.boardView.getPanelSettings();
                    if (settings != null) {
                        // Wait until the settings panel is ready
                        while (!settings.ready.get()) {
                            // spin
                        }
                        app.adManager.open();
                    }
                } catch (Exception ignored) {
                } finally {
                    app.boardView.unschedule(this);
                    app.pendingWaiter.set(null);
                }
        }
    }
}
