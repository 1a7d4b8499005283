package app.settings;

/**
 * The saved settings, as GameSaver writes them and Mastermind reads them back.
 */
public final class Settings {
    public int codeLength;
    public boolean clearOnRepeat, psi, autoCheck, zoom, extraColors, sound, flash;
    public int numberMode;
    public boolean restartOnWin;
    public int timePerPlay;
    public int colorGroup;
    public boolean autoChoose;
}
