package rc4812.android.mastermind;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import app.ui.panel.CodePanel;

/** Job 1: the start builds the whole board for the saved settings. */
public class BoardTest extends AppTest {
    @Test
    public void startShowsTheBoard() {
        start();
        assertEquals(12, board().getPanelTablero().cells.length);
        assertEquals(5, board().getPanelTablero().cells[0].pegSet.pieces.length);
        assertEquals(game().pool.size(), board().getPanelPegs().pegShapes.length);
        assertEquals(12, board().getPanelNumeros().children.length);
        assertEquals(12, board().getPanelRecords().groupPegs.length);
        assertEquals(12, board().getPanelPistas().rowPegs.length);
        CodePanel code = board().getPanelCodigo();
        assertEquals(90, code.topButton.getId());
        assertEquals(40, code.leftButton.getPanelId());
        assertEquals(22, cell(0, 0).getPanelId());
        assertEquals(50, palette(0).getPanelId());
        pass(100);
        assertNotNull("the board view drew a frame",
                ((BitmapSurfaceViewShadow) Shadow.extract(board())).getBitmapHolder().getLastPosted());
    }
}
