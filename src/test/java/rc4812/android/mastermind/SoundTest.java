/*
 * Checks that tapping the palette plays a sound only while the Sound option is on, and that with
 * Flash on a check blinks the code card. Playbacks are read from the shadow of the game's
 * SoundPool. They are cleared before each tap, so only that tap's sounds count.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/** Sound effects follow the Sound option; Flash blinks the code card on a check. */
public class SoundTest extends AppTest {
    private static final int PICK = 2131755018;

    private ShadowSoundPool pool() {
        return Shadow.extract(host.soundManager.soundPool);
    }

    @Test
    public void effectsPlayOnlyWithSoundOn() {
        start();
        pool().clearPlayed();
        // With the default settings, sound starts on.
        tap(palette(0));
        assertTrue(pool().wasResourcePlayed(PICK));
        pool().clearPlayed();
        openSettings();
        tap(find(board().getPanelSettings(), 80));
        openSettings();
        assertFalse(game().sound);
        pool().clearPlayed();
        tap(palette(1));
        assertFalse(pool().wasResourcePlayed(PICK));
    }

    @Test
    public void flashBlinksTheCodeCard() {
        app().getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).edit().putInt("SZC", 5).putBoolean("FLSH", true).commit();
        // Starts with flash on, so the check triggers the blink.
        start();
        // put(i, i) fills all five cells, so the OK marker appears.
        for (int i = 0; i < 5; i++) put(i, i);
        float x = board().getPanelOK().hintImage.getX() + 5;
        float y = board().getPanelOK().hintImage.getY() + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Down and up come with no pass in between, so the overlay is seen before any time runs.
        touch(MotionEvent.ACTION_UP, x, y);
        assertNotNull("the card lights up", board().getPanelCodigo().slider.overlayPaint.get());
        pass(100);
        // After 100 ms the overlay is gone again.
        assertNull(board().getPanelCodigo().slider.overlayPaint.get());
    }
}
