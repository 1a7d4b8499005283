/*
 * Plain data with public fields; SettingsPanel reads accentLightColor and highlightColor for its
 * border, title, fill and text.
 */
package app.graphics;

/**
 * One board colour scheme, filled by ThemePalette. A null paint leaves bitmaps untinted.
 */
public final class Palette {
    public int baseColor;
    public int lightColor;
    public int darkColor;
    public int accentColor;
    public int accentLightColor;
    public int accentDarkColor;
    public int highlightColor;
    public PegPaint primaryPaint;
    public PegPaint secondaryPaint;
    public PegPaint tertiaryPaint;
}
