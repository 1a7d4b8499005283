/*
 * Opens the help, games and rate panels from the settings panel. It checks scrolling, the store
 * links, the offline message and that each panel closes. Each panel is taken from the board after
 * a waitFor on its open flags, and its buttons are tapped through tapIn. ScriptRunner.browser
 * makes web intents resolve, so started activities can be read from the shadow application.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.menu.GameMenuPanel;
import app.ui.board.BoardPanel;
import app.ui.slide.SlidePanel;
import view.ViewNode;

/** The help, games and rate panels over the settings panel. */
public class PanelsTest extends AppTest {
    /** Taps a button that its panel draws in its own coordinates. */
    private void tapIn(ViewNode panel, ViewNode button) {
        // Children keep coordinates relative to their panel, so the panel's origin is added. A
        // panel at (100, 200) with a 60x40 button at (10, 10) is tapped at (140, 230).
        tap(panel.getX() + button.getX() + button.getWidth() / 2, panel.getY() + button.getY() + button.getHeight() / 2);
    }

    @Test
    public void helpScrollsAndCloses() {
        start();
        openSettings();
        tap(find(board().getPanelSettings(), 93));
        // The panel exists before its content is ready, so the test waits for both.
        waitFor("help open", () -> board().getPanelAyuda() != null && board().getPanelAyuda().finished.get());
        BoardPanel help = board().getPanelAyuda();
        assertNotNull(help.sprite.bitmap);
        // Legacy graphics measure no text, so the text is made taller than its window here.
        help.sprite.originY = help.getViewHeight() * 2;
        float x = help.getX() + help.getWidth() / 2;
        // A 400 px upward drag should move the text up, which makes scrollY negative.
        drag(x, help.getY() + 600, x, help.getY() + 200);
        assertTrue("dragged up, the text scrolls", help.scrollY < 0);
        // This drag goes far past the end, so scrollY is clamped where the bottom of the text
        // meets the bottom of the panel.
        drag(x, help.getY() + 900, x, help.getY() - 3000);
        float top = help.upButton.getHeight();
        // The up button's height, plus the scroll offset, plus the text height equals the panel
        // height, within 1 px.
        assertEquals("scrolled to its last line", help.getHeight(), top + help.scrollY + help.sprite.originY, 1);
        // At zero scroll the text bitmap should be drawn just under the up button. The shadow
        // canvas records each drawBitmap as text, and the check matches that text.
        help.scrollY = 0;
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1080, Bitmap.Config.ARGB_8888));
        help.draw(canvas);
        Bitmap text = help.sprite.bitmap;
        assertTrue("the text starts below the back button", shadowOf(canvas).getDescription()
                .contains("Bitmap (" + text.getWidth() + " x " + text.getHeight() + ") at (0," + (int) top + ")"));
        tapIn(help, help.upButton);
        waitFor("help closed", () -> board().getPanelAyuda() == null);
        // Closing help enables the settings panel below it again.
        assertTrue(board().getPanelSettings().isEnabled());
    }

    @Test
    public void gameTilesOpenTheStoreOrSayOffline() {
        // Registers an https handler; without it the store intent has no activity to start.
        ScriptRunner.browser();
        start();
        openSettings();
        tap(find(board().getPanelSettings(), 94));
        // Waits until the slide-in has stopped, so the item positions are final.
        waitFor("games open", () -> board().getPanelGames() != null && !board().getPanelGames().isMoving.get());
        GameMenuPanel games = board().getPanelGames();
        assertEquals(9, games.items.size());
        tapIn(games, games.items.get(2));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.android.minesweeper", started.getDataString());
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A null active network means no connection, so the next tile shows the offline toast
        // instead of starting an activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapIn(games, games.items.get(0));
        // The toast appears only after the looper runs.
        pass(200);
        assertEquals("Could not connect to Google Play.", ShadowToast.getTextOfLatestToast());
        tapIn(games, games.backButton);
        waitFor("games closed", () -> board().getPanelGames() == null);
    }

    @Test
    public void rateOpensThisGamePageOnce() {
        ScriptRunner.browser();
        // These stored values make the settings panel offer the rate button on this launch.
        app().getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).edit().putInt("SZC", 5).putInt("NMP", 3).commit();
        start();
        openSettings();
        assertNotNull("every third launch shows the rate button", find(board().getPanelSettings(), 95));
        tap(find(board().getPanelSettings(), 95));
        // Waits until the stars panel accepts touches; taps made earlier would miss.
        waitFor("rate open", () -> board().getPanelStars() != null && board().getPanelStars().isTouchable());
        SlidePanel stars = board().getPanelStars();
        tapIn(stars, stars.secondary);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.android.mastermind", started.getDataString());
        tapIn(stars, stars.primary);
        waitFor("rate closed", () -> board().getPanelStars() == null);
        controller.pause();
        // After this sequence, pausing stores RST as false.
        assertFalse(activity.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).getBoolean("RST", true));
    }
}
