/*
 * Holds the single game model: settings, the guess board, the hidden secret, per-row marks and
 * feedback, and the best score. The constructor loads saved settings and a saved game from shared
 * preferences and validates them; on failure it falls back to defaults and to a fresh game through
 * reset. getInstance guards that construction. Play runs through setGuess until a row is full,
 * then scoreRow and evaluate for that row. Board, marks and feedback share a maxGuesses() by
 * codeLength shape, so allocateBoards, fillPool and pickSecret follow any change to codeLength, as
 * in reset. saveAll writes everything back through GameSaver.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AdHost;
import app.core.GameStatus;

import state.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Mastermind {

    // =========================================================================
    // Constantes
    // =========================================================================

    public static final int[] colorCodes9 = {1, 3, 2, 4, 5, 6, 9, 10, 8, 7, 14, 15, 16, 17, 18, 19};
    /**
     * Each table is the color pool for one code length, chosen in fillPool: 6 colors for length 4,
     * 8 for 5, 10 for 6, 12 for 7, 14 for 8 and 16 for 9. Each longer table extends the shorter
     * one, and none holds 0, which marks an empty cell.
     */
    public static final int[] colorCodes8 = {1, 3, 2, 4, 5, 6, 9, 10, 8, 7, 14, 15, 16, 17};
    public static final int[] colorCodes7 = {1, 3, 2, 4, 5, 6, 9, 10, 8, 7, 14, 15};
    public static final int[] colorCodes6 = {1, 3, 2, 4, 5, 6, 9, 10, 8, 7};
    public static final int[] colorCodes5 = {1, 3, 2, 4, 5, 6, 9, 10};
    public static final int[] colorCodes4 = {1, 3, 2, 4, 5, 6};
    public final AtomicBoolean cardUp = new AtomicBoolean(false);
    /**
     * These initial values are overwritten by the constructor in both its loaded and its default
     * branch.
     */
    public int codeLength = 5;
    public Boolean repeatedColors = false;
    public Boolean autocomplete = false;
    public Boolean initiationMode = true;
    public Boolean zoom = false;
    public Boolean extraColors = false;
    public Boolean sound = true;
    public Boolean flash = false;
    /**
     * Set once in the constructor. saveAll stores launchCount + 1, so a count loaded as 3 is
     * written as 4 by every save in that run.
     */
    public final int launchCount;
    public boolean askToRate = true;
    public int symbols;
    public int row;
    public int palette = 0;
    public Boolean autoCheck = false;
    /**
     * -1 means no record is stored for the current size and flags.
     */
    public int bestScore;
    /**
     * Guess grid of maxGuesses() rows by codeLength cells; 0 is an empty cell.
     */
    public int[][] board;
    /**
     * Per-cell scoring of each row: 13 for the right color in the right place, 12 for a color
     * present elsewhere in the secret, 0 otherwise.
     */
    public int[][] marks;
    /**
     * Nonzero marks of each row in shuffled order, packed from index 0.
     */
    public int[][] feedback;
    public int[] secret;
    /**
     * -1 while a game is in progress, 0 after a miss on the last row, 1 after a win.
     */
    public int status;
    public boolean secretRevealed = false;
    /**
     * Integer color codes that pickSecret draws from.
     */
    public ArrayList pool;

    // =========================================================================
    // Singleton
    // =========================================================================
    public Mastermind() {
        // Preferences are reached through the activity held by AdHost. A failure inside either try
        // block below leads to defaults.
        Context c = AdHost.getInstance().activity;
        SharedPreferences p = null;
        Settings s = null;
        try {
            p = c.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE);
            // An empty settings file means nothing was saved; s stays null and the defaults below
            // apply.
            if (p != null && !p.getAll().isEmpty()) {
                s = new Settings();
                s.codeLength = p.getInt("SZC", 5);
                s.repeatedColors = p.getBoolean("CLR", false);
                s.initiationMode = p.getBoolean("PSI", true);
                s.autocomplete = p.getBoolean("ATC", true);
                s.zoom = p.getBoolean("ZOM", false);
                s.extraColors = p.getBoolean("CEX", false);
                s.sound = p.getBoolean("SND", true);
                s.flash = p.getBoolean("FLSH", false);
                s.launchCount = p.getInt("NMP", 0);
                s.askToRate = p.getBoolean("RST", true);
                s.symbols = p.getInt("TPP", 0);
                s.palette = p.getInt("COLG", 0);
                s.autoCheck = p.getBoolean("AUTCH", false);
            }
        } catch (Exception e) {
            // A failed read wipes the settings file so the same data is not read again.
            if (p != null) {
                try {
                    SharedPreferences.Editor e1 = p.edit();
                    e1.clear();
                    e1.apply();
                } catch (Exception ignore) {
                }
            }
            s = null;
        }
        if (s != null) {
            codeLength = s.codeLength;
            repeatedColors = s.repeatedColors;
            initiationMode = s.initiationMode;
            // Autocomplete only survives while initiationMode is on. reset applies the same rule.
            autocomplete = (initiationMode ? s.autocomplete : false);
            zoom = s.zoom;
            extraColors = s.extraColors;
            sound = s.sound;
            flash = s.flash;
            launchCount = s.launchCount;
            askToRate = s.askToRate;
            symbols = s.symbols;
            palette = s.palette;
            autoCheck = s.autoCheck;
        } else {
            // Defaults apply when no settings were stored or reading failed. The bestScore set
            // here is replaced by loadRecord at the end of the constructor.
            codeLength = 5;
            repeatedColors = false;
            initiationMode = true;
            autocomplete = true;
            zoom = false;
            extraColors = false;
            sound = true;
            flash = false;
            launchCount = 0;
            askToRate = true;
            symbols = 0;
            bestScore = -1;
            palette = 0;
            autoCheck = false;
        }
        p = null;
        GameState gs = null;
        try {
            p = c.getSharedPreferences("partidaMaster", Context.MODE_PRIVATE);
            // An empty game file means no saved game; gs stays null and reset starts a new one.
            if (p != null && !p.getAll().isEmpty()) {
                gs = new GameState();
                gs.row = p.getInt("FJG", -1);
                gs.secretRevealed = p.getBoolean("ESCOPN", false);
                int sz = p.getInt("SZC", 0);
                int fl = p.getInt("FIL", 0);
                // row may equal the row count but not exceed it; e.g. with 12 rows, 12 is accepted
                // and 13 rejected. A zero size or row count is rejected.
                if (sz == 0 || fl == 0 || gs.row < 0 || gs.row > fl) {
                    throw new Exception();
                }
                String cod = p.getString("COD", "");
                // Each value takes two characters, so a secret of length 5 needs a 10-character
                // string.
                if (cod.equals("") || cod.length() != sz * 2) {
                    throw new Exception();
                }
                gs.secret = GameSaver.parseInts(sz, cod);
                if (gs.secret == null) {
                    throw new Exception();
                }
                for (int i = 0; i < sz; i++) {
                    // 0 marks an empty cell, so a secret containing 0 counts as corrupt.
                    if (gs.secret[i] == 0) {
                        throw new Exception();
                    }
                }
                String[] filtab = new String[fl];
                for (int i = 0; i < fl; i++) {
                    filtab[i] = p.getString("FILTAB" + i, null);
                    if (filtab[i] == null) {
                        throw new Exception();
                    }
                }
                int[][] cells = new int[fl][sz];
                for (int i = 0; i < fl; i++) {
                    // parseInts returns a new array, which replaces each row allocated above.
                    cells[i] = GameSaver.parseInts(sz, filtab[i]);
                    if (cells[i] == null) {
                        throw new Exception();
                    }
                }
                gs.board = cells;
                // Rows before row have been played and must be full; the current and later rows
                // may still hold zeros.
                for (int i = 0; i < fl; i++) {
                    for (int k = 0; k < sz; k++) {
                        if (i < gs.row && gs.board[i][k] == 0) {
                            throw new Exception();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the game file is cleared here, so settings loaded above survive a corrupt game
            // save.
            if (p != null) {
                try {
                    SharedPreferences.Editor e1 = p.edit();
                    e1.clear();
                    e1.apply();
                } catch (Exception ignore) {
                }
            }
            gs = null;
        }
        if (gs != null) {
            try {
                // restore rejects a board whose shape disagrees with the loaded codeLength. That
                // case also falls back to a fresh game.
                restore(gs);
            } catch (Exception e) {
                reset();
            }
        } else {
            reset();
        }
        // Runs last so the record key uses the final codeLength and flags.
        loadRecord();
    }

    public static Mastermind getInstance() {
        // Double-checked locking on the volatile holder field. Reading InstanceHolder runs its
        // static initializer, which tries to build the instance; if that left null, one thread
        // builds it under the class lock.
        if (InstanceHolder.instance == null) {
            synchronized (Mastermind.class) {
                if (InstanceHolder.instance == null) {
                    InstanceHolder.instance = new Mastermind();
                }
            }
        }
        return InstanceHolder.instance;
    }

    // =========================================================================
    // Validation
    // =========================================================================
    public final void restore(GameState gs) throws Exception {
        // The saved shape must match the current settings; e.g. codeLength 5 needs 12 rows of 5
        // cells and a 5-value secret.
        if (gs.board[0].length != gs.secret.length || gs.board.length != maxGuesses() || gs.secret.length != codeLength) {
            throw new Exception();
        }
        board = gs.board;
        secret = gs.secret;
        row = gs.row;
        status = -1;
        secretRevealed = gs.secretRevealed;
        // Marks and feedback are not saved, so every completed row is rescored. allocateBoards
        // must run first because scoreRow writes into those arrays.
        allocateBoards();
        for (int r = 0; r < row; r++) {
            scoreRow(r);
        }
        // The secret comes from the save, so only the pool is refilled and pickSecret is not
        // called.
        fillPool();
    }

    public final boolean isInBounds(int r, int i) {
        return i < codeLength && r < maxGuesses();
    }

    public final void setAutoCheck(boolean value) {
        // Writes only when the value differs, under a lock on the Boolean currently held.
        if (this.autoCheck != value) {
            synchronized (autoCheck) {
                this.autoCheck = value;
            }
        }
    }

    public final void setFlash(boolean value) {
        if (this.flash != value) {
            synchronized (flash) {
                this.flash = value;
            }
        }
    }

    public final void setSound(boolean value) {
        if (this.sound != value) {
            synchronized (sound) {
                this.sound = value;
            }
        }
    }

    public final void setZoom(boolean value) {
        if (this.zoom != value) {
            synchronized (zoom) {
                this.zoom = value;
            }
        }
    }

    public final boolean isRowFilled() {
        // Checks the current row only, so row must be below maxGuesses().
        for (int i = 0; i < codeLength; i++) {
            if (board[row][i] == 0)
                return false;
        }
        return true;
    }

    // =========================================================================
    // Secreto
    // =========================================================================

    public final void pickSecret() {
        // Needs pool filled by fillPool first. Without repeatedColors, every table in fillPool has
        // more colors than its code length, so an unused color always remains.
        int poolSize = pool.size();
        secret = new int[codeLength];
        // flag starts as repeatedColors, so with repeats allowed each do-while exits after a
        // single draw.
        boolean flag = repeatedColors;
        for (int i = 0; i < codeLength; i++) {
            int idx;
            do {
                idx = (int) Math.floor(Math.random() * (0 - poolSize) + poolSize);
                // Without repeatedColors, the draw repeats until the color is not already in the
                // secret. Unfilled slots are 0, which is never a pool value, so they never block a
                // draw.
                if (!repeatedColors) {
                    int val = (int) pool.get(idx);

                    flag = true;
                    for (int j = 0; j < codeLength; j++) {
                        if (val == secret[j]) {
                            flag = false;
                            break;
                        }
                    }
                }
            } while (!flag);
            secret[i] = (int) pool.get(idx);
        }
    }

    // =========================================================================
    // Scoring
    // =========================================================================

    public final void scoreRow(int r) {
        int i;
        // Works on a copy so matched secret pegs can be zeroed without changing secret.
        int[] sc = new int[secret.length];
        for (i = 0; i < sc.length; i++) {
            sc[i] = secret[i];
        }
        synchronized (marks) {
            // The first pass marks exact matches and consumes those pegs. The second gives 12 to
            // each remaining cell whose color matches an unconsumed peg, consuming it so one peg
            // counts once. Example: secret 1,2,3,4 and guess 1,3,5,2 give marks 13,12,0,12. It
            // relies on marks[r] starting at zero, as allocateBoards leaves it.
            for (i = 0; i < codeLength; i++) {
                if (board[r][i] == sc[i]) {
                    marks[r][i] = 13;
                    sc[i] = 0;
                }
            }
            for (i = 0; i < codeLength; i++) {
                if (marks[r][i] != 0) continue;
                for (int c = 0; c < codeLength; c++) {
                    if (board[r][i] != sc[c]) continue;
                    marks[r][i] = 12;
                    sc[c] = 0;
                    break;
                }
            }
        }
        // Feedback is built from the finished marks, so it must follow both passes.
        shuffleFeedback(r);
    }

    // =========================================================================
    // Feedback
    // =========================================================================

    public final void shuffleFeedback(int r) {
        synchronized (feedback) {
            // Shuffling hides which position earned which mark. Zeros are then dropped and the
            // rest packed to the front; e.g. marks 13,12,0,12 may become feedback 12,13,12,0.
            // Cells past the packed count keep their earlier value, which is 0 after
            // allocateBoards.
            ArrayList shuffled = new ArrayList(codeLength);
            for (int i = 0; i < codeLength; i++) {
                shuffled.add(i, marks[r][i]);
            }
            Collections.shuffle(shuffled);
            int i = 0;
            for (int s = 0; s < codeLength; s++) {
                int val = (int) shuffled.get(s);
                if (val != 0) {
                    feedback[r][i++] = val;
                }
            }
        }
    }

    // =========================================================================
    // Max guesses
    // =========================================================================

    public final int maxGuesses() {
        // Rows allowed per code length; 5 and any unlisted length get 12.
        switch (codeLength) {
            case 4:
                return 10;
            case 6:
                return 15;
            case 7:
                return 18;
            case 8:
                return 22;
            case 9:
                return 27;
            default:
                return 12;
        }
    }

    // =========================================================================
    // Reset
    // =========================================================================

    public final void reset() {
        synchronized (this) {
            board = new int[maxGuesses()][codeLength];
            for (int i = 0; i < maxGuesses(); i++) {
                for (int k = 0; k < codeLength; k++) {
                    board[i][k] = 0;
                }
            }
            allocateBoards();
            row = 0;
            status = -1;
            secretRevealed = false;
            cardUp.set(false);
            if (!initiationMode) {
                autocomplete = false;
            }
            // fillPool must precede pickSecret, which draws from the pool.
            fillPool();
            pickSecret();
        }
    }

    public final void fillPool() {
        // The existing list is emptied in place under its own lock; the first call creates it.
        if (pool != null) {
            synchronized (pool) {
                pool.clear();
            }
        } else {
            pool = new ArrayList();
        }
        int[] colorCodes;
        switch (codeLength) {
            // default covers length 5 and any unlisted length, matching maxGuesses.
            default:
                colorCodes = colorCodes5;
                break;
            case 4:
                colorCodes = colorCodes4;
                break;
            case 6:
                colorCodes = colorCodes6;
                break;
            case 7:
                colorCodes = colorCodes7;
                break;
            case 8:
                colorCodes = colorCodes8;
                break;
            case 9:
                colorCodes = colorCodes9;
                break;
        }
        for (int i = 0; i < colorCodes.length; i++) {
            pool.add(colorCodes[i]);
        }
        pool.trimToSize();
        // Extra colors add code 11, which no table holds; e.g. length 5 then draws from 9 colors.
        if (extraColors) {
            pool.add(11);
        }
    }

    // =========================================================================
    // Tableros
    // =========================================================================

    public final void allocateBoards() {
        // Sized from the current codeLength like the board, so it must run after any change to
        // codeLength.
        marks = new int[maxGuesses()][codeLength];
        feedback = new int[maxGuesses()][codeLength];
        for (int i = 0; i < maxGuesses(); i++) {
            for (int k = 0; k < codeLength; k++) {
                marks[i][k] = 0;
                feedback[i][k] = 0;
            }
        }
    }

    // =========================================================================
    // Juego
    // =========================================================================

    public final boolean isEmptyCell(int r, int i) {
        // The bounds check comes first so board is indexed only when both indexes are below their
        // limits.
        return isInBounds(r, i) && board[r][i] == 0;
    }

    public final boolean setGuess(int row, int i, int val) {
        synchronized (board) {
            // Rejects a move on any row but the current one, after the game has ended, or on an
            // occupied cell. It returns true only when this placement fills the row, e.g. the
            // fifth cell of a length-5 row.
            if (row != this.row || status != -1 || !isEmptyCell(row, i)) {
                return false;
            }
            board[row][i] = val;
            return isRowFilled();
        }
    }

    public final void evaluate() {
        int i;
        // Reads marks, so scoreRow(row) must come first. Any cell not marked 13 ends the check:
        // play continues unless this was the last row, which is a loss; with 12 rows, a miss on
        // row 11 sets status 0.
        for (i = 0; i < codeLength; i++) {
            if (marks[row][i] == 13) continue;
            status = row < maxGuesses() - 1 ? -1 : 0;
            return;
        }
        status = 1;
        // A record is kept only when the secret was not revealed. The score is the zero-based
        // winning row, so fewer guesses give a lower score.
        if (!secretRevealed) {
            SharedPreferences prefs = AdHost.getInstance().activity.getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE);
            RecordKey key = new RecordKey();
            key.size = codeLength;
            key.initiationMode = initiationMode;
            key.repeatedColors = repeatedColors;
            key.allowExtra = extraColors;
            key.score = this.row;
            if (this.row != -1 && key != null) {
                int prev;
                try {
                    prev = prefs.getInt(RecordStore.keyFor(key), -1);
                } catch (Exception e) {
                    SharedPreferences.Editor e1 = prefs.edit();
                    if (e1 != null) {
                        try {
                            e1.remove(RecordStore.keyFor(key));
                            e1.apply();
                        } catch (Exception ignore) {
                        }
                    }
                    prev = -1;
                }
                // Saves when nothing is stored or the new row index is lower; e.g. a win on row 3
                // replaces a record of 5.
                boolean shouldSave = prev == -1 || key.score < prev;
                if (shouldSave) {
                    SharedPreferences.Editor e1 = prefs.edit();
                    try {
                        e1.putInt(RecordStore.keyFor(key), key.score);
                    } catch (Exception ignore) {
                        if (e1 != null) e1.clear();
                    } finally {
                        if (e1 != null)
                            try {
                            	e1.apply();
                            } catch (Exception ignore) {
                            }
                    }
                }
                if (shouldSave) {
                	// bestScore changes only when a new record is written.
                	bestScore = this.row;
                }
            }
        }
    }

    public final boolean isFinished() {
        return status != -1;
    }

    /**
     * bestScore becomes the stored record for the current size and flags, or -1 when there is
     * none.
     */
    public final void loadRecord() {
        RecordStore store = new RecordStore(AdHost.getInstance().activity);
        RecordKey key = new RecordKey();
        key.size = codeLength;
        key.initiationMode = initiationMode;
        key.repeatedColors = repeatedColors;
        key.allowExtra = extraColors;
        bestScore = store.bestFor(key);
    }

    public final void applySettings(GameStatus gameStatus) {
        synchronized (this) {
            // Settings are only taken when confirmed and the length is 4 to 9. launchCount,
            // askToRate and palette are not changed here.
            if (gameStatus != null && gameStatus.valid && (gameStatus.codeLength == 4 || gameStatus.codeLength == 5 || gameStatus.codeLength == 6 || gameStatus.codeLength == 7 || gameStatus.codeLength == 8 || gameStatus.codeLength == 9)) {
                codeLength = gameStatus.codeLength;
                repeatedColors = gameStatus.repeatedColors;
                autocomplete = gameStatus.autocomplete;
                initiationMode = gameStatus.initiationMode;
                zoom = gameStatus.zoom;
                extraColors = gameStatus.extraColors;
                sound = gameStatus.sound;
                flash = gameStatus.flash;
                symbols = gameStatus.symbols;
                autoCheck = gameStatus.autoCheck;
                // The record is reloaded for the new size and flags.
                loadRecord();
            }
        }
        // reset runs even when the settings are rejected, so every call starts a new game.
        reset();
    }

    public final void saveAll(int commit) {
        AppCompatActivity activity = AdHost.getInstance().activity;
        GameSaver saver = new GameSaver(activity);
        Settings s = new Settings();
        s.codeLength = codeLength;
        s.repeatedColors = repeatedColors;
        s.autocomplete = autocomplete;
        s.initiationMode = initiationMode;
        s.zoom = zoom;
        s.extraColors = extraColors;
        s.sound = sound;
        s.flash = flash;
        s.askToRate = askToRate;
        // launchCount is fixed for the instance, so each save writes the loaded count plus one.
        s.launchCount = launchCount + 1;
        s.symbols = symbols;
        s.palette = palette;
        s.autoCheck = autoCheck;
        // commit 0 selects apply, which writes in the background; any other value writes
        // synchronously with commit.
        if (commit == 0) {
            saver.mode = 0;
            saver.saveSettings(s);
        } else {
            saver.mode = 1;
            saver.saveSettings(s);
        }
        // Only an unfinished game is saved. The live arrays are handed to GameState as they are.
        if (!isFinished()) {
            GameState gs = new GameState();
            gs.secret = secret;
            gs.row = row;
            gs.board = board;
            gs.secretRevealed = secretRevealed;
            if (commit == 0) {
                saver.mode = 0;
                saver.saveGame(gs);
            } else {
                saver.mode = 1;
                saver.saveGame(gs);
            }
        } else {
            try {
                // A finished game clears the saved game, so the next start finds an empty file and
                // reset makes a new game.
                SharedPreferences.Editor editor = activity.getSharedPreferences("partidaMaster", Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
            } catch (Exception ignored) {
            }
        }
    }
}
