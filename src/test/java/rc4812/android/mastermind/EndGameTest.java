/*
 * Plays games to their end through taps. The secret is set directly and guesses are made with the
 * palette. A win is checked for its record, both in the game and in preferences, a new game for
 * keeping that record, and dragging the record marker away for removing it. A loss is checked for
 * showing the secret card; a secret revealed in a new game lets a later correct guess win without
 * setting a record.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;

import app.settings.Mastermind;
import app.ui.panel.CodePanel;
import widget.Piece;

/** The end of a game, the record and its marker, the reveal and a new game. */
public class EndGameTest extends AppTest {
    /**
     * The preference key under which the record in recordsMastermind is checked.
     */
    private static final String KEY = "C5MICLNRCNEX";

    @Test
    public void winSavesTheRecordAndNewGameStarts() {
        start();
        Mastermind m = game();
        // Set after start and again after each new game, because the test needs a known secret.
        m.secret = new int[]{1, 3, 2, 4, 5};
        guess(3, 1, 2, 4, 5);
        assertEquals(-1, m.status);
        guess(1, 3, 2, 4, 5);
        // Status -1 means still playing and 1 means won; the win in row 1 makes bestScore and the
        // stored record 1.
        assertEquals(1, m.status);
        CodePanel code = board().getPanelCodigo();
        waitFor("the card slid up", code.slider.finished::get);
        assertTrue(code.innerPanel.isVisible());
        assertTrue(code.bottomButton.isVisible());
        assertEquals(1, m.bestScore);
        assertEquals(1, activity.getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE).getInt(KEY, -1));
        tap(code.bottomButton);
        pass(300);
        assertEquals(0, m.row);
        assertEquals(-1, m.status);
        assertEquals(0, m.board[0][0] + m.board[1][0]);
        assertFalse(code.innerPanel.isVisible());
        assertFalse(code.slider.finished.get());
        assertEquals("the record survives the new game", 1, m.bestScore);
        // At the start of a game the marker can be dragged away: the record goes.
        Piece marker = board().getPanelRecords().groupPegs[1].pegSet.pieces[0];
        drag(marker, cell(6, 2));
        assertEquals(-1, m.bestScore);
        assertFalse(activity.getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE).contains(KEY));
    }

    @Test
    public void lostGameShowsTheSecretAndRevealSetsNoRecord() {
        start();
        Mastermind m = game();
        m.secret = new int[]{1, 3, 2, 4, 5};
        // Twelve wrong guesses fill every row; status becomes 0 and row stays at the last index,
        // 11.
        for (int r = 0; r < 12; r++) guess(6, 6, 6, 6, 6);
        assertEquals(0, m.status);
        assertEquals(11, m.row);
        waitFor("the card slid up", board().getPanelCodigo().slider.finished::get);
        assertTrue(board().getPanelCodigo().innerPanel.isVisible());
        assertEquals(-1, m.bestScore);
        tap(board().getPanelCodigo().bottomButton);
        assertEquals(0, m.row);
        m.secret = new int[]{1, 3, 2, 4, 5};
        tap(board().getPanelCodigo().leftButton);
        pass(300);
        assertTrue(m.secretRevealed);
        assertTrue(board().getPanelCodigo().innerPanel.isVisible());
        tap(board().getPanelCodigo().rightButton);
        waitFor("the card back down", () -> !board().getPanelCodigo().slider.animating.get());
        assertFalse(board().getPanelCodigo().slider.finished.get());
        // With the card down and covering the new-game button, this tap does not start a new game,
        // so secretRevealed stays true.
        tap(board().getPanelCodigo().bottomButton);
        assertTrue("the card covers the new-game button", m.secretRevealed);
        guess(1, 3, 2, 4, 5);
        assertEquals(1, m.status);
        assertEquals("a revealed game sets no record", -1, m.bestScore);
    }
}
