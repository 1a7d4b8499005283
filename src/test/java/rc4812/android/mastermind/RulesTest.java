/*
 * Calls the game model directly to check scoring, the record store, the save format and how
 * settings apply. Tests set secret, board and row by hand, then call scoreRow and evaluate in that
 * order. The saved helper writes a game into partidaMaster before start, so the activity either
 * restores it or drops it.
 */
package rc4812.android.mastermind;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import app.core.GameStatus;
import app.input.SettingsTouchHandler;
import app.settings.GameSaver;
import app.settings.Mastermind;
import app.settings.RecordKey;
import app.settings.RecordStore;

/** The game rules: scoring, records, restoring a saved game, saving, settings. */
public class RulesTest extends AppTest {
    private SharedPreferences records() {
        return activity.getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE);
    }

    @Test
    public void exactHitsAreScoredBeforeColours() {
        start();
        Mastermind m = game();
        m.secret = new int[]{1, 2, 2, 3, 4};
        m.board[0] = new int[]{2, 2, 1, 1, 5};
        m.scoreRow(0);
        // Secret 1,2,2,3,4 against guess 2,2,1,1,5: position 1 is the exact hit and gets 13. The
        // guess's 2 at position 0 matches the secret's other 2, and its 1 at position 2 matches
        // the secret's 1, so each gets 12. The second 1 finds no unused 1 and the 5 is absent, so
        // both stay 0.
        assertArrayEquals(new int[]{12, 13, 12, 0, 0}, m.marks[0]);
        int[] packed = m.feedback[0].clone();
        // feedback holds the same marks, but in any order among the first three, so only those are
        // sorted before comparing.
        java.util.Arrays.sort(packed, 0, 3);
        assertArrayEquals(new int[]{12, 12, 13, 0, 0}, packed);
    }

    @Test
    public void recordsKeepTheBestRow() {
        start();
        Mastermind m = game();
        String key = "C5MICLNRCNEX";
        // A string stored under the record key must not break reading it as an int.
        records().edit().putString(key, "not a number").commit();
        m.row = 3;
        m.board[3] = m.secret.clone();
        m.scoreRow(3);
        m.evaluate();
        // Solving on row index 3 wins, and the record stores that row index.
        assertEquals(1, m.status);
        assertEquals("a wrong stored type counts as no record", 3, records().getInt(key, -1));
        m.row = 5;
        m.board[5] = m.secret.clone();
        m.scoreRow(5);
        m.evaluate();
        assertEquals("a worse row keeps the record", 3, records().getInt(key, -1));
        m.row = 1;
        m.board[1] = m.secret.clone();
        // With the secret revealed, a solve on row 1 does not count as a record.
        m.secretRevealed = true;
        m.scoreRow(1);
        m.evaluate();
        assertEquals("a revealed game sets none", 3, records().getInt(key, -1));
        m.secretRevealed = false;
        // The same solved row, evaluated again and now unrevealed, lowers the record to 1, and
        // bestScore follows.
        m.evaluate();
        assertEquals(1, records().getInt(key, -1));
        assertEquals(1, m.bestScore);
        m.row = 11;
        m.board[11] = new int[]{9, 9, 9, 9, 9};
        m.marks[11] = new int[5];
        m.scoreRow(11);
        m.evaluate();
        // A wrong guess on row index 11, the last row, loses.
        assertEquals("not solved on the last row: lost", 0, m.status);
    }

    @Test
    public void keysAndEncoding() {
        RecordKey key = new RecordKey();
        key.size = 4;
        key.initiationMode = true;
        key.repeatedColors = true;
        assertEquals("C4MICLRCNEX", RecordStore.keyFor(key));
        key.size = 10;
        // A code length of 10 gives no record key.
        assertNull(RecordStore.keyFor(key));
        assertEquals("0312", GameSaver.encodeInts(new int[]{3, 12}));
        // Each value takes two decimal digits, so 3 and 12 become "03" and "12".
        assertArrayEquals(new int[]{3, 12}, GameSaver.parseInts(2, "0312"));
        assertNull(GameSaver.parseInts(2, "03x2"));
        // Three values need six digits, so four digits are refused, as is any non-digit.
        assertNull(GameSaver.parseInts(3, "0312"));
    }

    private void saved(int size, String code, int row) {
        SharedPreferences.Editor e = app().getSharedPreferences("partidaMaster", Context.MODE_PRIVATE).edit();
        e.putInt("SZC", size).putInt("FIL", 12).putInt("FJG", row).putString("COD", code);
        // Rows before the given row hold pegs 1 up to size, and the rest are empty, at two digits
        // per peg. Size 4 gives "01020304".
        for (int i = 0; i < 12; i++) e.putString("FILTAB" + i, i < row ? "0102030405".substring(0, 2 * size) : "0000000000".substring(0, 2 * size));
        e.commit();
    }

    @Test
    public void aGoodSavedGameIsRestored() {
        saved(5, "0503020401", 2);
        start();
        assertArrayEquals(new int[]{5, 3, 2, 4, 1}, game().secret);
        assertEquals(2, game().row);
        // Marks are not saved, so they are rebuilt from the board. Guess 1,2,3,4,5 against
        // 5,3,2,4,1 has an exact 4 at position 3, which gets 13, and every other colour is
        // present, so each gets 12.
        assertArrayEquals(new int[]{12, 12, 12, 13, 12}, game().marks[0]);
    }

    @Test
    public void aCorruptSavedGameIsDropped() {
        // A four-peg code for a five-peg game is refused, and a new game starts.
        saved(5, "05030204", 2);
        start();
        assertEquals(0, game().row);
        assertEquals(5, game().secret.length);
    }

    @Test
    public void aSavedGameOfAnotherSizeIsDropped() {
        // The saved size 4 differs from the game's 5, so the save is dropped even though its code
        // fits its own size.
        saved(4, "05030204", 1);
        start();
        assertEquals(0, game().row);
        assertEquals(5, game().secret.length);
    }

    @Test
    public void settingsApplyOnlyWhenValidAndSyncInPlace() {
        start();
        Mastermind m = game();
        GameStatus status = new GameStatus();
        status.codeLength = 3;
        status.valid = true;
        m.applySettings(status);
        // A valid status with length 3 is still rejected.
        assertEquals("length 3 is refused", 5, m.codeLength);
        status.codeLength = 6;
        status.valid = false;
        // An invalid status is ignored, whatever it holds.
        m.applySettings(status);
        assertEquals(5, m.codeLength);
        put(1, 0);
        status.codeLength = 5;
        status.initiationMode = true;
        status.sound = false;
        status.flash = true;
        status.valid = true;
        // Sound and flash change in place, and the placed peg stays.
        new SettingsTouchHandler().syncSettings(status);
        assertFalse(m.sound);
        assertTrue(m.flash);
        assertEquals("changed in place, the game goes on", m.pool.get(1), m.board[0][0]);
        status.initiationMode = false;
        // Switching the mode clears the board.
        new SettingsTouchHandler().syncSettings(status);
        assertFalse(m.initiationMode);
        assertEquals("a new mode starts a new game", 0, m.board[0][0]);
    }
}
