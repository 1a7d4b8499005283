/*
 * Static helpers with no state.
 */
package util;

/**
 * Small helpers for layout arithmetic and strings.
 */
public final class MathUtil {
    /** (a - b) * f + base: for example the offset that centres b inside a when f is 0.5. */
    public static float scaleDifference(float a, float b, float f, float base) {
        return (a - b) * f + base;
    }

    public static float divideDifference(float a, float b, float d, float base) {
        // Example: (10 - 4) / 2 + 1 = 4.
        return (a - b) / d + base;
    }

    public static StringBuilder newBuilder(String s) {
        // A null string gives an empty builder.
        return new StringBuilder(s == null ? "" : s);
    }

    /**
     * Plain concatenation, so a null part prints as null.
     */
    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }
}
