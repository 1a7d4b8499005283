/*
 * Back-press callback, enabled from construction, that forwards back presses to the activity's
 * game. It finishes the activity instead when there is no game or goBack throws.
 */
package app.ui;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import rc4812.android.mastermind.MainActivity;

public final class BackPressHandler extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackPressHandler(@NonNull MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        try {
            if (activity.game == null) {
                // Throwing sends the missing-game case into the same catch as a failing goBack.
                throw new Exception();
            }
            activity.game.goBack();
        } catch (Exception e) {
            activity.finish();
        }
    }
}
