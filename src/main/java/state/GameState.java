package state;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import consent.ConsentSettings;

/**
 * A saved game (row, hint shown, secret, board), and the builder of the consent debug settings
 * (test device ids and debug geography).
 */
public final class GameState {
    public int row;
    public boolean showHint;
    public int[] secret;
    public int[][] board;

    public Context context;
    public List<String> entries;
    public int mode;

    public GameState() {
    }

    public GameState(Context context) {
        this.context = context;
        this.entries = new ArrayList<>();
    }

    public ConsentSettings build() {
        return new ConsentSettings(entries, mode);
    }
}
