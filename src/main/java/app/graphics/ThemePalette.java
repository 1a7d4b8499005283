/*
 * Defines fixed color constants and four palettes, classic, initiation, two-color and guess, which
 * the constructor fills with seven colors and up to three PegPaint tints each. selectTheme stores
 * the palette chosen by settings.mastermind.palette in currentTheme, and getCurrentColor reads
 * that palette's base color. createTintFilter is the helper PegPaint uses to turn an RGB triple
 * into a grey-to-tint color filter.
 */
package app.graphics;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import java.util.concurrent.atomic.AtomicReference;

import app.core.AdHost;

public final class ThemePalette {
  public static final int blueColor = Color.rgb(202, 225, 255);
  public static final int brightRedColor;
  public static final int darkBlueColor;
  public static final int greenColor;
  public static final int greyColor;
  public static final int lightBlueColor;
  public static final int orangeColor;
  public static final int pinkColor;
  public static final int purpleColor;
  public static final int redColor;
  public static final int yellowColor;
  /**
   * Source of mastermind.palette, which selectTheme reads to choose the active palette.
   */
  public final AdHost settings;
  public final Palette classicTheme;
  public final Palette initiationTheme;
  public final Palette twoColorTheme;
  public final Palette guessTheme;
  /**
   * Holds the active Palette; it is a raw type, so readers such as getCurrentColor cast the
   * result.
   */
  public final AtomicReference currentTheme;

  static {
    redColor = Color.rgb(174, 0, 0);
    darkBlueColor = Color.rgb(0, 66, 211);
    greyColor = Color.rgb(113, 113, 113);
    brightRedColor = Color.rgb(255, 0, 8);
    greenColor = Color.rgb(0, 181, 45);
    orangeColor = Color.rgb(255, 150, 32);
    yellowColor = Color.rgb(254, 254, 0);
    pinkColor = Color.rgb(230, 71, 249);
    lightBlueColor = Color.rgb(79, 195, 247);
    purpleColor = Color.rgb(132, 48, 180);
  }

  public ThemePalette(AdHost settings) {
    Palette classicTheme = new Palette();
    this.classicTheme = classicTheme;
    Palette initiationTheme = new Palette();
    this.initiationTheme = initiationTheme;
    Palette twoColorTheme = new Palette();
    this.twoColorTheme = twoColorTheme;
    Palette guessTheme = new Palette();
    this.guessTheme = guessTheme;
    this.settings = settings;
    classicTheme.baseColor = Color.rgb(163, 63, 32);
    this.classicTheme.lightColor = Color.rgb(181, 71, 38);
    this.classicTheme.darkColor = Color.rgb(145, 44, 19);
    this.classicTheme.accentColor = Color.rgb(198, 113, 45);
    this.classicTheme.accentLightColor = Color.rgb(255, 163, 65);
    this.classicTheme.accentDarkColor = Color.rgb(157, 88, 35);
    this.classicTheme.highlightColor = Color.rgb(242, 221, 205);
    // Each palette gets up to three PegPaints by skin id; classic sets no secondary paint, so its
    // secondaryPaint is null.
    this.classicTheme.primaryPaint = new PegPaint(this, 3);
    this.classicTheme.secondaryPaint = null;
    this.classicTheme.tertiaryPaint = new PegPaint(this, 4);

    this.initiationTheme.baseColor = Color.DKGRAY;
    this.initiationTheme.lightColor = Color.rgb(120, 120, 120);
    this.initiationTheme.darkColor = Color.rgb(98, 98, 98);
    this.initiationTheme.accentColor = Color.rgb(0, 106, 165);
    this.initiationTheme.accentLightColor = Color.rgb(0, 165, 255);
    this.initiationTheme.accentDarkColor = Color.rgb(0, 130, 221);
    this.initiationTheme.highlightColor = blueColor;
    this.initiationTheme.primaryPaint = new PegPaint(this, 5);
    this.initiationTheme.secondaryPaint = new PegPaint(this, 6);
    this.initiationTheme.tertiaryPaint = new PegPaint(this, 7);

    this.twoColorTheme.baseColor = Color.rgb(0, 106, 165);
    this.twoColorTheme.lightColor = Color.rgb(0, 165, 255);
    this.twoColorTheme.darkColor = Color.rgb(0, 130, 221);
    this.twoColorTheme.accentColor = Color.rgb(198, 113, 45);
    this.twoColorTheme.accentLightColor = Color.rgb(255, 163, 65);
    this.twoColorTheme.accentDarkColor = Color.rgb(157, 88, 35);
    this.twoColorTheme.highlightColor = Color.rgb(242, 221, 205);
    this.twoColorTheme.primaryPaint = new PegPaint(this, 8);
    this.twoColorTheme.secondaryPaint = new PegPaint(this, 9);
    this.twoColorTheme.tertiaryPaint = new PegPaint(this, 10);

    this.guessTheme.baseColor = Color.rgb(19, 151, 57);
    this.guessTheme.lightColor = Color.rgb(13, 180, 61);
    this.guessTheme.darkColor = Color.rgb(9, 127, 43);
    this.guessTheme.accentColor = Color.rgb(198, 113, 45);
    this.guessTheme.accentLightColor = Color.rgb(255, 163, 65);
    this.guessTheme.accentDarkColor = Color.rgb(157, 88, 35);
    this.guessTheme.highlightColor = Color.rgb(242, 221, 205);
    this.guessTheme.primaryPaint = new PegPaint(this, 11);
    this.guessTheme.secondaryPaint = new PegPaint(this, 0);
    this.guessTheme.tertiaryPaint = new PegPaint(this, 1);
    // Created empty and filled by selectTheme as the constructor's last step, after all four
    // palettes are complete, so getCurrentColor does not read null after construction.
    AtomicReference atomicReference = new AtomicReference();
    this.currentTheme = atomicReference;
    selectTheme();
  }

  // Builds a filter that maps the grey level of each pixel onto the given tint
  public static ColorMatrixColorFilter createTintFilter(float r, float g, float b) {
    // The array is a row-major 4x5 ColorMatrix: each output channel is its tint factor times
    // R+G+B, alpha passes through, and results clamp to 0..255. With r = 174, a pixel (50, 50, 50)
    // gets red 174/255 × 150 ≈ 102, while green and blue with g = b = 0 become 0.
    float[] arrfloat = new float[]{
      r / 255.0f,
      r / 255.0f,
      r / 255.0f,
      0.0f,
      0.0f,
      g / 255.0f,
      g / 255.0f,
      g / 255.0f,
      0.0f,
      0.0f,
      b / 255.0f,
      b / 255.0f,
      b / 255.0f,
      0.0f,
      0.0f,
      0.0f,
      0.0f,
      0.0f,
      1.0f,
      0.0f,
      0.0f,
      0.0f,
      0.0f,
      0.0f,
      1.0f};
    return new ColorMatrixColorFilter(new ColorMatrix(arrfloat));
  }

  /**
   * Palette 1 selects initiation, 2 two-color and 3 guess; any other value, 0 included, selects
   * classic. Call it again after the setting changes, since currentTheme is not updated otherwise.
   */
  public final void selectTheme() {
    int n = this.settings.mastermind.palette;
    switch (n) {
      case 3:
        this.currentTheme.set(this.guessTheme);
        break;
      case 2:
        this.currentTheme.set(this.twoColorTheme);
        break;
      default:
        this.currentTheme.set(this.classicTheme);
        break;
      case 1:
        this.currentTheme.set(this.initiationTheme);
        break;
    }
  }

  /**
   * Returns the active palette's baseColor, e.g. rgb(19, 151, 57) when palette 3 is selected.
   */
  public final int getCurrentColor() {
    return ((Palette)this.currentTheme.get()).baseColor;
  }
}
