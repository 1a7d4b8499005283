/*
 * Plain data holder with public fields and no logic; colors holds the circle colours used when no
 * drawable loads.
 */
package app.graphics;

/**
 * One peg colour: its id, the drawables of each symbol style, its number and letter labels and
 * the circle colours drawn when no drawable loads.
 */
public final class ButtonSpec {
    public int id;
    public int iconRes;
    public int[] colors;
    public String label;
    public int labelRes;
    public String tag;
    public int descRes;
    public int activeRes;
    public int idleRes;
    public int focusRes;
}
