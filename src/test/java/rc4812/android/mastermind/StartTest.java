package rc4812.android.mastermind;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.AdHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h540dp-xhdpi")
public class StartTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdHost host = a.game;
        assertNotNull(host.boardView);
        assertEquals(12, host.boardView.getPanelTablero().cells.length);
    }
}
