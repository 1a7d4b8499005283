/*
 * Turns on the zoom panel through stored settings and checks that it takes the place of the
 * current row. The panel hides that row, takes the pegs, carries the OK marker and follows the row
 * after a check. It stays inside the template when dragged and goes away when Zoom is turned off.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

import game.MovingPiece;
import widget.Piece;

/** The zoom panel shows the current row large, takes pegs and moves up and down. */
public class ZoomTest extends AppTest {
    @Test
    public void zoomPanelFillsTheRow() {
        app().getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).edit().putInt("SZC", 5).putBoolean("ZOM", true).commit();
        start();
        MovingPiece zoom = board().getPanelZoom();
        assertNotNull(zoom);
        assertFalse("the row itself is hidden", board().getPanelTablero().cells[0].isVisible());
        // The panel's bottom edge is at or above row 0.
        assertTrue(zoom.getY() + zoom.getHeight() <= board().getPanelTablero().cells[0].getY());
        for (int i = 0; i < 5; i++) {
            tap(palette(i));
            // Each colour is tapped in the palette, then dropped on the matching zoom cell, which
            // fills the row.
            tap(zoom.cellView.pegSet.pieces[i]);
        }
        assertTrue(game().isRowFilled());
        assertSame("the OK marker sits on the zoom panel", board().getPanelOK(), zoom.overlay);
        tap(zoom.overlay.hintImage);
        assertEquals(1, game().row);
        assertEquals(1, zoom.cellView.pegSet.index);
        // The panel moves after the check, so the test waits until its bottom plus the template
        // margin reaches row 1, within 1 px.
        waitFor("the zoom panel above row 2", () -> Math.abs(zoom.getY() + zoom.getHeight()
                + board().getPlantilla().margin - board().getPanelTablero().cells[1].getY()) < 1);
        float y = zoom.getY();
        // Starting 2 px inside its top edge, a 150 px drag up must move the panel more than 100
        // px.
        drag(zoom.getX() + 2, y + 2, zoom.getX() + 2, y - 150);
        assertTrue("dragging its edge moves it up", zoom.getY() < y - 100);
        // A drag far above the screen is clamped at y 0.
        drag(zoom.getX() + 2, zoom.getY() + 2, zoom.getX() + 2, -500);
        assertTrue("never out of the template", zoom.getY() >= 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1080, Bitmap.Config.ARGB_8888));
        zoom.render(canvas);
        for (int i = 0; i < 5; i++) {
            Piece cell = zoom.cellView.pegSet.pieces[i];
            // The first five circles drawn are the empty holes, in cell order. Each must be in the
            // theme colour and centred on its cell.
            ShadowCanvas.CirclePaintHistoryEvent hole = shadowOf(canvas).getDrawnCircle(i);
            assertEquals("an empty cell shows the board, not what lies beneath", host.theme.getCurrentColor(), hole.paint.getColor());
            assertEquals(cell.getY() + cell.getHeight() / 2, hole.centerY, 1);
        }
        openSettings();
        // Changing the palette must keep both the cached curve bitmap and the peg bitmap for the
        // placed colour.
        tap(find(board().getPanelSettings(), 84));
        openSettings();
        assertNotNull("a new palette keeps the zoom panel drawn", host.renderer.cacheSwap.curveBitmap);
        assertNotNull(host.renderer.getTertiaryBitmap(game().board[0][0]));
        openSettings();
        // This option turns Zoom off, so the panel is removed and row 1 is shown again.
        tap(find(board().getPanelSettings(), 79));
        openSettings();
        assertNull("Zoom off takes the panel away", board().getPanelZoom());
        assertTrue(board().getPanelTablero().cells[1].isVisible());
    }
}
