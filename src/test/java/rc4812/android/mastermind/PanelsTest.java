package rc4812.android.mastermind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.menu.GameMenuPanel;
import app.ui.board.BoardPanel;
import app.ui.slide.SlidePanel;
import view.ViewNode;

/** Jobs 9, 10 and 11: the help, games and rate panels over the settings panel. */
public class PanelsTest extends AppTest {
    /** Taps a button that its panel draws in its own coordinates. */
    private void tapIn(ViewNode panel, ViewNode button) {
        tap(panel.getX() + button.getX() + button.getWidth() / 2, panel.getY() + button.getY() + button.getHeight() / 2);
    }

    @Test
    public void helpScrollsAndCloses() {
        start();
        openSettings();
        tap(find(board().getPanelSettings(), 93));
        pass(400);
        BoardPanel help = board().getPanelAyuda();
        assertTrue(help.finished.get());
        assertNotNull(help.sprite.bitmap);
        // Legacy graphics measure no text, so the text is made taller than its window here.
        help.sprite.originY = help.getViewHeight() * 2;
        float x = help.getX() + help.getWidth() / 2;
        drag(x, help.getY() + 600, x, help.getY() + 200);
        assertTrue("dragged up, the text scrolls", help.scrollY < 0);
        tapIn(help, help.upButton);
        pass(400);
        assertNull(board().getPanelAyuda());
        assertTrue(board().getPanelSettings().isEnabled());
    }

    @Test
    public void gameTilesOpenTheStoreOrSayOffline() {
        ScriptRunner.browser();
        start();
        openSettings();
        tap(find(board().getPanelSettings(), 94));
        pass(500);
        GameMenuPanel games = board().getPanelGames();
        assertTrue(games.isOpen.get());
        assertEquals(9, games.items.size());
        tapIn(games, games.items.get(2));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.android.minesweeper", started.getDataString());
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        tapIn(games, games.items.get(0));
        pass(200);
        assertEquals("Could not connect to Google Play.", ShadowToast.getTextOfLatestToast());
        tapIn(games, games.backButton);
        pass(500);
        assertNull(board().getPanelGames());
    }

    @Test
    public void rateOpensThisGamePageOnce() {
        ScriptRunner.browser();
        activity().getSharedPreferences("settingsMaster", 0).edit().putInt("SZC", 5).putInt("NMP", 3).commit();
        start();
        openSettings();
        assertNotNull("every third launch shows the rate button", find(board().getPanelSettings(), 95));
        tap(find(board().getPanelSettings(), 95));
        pass(400);
        SlidePanel stars = board().getPanelStars();
        tapIn(stars, stars.secondary);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.android.mastermind", started.getDataString());
        tapIn(stars, stars.primary);
        pass(400);
        assertNull(board().getPanelStars());
        controller.pause();
        assertFalse(activity.getSharedPreferences("settingsMaster", 0).getBoolean("RST", true));
    }
}
