/*
 * Opens the settings panel, taps options by id, and checks what the game, the board and the saved
 * settings hold afterwards. option finds a node by id in the settings panel and taps it.
 * openSettings opens the panel before any change is made.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;

import app.editor.SettingsPanel;
import app.graphics.ThemePalette;

/** The settings panel keeps or discards the changes. */
public class SettingsTest extends AppTest {
    private void option(int id) {
        tap(find(board().getPanelSettings(), id));
    }

    @Test
    public void closingKeepsTheNewSize() {
        start();
        openSettings();
        SettingsPanel panel = board().getPanelSettings();
        // Options are tapped only once the panel reports that it is ready.
        assertTrue(panel.ready.get());
        option(62);
        option(69);
        option(83);
        openSettings();
        // After the option taps, the code length is 4, the board has 10 rows of 4 pegs, and the
        // template sits at its offset.
        assertEquals(4, game().codeLength);
        assertFalse(game().initiationMode);
        assertEquals(10, board().getPanelTablero().cells.length);
        assertEquals(4, board().getPanelTablero().cells[0].pegSet.pieces.length);
        assertEquals(board().template.offsetX, board().template.getX(), 0.5f);
        ThemePalette theme = host.theme;
        // The palette is now the two-colour theme.
        assertSame("a new palette", theme.twoColorTheme, theme.currentTheme.get());
        // The shadow bitmap's description lists each operation applied to the code button, so a
        // filter applied twice would appear twice.
        String button = ((ShadowBitmap) Shadow.extract(board().codePanel.topFrames[0])).getDescription();
        assertTrue("the code button takes the palette's tint", button.contains("with ColorMatrixColorFilter"));
        assertFalse("but only once", button.contains("ColorMatrixColorFilter with ColorMatrixColorFilter"));
        restart();
        // The new settings are saved and read back after restart.
        assertEquals(4, activity.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).getInt("SZC", 0));
        assertFalse(activity.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).getBoolean("PSI", true));
    }

    @Test
    public void cancelDiscardsTheChanges() {
        start();
        put(1, 2);
        int[] secret = game().secret.clone();
        openSettings();
        option(64);
        option(80);
        // Sound turns off as soon as it is tapped, before the panel closes.
        assertFalse("sound goes off at once", game().sound);
        option(92);
        // After the last option the panel is closed. The asserts show the length and sound changes
        // undone, while the secret and the placed peg stay.
        settingsClosed();
        assertEquals(5, game().codeLength);
        assertTrue(game().sound);
        assertArrayEquals(secret, game().secret);
        assertEquals(game().pool.get(1), game().board[0][2]);
    }

    @Test
    public void swipeOverTheRowNumbersOpensTheSettings() {
        start();
        view.ViewNode numbers = board().getPanelNumeros();
        float y = numbers.getY() + numbers.getHeight() / 2;
        // A 395 px horizontal drag across the row numbers panel, starting 5 px inside its left
        // edge.
        drag(numbers.getX() + 5, y, numbers.getX() + 400, y);
        waitFor("settings open", () -> board().getPanelSettings() != null);
    }
}
