/*
 * Turns game state and settings into shared-preferences entries. encodeInts and parseInts convert
 * int arrays to and from text of two-digit fields; that text holds the secret and each board row.
 * saveGame and saveSettings each clear their own preferences file before writing. Both then finish
 * through commitEditor, where the mode field chooses asynchronous apply or synchronous commit. The
 * key names written here are the ones the Mastermind constructor reads back.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import state.GameState;

public final class GameSaver {

    public static int[] parseInts(int length, String data) {
        int pos;
        int[] out = new int[length];
        pos = 0;
        StringBuilder sb = new StringBuilder();
        try {
            // Reads length fields of exactly two characters each, by position; e.g. length 2 and
            // "0312" give 3 and 12. Characters past length*2 are ignored.
            for (int i = 0; i < length; i++) {
                sb.delete(0, sb.length());
                for (int j = 0; j < 2; j++)
                    sb.append(data.charAt(pos++));
                out[i] = Integer.parseInt(sb.toString());
            }
        } catch (NumberFormatException | IndexOutOfBoundsException ex) {
            // Null signals data that is too short or a field that is not a number; the Mastermind
            // constructor treats that as a corrupt save.
            return null;
        }

        return out;
    }

    public static String encodeInts(int[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int value : arr) {
            // Pads single digits to two characters so parseInts can split fields by position; e.g.
            // 3 and 12 become "0312".
            if (value < 10)
                sb.append("0");
            sb.append(value);
        }
        return sb.toString();
    }

    public final AppCompatActivity activity;
    /**
     * 0 selects apply; any other value selects commit. The constructor starts it at 1.
     */
    public int                     mode;

    public GameSaver(AppCompatActivity activity) {
        this.activity = activity;
        mode          = 1;
    }

    public final void commitEditor(SharedPreferences.Editor editor) {
        try {
            // apply writes in the background and returns nothing; commit writes before returning.
            // Any exception from either is dropped.
            if (mode == 0)
                editor.apply();
            else
                editor.commit();
        } catch (Exception ignored) {
        }
    }

    // =========================================================================
    // Sauvegarde de la partie (GameState)
    // =========================================================================

    public final void saveGame(GameState gs) {
        SharedPreferences.Editor e = null;
        try {
            e = activity.getSharedPreferences("partidaMaster", Context.MODE_PRIVATE).edit();
            if (e != null) {
                // Clearing first removes FILTAB rows left behind by an earlier save that had more
                // rows.
                e.clear();
                e.putBoolean("ESCOPN", gs.secretRevealed);
                e.putInt("FJG", gs.row);
                // SZC and FIL let the reader know the secret length and row count before it parses
                // COD and the FILTAB rows.
                e.putInt("SZC", gs.secret.length);
                e.putInt("FIL", gs.board.length);
                e.putString("COD", encodeInts(gs.secret));

                String[] rows = new String[gs.board.length];
                for (int i = 0; i < gs.board.length; i++)
                    rows[i] = encodeInts(gs.board[i]);
                for (int i = 0; i < rows.length; i++)
                    e.putString("FILTAB" + i, rows[i]);
            }
        } catch (Exception ex) {
            // On failure the editor is cleared, and the finally block still passes it to
            // commitEditor.
            if (e != null)
                e.clear();
        } finally {
            if (e != null)
                commitEditor(e);
        }
    }

    // =========================================================================
    // Sauvegarde des settings
    // =========================================================================

    public final void saveSettings(Settings s) {
        SharedPreferences.Editor e = null;
        try {
            e = activity.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).edit();
            // Follows the same clear-then-write pattern as saveGame, applied to the settings file.
            e.clear();
            e.putInt("SZC", s.codeLength);
            e.putBoolean("CLR", s.repeatedColors);
            e.putBoolean("ATC", s.autocomplete);
            e.putBoolean("PSI", s.initiationMode);
            e.putBoolean("ZOM", s.zoom);
            e.putBoolean("CEX", s.extraColors);
            e.putBoolean("SND", s.sound);
            e.putBoolean("FLSH", s.flash);
            e.putInt("NMP", s.launchCount);
            e.putBoolean("RST", s.askToRate);
            e.putInt("TPP", s.symbols);
            e.putInt("COLG", s.palette);
            e.putBoolean("AUTCH", s.autoCheck);
        } catch (Exception ex) {
            if (e != null)
                e.clear();
        } finally {
            if (e != null)
                commitEditor(e);
        }
    }
}
