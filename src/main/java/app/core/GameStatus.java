/*
 * Plain holder with no logic. setInitiationMode fills every field from the current game, and
 * finishUpdate reads palette and valid.
 */
package app.core;

/**
 * The settings being edited in the settings panel, one field per option. They reach the game only
 * when valid, that is once an option was touched and not cancelled.
 */
public final class GameStatus {
    /** Options 62-67: code length 4 to 9. */
    public int codeLength;
    /** 68 Initiation mode (true) or 69 Classic mode. */
    public boolean initiationMode;
    /** 70 Autocomplete, only in Initiation mode. */
    public boolean autocomplete;
    /** 71-76: symbols 0 colours, 1 numbers, 2 emoticons, 3 animals, 4 letters, 5 shapes. */
    public int symbols;
    /** 77 Repeated colours. */
    public boolean repeatedColors;
    /** 78 Extra colour. */
    public boolean extraColors;
    /** 79 Zoom. */
    public boolean zoom;
    /** 80 Sound. */
    public boolean sound;
    /** 81-84: board palette 0 to 3. */
    public int palette;
    /** 85 AutoCheck. */
    public boolean autoCheck;
    /** 86 Flash. */
    public boolean flash;
    /**
     * Must be true before a status is applied; a new instance starts out false.
     */
    public boolean valid;
}
