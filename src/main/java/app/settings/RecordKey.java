/*
 * Groups the game size, mode flags and winning row used to key and hold records.
 */
package app.settings;

// =========================================================================
// RecordKey
// =========================================================================
public final class RecordKey {
    public int score, size;
    public boolean initiationMode, repeatedColors, allowExtra;
}
