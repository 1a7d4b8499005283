/*
 * Starts the app and checks that it comes up complete. One test reads resources by the numeric ids
 * the app's code uses and loads a bundled font. The other counts the board's rows, pegs and
 * panels, checks the ids and panel ids that the pegs' drawing depends on, and checks that a frame
 * reached the surface.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import app.ui.panel.CodePanel;

/** The start builds the whole board for the saved settings, from the app's resources. */
public class BoardTest extends AppTest {
    @Test
    public void resourcesResolveByTheCodesIds() throws Exception {
        start();
        android.content.res.Resources res = activity.getResources();
        // The numeric ids are checked exactly as the code uses them, so they must match the
        // resources generated for this build.
        assertEquals("rc4812.android.mastermind:style/AppTheme", res.getResourceName(2131886829));
        assertEquals("Initiation Mode", activity.getString(2131820717));
        assertEquals(2, res.getStringArray(2130903040).length);
        assertNotNull(android.graphics.BitmapFactory.decodeResource(res, 2131230855));
        try (java.io.InputStream in = res.openRawResource(2131755014)) {
            assertTrue(in.read() >= 0);
        }
        assertNotNull(host.loadFont("Royalacid_o.ttf", false));
    }

    @Test
    public void startShowsTheBoard() {
        start();
        assertEquals(12, board().getPanelTablero().cells.length);
        assertEquals(5, board().getPanelTablero().cells[0].pegSet.pieces.length);
        // The palette has one peg shape per colour in the game's pool.
        assertEquals(game().pool.size(), board().getPanelPegs().pegShapes.length);
        assertEquals(12, board().getPanelNumeros().children.length);
        assertEquals(12, board().getPanelRecords().groupPegs.length);
        assertEquals(12, board().getPanelPistas().rowPegs.length);
        CodePanel code = board().getPanelCodigo();
        assertEquals(90, code.topButton.getId());
        // Panel ids here are the values Piece.draw switches on: cells report 22 and palette pegs
        // 50, both through their group.
        assertEquals(40, code.leftButton.getPanelId());
        assertEquals(22, cell(0, 0).getPanelId());
        assertEquals(50, palette(0).getPanelId());
        pass(100);
        // The extra pass gives the render thread time to post at least one frame.
        assertNotNull("the board view drew a frame",
                ((BitmapSurfaceViewShadow) Shadow.extract(board())).getBitmapHolder().getLastPosted());
    }
}
