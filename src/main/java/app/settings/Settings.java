/*
 * Plain saved-state record with no logic; launchCount and askToRate have no matching field in
 * GameStatus.
 */
package app.settings;

/**
 * The saved settings, as GameSaver writes them and Mastermind reads them back.
 */
public final class Settings {
    public int codeLength;
    public boolean repeatedColors, initiationMode, autocomplete, zoom, extraColors, sound, flash;
    public int launchCount;
    public boolean askToRate;
    public int symbols;
    public int palette;
    public boolean autoCheck;
}
