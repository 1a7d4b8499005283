/*
 * Paint used for pegs: anti-aliased, dithered, and tinted by a color filter chosen from a skin id.
 * filterFor maps each id to an RGB triple and passes it as r, g and b to
 * ThemePalette.createTintFilter, so every id yields a filter.
 */
package app.graphics;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public final class PegPaint extends Paint {

    public PegPaint(ThemePalette palette, int skinId) {
        super(Paint.ANTI_ALIAS_FLAG);
        setDither(true);
        setColorFilter(filterFor(palette, skinId));
    }

    private static ColorMatrixColorFilter filterFor(ThemePalette palette, int skinId) {
        int gray;
        int blue;
        int red;
        switch (skinId) {
        // default shares the id 0 and 10 triple, so out-of-range ids such as -1 or 12 still get a
        // tint. The local named gray is passed as the green component.
        default:
        case 0:
        case 10:
            red = 11;
            gray = 159;
            blue = 54;
            return ThemePalette.createTintFilter(red, gray, blue);
        case 1:
        case 3:
        case 7:
            red = 198;
            gray = 113;
            blue = 45;
            return ThemePalette.createTintFilter(red, gray, blue);
        case 2:
            red = 174;
            gray = 0;
            blue = 0;
            return ThemePalette.createTintFilter(red, gray, blue);
        case 4:
        case 9:
            red = 0;
            gray = 106;
            blue = 180;
            return ThemePalette.createTintFilter(red, gray, blue);
        case 5:
        case 11:
            red = 88;
            gray = 132;
            blue = 153;
            return ThemePalette.createTintFilter(red, gray, blue);
        case 6:
            red = 82;
            gray = 82;
            blue = 82;
            return ThemePalette.createTintFilter(red, gray, blue);
        case 8:
            red = 182;
            gray = 128;
            blue = 81;
            return ThemePalette.createTintFilter(red, gray, blue);
        }
    }
}
