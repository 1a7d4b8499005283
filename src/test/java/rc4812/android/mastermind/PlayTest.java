/*
 * Places pegs through real touch events on the board and checks how the current row and earlier
 * rows react. put taps a palette colour and then a cell of the current row, and drag moves from
 * one node to another. Tapping the OK marker's hint image scores the row and moves play to the
 * next row.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import org.junit.Test;

import app.settings.Mastermind;

/** Placing pegs by tap and drag, copy, swap, clear, and checking a row. */
public class PlayTest extends AppTest {
    @Test
    public void placeAndCheckRows() {
        start();
        Mastermind m = game();
        // A fixed secret keeps the check repeatable.
        m.secret = new int[]{1, 2, 3, 4, 5};
        put(0, 0);
        assertEquals(m.pool.get(0), m.board[0][0]);
        drag(palette(1), cell(0, 1));
        assertEquals(m.pool.get(1), m.board[0][1]);
        drag(palette(2), cell(1, 2));
        // Row 1 is not the current row yet, so the drop is ignored and the cell stays 0.
        assertEquals("only the current row takes pegs", 0, m.board[1][2]);
        drag(cell(0, 0), cell(0, 4));
        assertEquals("a drag within the row moves the peg", m.pool.get(0), m.board[0][4]);
        assertEquals(0, m.board[0][0]);
        // Cell (3, 3) lies outside row 0, so the peg is removed rather than moved.
        drag(cell(0, 4), cell(3, 3));
        assertEquals("a drag out of the row clears it", 0, m.board[0][4]);
        assertNull(board().getPanelOK());
        // Fills cells 0, 2, 3 and 4. Cell 1 already holds colour 1, so the row is then full.
        put(3, 0);
        put(4, 2);
        put(5, 3);
        put(6, 4);
        assertTrue(m.isRowFilled());
        assertTrue("the OK marker shows on a full row", board().getPanelOK().isVisible());
        assertEquals("at the row's height", board().getPanelTablero().cells[0].parent.getY(), board().getPanelOK().getY(), 0.5f);
        int[] row0 = m.board[0].clone();
        tap(board().getPanelOK().hintImage);
        pass(100);
        assertEquals(1, m.row);
        // Checking leaves the guessed row unchanged and shows its clue pegs.
        assertArrayEquals(row0, m.board[0]);
        assertTrue(board().getPanelPistas().rowPegs[0].isVisible());
        // Initiation mode: the clue of each position sits at that position.
        m.scoreRow(0);
        // A drag from a checked row copies, so the source keeps its peg.
        drag(cell(0, 1), cell(1, 1));
        assertEquals("a peg of an earlier row is copied", m.board[0][1], m.board[1][1]);
        assertNotEquals(0, m.board[0][1]);
    }

    @Test
    public void longPressSelectsThePeg() {
        start();
        put(2, 0);
        // Holding the finger for 1000 ms before lifting is a long press, which selects the peg
        // without moving it.
        touch(android.view.MotionEvent.ACTION_DOWN, cell(0, 0).getX() + 5, cell(0, 0).getY() + 5);
        pass(1000);
        touch(android.view.MotionEvent.ACTION_UP, cell(0, 0).getX() + 5, cell(0, 0).getY() + 5);
        assertSame(cell(0, 0), host.selectedPiece.get());
        // With a peg selected, tapping another cell of the row copies its colour there.
        tap(cell(0, 3));
        assertEquals(game().board[0][0], game().board[0][3]);
    }
}
