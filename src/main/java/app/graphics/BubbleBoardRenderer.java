package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AdHost;
import app.settings.Mastermind;
import app.util.ResourceLookup;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads, scales, tints and caches the bitmaps used to draw the board panels
 * and the colored pegs.
 *
 * <p>Panel bitmaps are built from {@link CurveSegment} descriptors (one per
 * number of pegs in a row), peg bitmaps from the {@link ButtonSpec} entries
 * held in {@link #buttons}.
 */
public final class BubbleBoardRenderer {

    /** Shared host state (game, theme, locale). */
    public final AdHost host;

    /** Helper used to fit decoded bitmaps and to draw panel corners. */
    public final BitmapHelper bitmapHelper;

    /**
     * Each panel is replaced by its update method, which recycles the old bitmap: cacheAim by
     * updateAimBubble, cacheNext by updateHeldBubble and cacheLoaded by updateSwapBubble. A
     * panel's endY is the peg size the caches use.
     */
    public CurveData cacheHeld, cacheAim;
    public CurveData cacheNext, cacheLoaded;

    /** Panel whose peg size is used for the primary bitmap cache. */
    public CurveData cacheCurrent;

    /** Panel whose peg size is used for the tertiary bitmap cache. */
    public CurveData cacheSwap;

    /** Peg bitmaps keyed by spec id, sized to {@link #cacheCurrent}. */
    public ConcurrentHashMap primaryBitmaps = null;

    /** Peg bitmaps keyed by spec id, sized to {@link #cacheNext} (levels 7–9 only). */
    public ConcurrentHashMap secondaryBitmaps = null;

    /** Peg bitmaps keyed by spec id, sized to {@link #cacheSwap}. */
    public ConcurrentHashMap tertiaryBitmaps = null;

    /** Peg bitmaps keyed by spec id, at 84 % of the {@link #cacheNext} peg size. */
    public ConcurrentHashMap ghostBitmaps = null;

    /** Last sprite built from {@link #arrowShape}. */
    public SpriteData lastTrail = null;

    /**
     * index is the drawable resource id, scale and offset are its natural width and height, and
     * coordinates are x/y pairs in that space, which buildArrowSprite scales. barShape covers its
     * whole 646 × 250 drawable.
     */
    public final CellData arrowShape, barShape;

    /**
     * Panel descriptors for rows of 1 and 4–9 pegs: the drawable, its natural
     * size and the peg positions inside it.
     */
    public final CurveSegment layoutOne, layoutFour, layoutFive, layoutSix, layoutSeven, layoutEight, layoutNine;

    /** Icon of the white spec, scaled to the {@link #cacheLoaded} peg size. */
    public Bitmap pictureDefault;

    /** Icon of the dark spec, scaled to the {@link #cacheLoaded} peg size. */
    public Bitmap pictureAlt;

    /** Icon of the dark spec, scaled to the {@link #cacheAim} peg size. */
    public Bitmap pictureAim;

    /** Tinted peg background with its overlay, sized to the {@link #cacheCurrent} peg size. */
    public Bitmap pictureOverlay = null;

    /** All peg specs, populated in the constructor. */
    public final ArrayList buttons = new ArrayList<>();

    /** Spec with id 11; always present in the bitmap caches. */
    public final ButtonSpec specPrimary = new ButtonSpec();

    /** White spec (id 9). */
    public final ButtonSpec specWhite = new ButtonSpec();

    /** Dark spec (id 10). */
    public final ButtonSpec specDark = new ButtonSpec();

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public BubbleBoardRenderer(AdHost activity) {
        this.host = activity;
        this.bitmapHelper = activity.bitmapHelper;

        // ---- Panel layouts --------------------------------------------------------

        // Layout with 1 peg per row.
        this.layoutOne = new CurveSegment();
        // startX and startY are the drawable's natural width and height, length is the natural peg
        // width, and points are the peg centers. All layouts share height 189 and peg width 98,
        // and neighboring pegs sit about 145–146 apart.
        this.layoutOne.type = 2131230890;
        this.layoutOne.startX = 189.0f;
        this.layoutOne.startY = 189.0f;
        this.layoutOne.length = 98.0f;
        this.layoutOne.pointCount = 1;

        // points must hold pointCount entries, because createBubbleSized reads them by index.
        this.layoutOne.points = new Point2D[1];
        this.layoutOne.points[0] = new Point2D(98.0f, 92.0f);
        // Layout with 4 pegs per row.
        this.layoutFour = new CurveSegment();
        this.layoutFour.type = 2131230892;
        this.layoutFour.startX = 633.0f;
        this.layoutFour.startY = 189.0f;
        this.layoutFour.length = 98.0f;
        this.layoutFour.pointCount = 4;

        this.layoutFour.points = new Point2D[4];

        this.layoutFour.points[0] = new Point2D(97.0f, 92.0f);
        this.layoutFour.points[1] = new Point2D(243.0f, 92.0f);
        this.layoutFour.points[2] = new Point2D(390.0f, 92.0f);
        this.layoutFour.points[3] = new Point2D(536.0f, 92.0f);
        // Layout with 5 pegs per row.
        this.layoutFive = new CurveSegment();
        this.layoutFive.type = 2131230893;
        this.layoutFive.startX = 769.0f;
        this.layoutFive.startY = 189.0f;
        this.layoutFive.length = 98.0f;
        this.layoutFive.pointCount = 5;

        this.layoutFive.points = new Point2D[5];
        this.layoutFive.points[0] = new Point2D(97.0f, 92.0f);
        this.layoutFive.points[1] = new Point2D(242.0f, 92.0f);
        this.layoutFive.points[2] = new Point2D(387.0f, 92.0f);
        this.layoutFive.points[3] = new Point2D(532.0f, 92.0f);
        this.layoutFive.points[4] = new Point2D(676.0f, 92.0f);
        // Layout with 6 pegs per row.
        this.layoutSix = new CurveSegment();
        this.layoutSix.type = 2131230894;
        this.layoutSix.startX = 921.0f;
        this.layoutSix.startY = 189.0f;
        this.layoutSix.length = 98.0f;
        this.layoutSix.pointCount = 6;
        this.layoutSix.points = new Point2D[6];
        this.layoutSix.points[0] = new Point2D(99.0f, 91.0f);
        this.layoutSix.points[1] = new Point2D(245.0f, 91.0f);
        this.layoutSix.points[2] = new Point2D(391.0f, 91.0f);
        this.layoutSix.points[3] = new Point2D(536.0f, 91.0f);
        this.layoutSix.points[4] = new Point2D(682.0f, 91.0f);
        this.layoutSix.points[5] = new Point2D(827.0f, 91.0f);
        // Layout with 7 pegs per row.
        this.layoutSeven = new CurveSegment();
        this.layoutSeven.type = 2131230895;
        this.layoutSeven.startX = 1067.0f;
        this.layoutSeven.startY = 189.0f;
        this.layoutSeven.length = 98.0f;
        this.layoutSeven.pointCount = 7;
        this.layoutSeven.points = new Point2D[7];
        this.layoutSeven.points[0] = new Point2D(100.0f, 91.0f);
        this.layoutSeven.points[1] = new Point2D(246.0f, 91.0f);
        this.layoutSeven.points[2] = new Point2D(391.0f, 91.0f);
        this.layoutSeven.points[3] = new Point2D(537.0f, 91.0f);
        this.layoutSeven.points[4] = new Point2D(682.0f, 91.0f);
        this.layoutSeven.points[5] = new Point2D(826.0f, 91.0f);
        this.layoutSeven.points[6] = new Point2D(972.0f, 91.0f);
        // Layout with 8 pegs per row.
        this.layoutEight = new CurveSegment();
        this.layoutEight.type = 2131230896;
        this.layoutEight.startX = 1213.0f;
        this.layoutEight.startY = 189.0f;
        this.layoutEight.length = 98.0f;
        this.layoutEight.pointCount = 8;
        this.layoutEight.points = new Point2D[8];
        this.layoutEight.points[0] = new Point2D(100.0f, 91.0f);
        this.layoutEight.points[1] = new Point2D(246.0f, 91.0f);
        this.layoutEight.points[2] = new Point2D(391.0f, 91.0f);
        this.layoutEight.points[3] = new Point2D(537.0f, 91.0f);
        this.layoutEight.points[4] = new Point2D(682.0f, 91.0f);
        this.layoutEight.points[5] = new Point2D(826.0f, 91.0f);
        this.layoutEight.points[6] = new Point2D(972.0f, 91.0f);
        this.layoutEight.points[7] = new Point2D(1119.0f, 91.0f);
        // Layout with 9 pegs per row.
        this.layoutNine = new CurveSegment();
        this.layoutNine.type = 2131230897;
        this.layoutNine.startX = 1358.0f;
        this.layoutNine.startY = 189.0f;
        this.layoutNine.length = 98.0f;
        this.layoutNine.pointCount = 9;
        this.layoutNine.points = new Point2D[9];
        this.layoutNine.points[0] = new Point2D(100.0f, 91.0f);
        this.layoutNine.points[1] = new Point2D(246.0f, 91.0f);
        this.layoutNine.points[2] = new Point2D(391.0f, 91.0f);
        this.layoutNine.points[3] = new Point2D(537.0f, 91.0f);
        this.layoutNine.points[4] = new Point2D(682.0f, 91.0f);
        this.layoutNine.points[5] = new Point2D(826.0f, 91.0f);
        this.layoutNine.points[6] = new Point2D(972.0f, 91.0f);
        this.layoutNine.points[7] = new Point2D(1117.0f, 91.0f);
        this.layoutNine.points[8] = new Point2D(1262.0f, 91.0f);
        // ---- Arrow sprite geometry (used by buildArrowSprite) --------------------
        // coordinates are given in the drawable's natural size (scale × offset).
        this.arrowShape = new CellData();
        this.arrowShape.index = 2131230886;
        this.arrowShape.scale = 764.0f;
        this.arrowShape.offset = 189.0f;
        this.arrowShape.coordinates = new float[]{73.0f, 8.0f, 690.0f, 132.0f};

        // ---- Bar geometry ---------------------------------------------------------
        this.barShape = new CellData();
        this.barShape.index = 2131230887;
        this.barShape.scale = 646.0f;
        this.barShape.offset = 250.0f;
        this.barShape.coordinates = new float[]{0.0f, 0.0f, 646.0f, 250.0f};

        this.cacheAim = null;
        this.cacheNext = null;
        this.cacheLoaded = null;
        this.cacheCurrent = null;
        this.lastTrail = null;

        // ---- Peg specs --------------------------------------------------------------
        // Each spec holds its id, the drawables for styles 0/2/3/5, the fallback
        // colors and the label/tag strings drawn for styles 1 and 4.

        // ---- Shot-color 0 ----------------------------------------------------------
        this.specPrimary.id = 11;
        // Ids are the cache keys and what game color ids are matched against. They must stay
        // unique and avoid 0, 12 and 13, which the getters treat specially. They do not follow the
        // label order: label "2" has id 3 and label "3" has id 2.
        this.specPrimary.iconRes = 2131231038;
        // colors are the outer, middle and inner circles that drawColorBubble draws when no bitmap
        // is made; a WHITE middle is left out.
        this.specPrimary.colors = new int[]{ThemePalette.greyColor, Color.WHITE, Color.BLACK};
        this.specPrimary.label = "0";
        this.specPrimary.labelRes = 2131820815;
        this.specPrimary.tag = "w";
        this.specPrimary.descRes = 2131820673;
        this.specPrimary.activeRes = 2131231041;
        this.specPrimary.idleRes = 2131231039;
        this.specPrimary.focusRes = 2131231040;
        this.buttons.add(this.specPrimary);

        // ---- Shot-color 1 ----------------------------------------------------------
        ButtonSpec specA = new ButtonSpec();
        specA.id = 1;
        specA.iconRes = 2131231058;
        specA.colors = new int[]{ThemePalette.brightRedColor, Color.WHITE, Color.BLACK};
        specA.label = "1";
        specA.labelRes = 2131820788;
        specA.tag = "a";
        specA.descRes = 2131820657;
        specA.activeRes = 2131231061;
        specA.idleRes = 2131231059;
        specA.focusRes = 2131231060;
        this.buttons.add(specA);

        // ---- Shot-color 2 ----------------------------------------------------------
        ButtonSpec specB = new ButtonSpec();
        specB.id = 3;
        specB.iconRes = 2131231070;
        specB.colors = new int[]{ThemePalette.greenColor, Color.WHITE, Color.BLACK};
        specB.label = "2";
        specB.labelRes = 2131820799;
        specB.tag = "b";
        specB.descRes = 2131820658;
        specB.activeRes = 2131231073;
        specB.idleRes = 2131231071;
        specB.focusRes = 2131231072;
        this.buttons.add(specB);

        // ---- Shot-color 3 ----------------------------------------------------------
        ButtonSpec specC = new ButtonSpec();
        specC.id = 2;
        specC.iconRes = 2131231046;
        specC.colors = new int[]{ThemePalette.orangeColor, Color.WHITE, Color.BLACK};
        specC.label = "3";
        specC.labelRes = 2131820808;
        specC.tag = "c";
        specC.descRes = 2131820659;
        specC.activeRes = 2131231049;
        specC.idleRes = 2131231047;
        specC.focusRes = 2131231048;
        this.buttons.add(specC);

        // ---- Shot-color 4 ----------------------------------------------------------
        ButtonSpec specD = new ButtonSpec();
        specD.id = 4;
        specD.iconRes = 2131231018;
        specD.colors = new int[]{ThemePalette.darkBlueColor, Color.WHITE, Color.BLACK};
        specD.label = "4";
        specD.labelRes = 2131820809;
        specD.tag = "d";
        specD.descRes = 2131820660;
        specD.activeRes = 2131231021;
        specD.idleRes = 2131231019;
        specD.focusRes = 2131231020;
        this.buttons.add(specD);

        // ---- Shot-color 5 ----------------------------------------------------------
        ButtonSpec specE = new ButtonSpec();
        specE.id = 5;
        specE.iconRes = 2131231014;
        specE.colors = new int[]{ThemePalette.yellowColor, Color.WHITE, Color.BLACK};
        specE.label = "5";
        specE.labelRes = 2131820810;
        specE.tag = "e";
        specE.descRes = 2131820661;
        specE.activeRes = 2131231017;
        specE.idleRes = 2131231015;
        specE.focusRes = 2131231016;
        this.buttons.add(specE);

        // ---- Shot-color 6 ----------------------------------------------------------
        ButtonSpec specF = new ButtonSpec();
        specF.id = 6;
        specF.iconRes = 2131231062;
        specF.colors = new int[]{ThemePalette.pinkColor, Color.WHITE, Color.BLACK};
        specF.label = "6";
        specF.labelRes = 2131820811;
        specF.tag = "f";
        specF.descRes = 2131820662;
        specF.activeRes = 2131231065;
        specF.idleRes = 2131231063;
        specF.focusRes = 2131231064;
        this.buttons.add(specF);

        // ---- Shot-color 7: white ---------------------------------------------------
        this.specWhite.id = 9;
        this.specWhite.iconRes = 2131231022;
        this.specWhite.colors = new int[]{Color.WHITE, Color.WHITE, Color.BLACK};
        this.specWhite.label = "7";
        this.specWhite.labelRes = 2131820812;
        this.specWhite.tag = "g";
        this.specWhite.descRes = 2131820663;
        this.specWhite.activeRes = 2131231025;
        this.specWhite.idleRes = 2131231023;
        this.specWhite.focusRes = 2131231024;
        this.buttons.add(this.specWhite);

        // ---- Shot-color 8: dark ----------------------------------------------------
        this.specDark.id = 10;
        this.specDark.iconRes = 2131231050;
        // The middle is WHITE and skipped, so this fallback is a black disc with a white center.
        this.specDark.colors = new int[]{Color.BLACK, Color.WHITE, Color.WHITE};
        this.specDark.label = "8";
        this.specDark.labelRes = 2131820813;
        this.specDark.tag = "h";
        this.specDark.descRes = 2131820664;
        this.specDark.activeRes = 2131231053;
        this.specDark.idleRes = 2131231051;
        this.specDark.focusRes = 2131231052;
        this.buttons.add(this.specDark);

        // ---- Shot-color 9 ----------------------------------------------------------
        ButtonSpec specI = new ButtonSpec();
        specI.id = 8;
        specI.iconRes = 2131231030;
        specI.colors = new int[]{ThemePalette.lightBlueColor, Color.WHITE, Color.BLACK};
        specI.label = "9";
        specI.labelRes = 2131820814;
        specI.tag = "i";
        specI.descRes = 2131820665;
        specI.activeRes = 2131231033;
        specI.idleRes = 2131231031;
        specI.focusRes = 2131231032;
        this.buttons.add(specI);

        // ---- Shot-color 10 ---------------------------------------------------------
        ButtonSpec specJ = new ButtonSpec();
        specJ.id = 7;
        specJ.iconRes = 2131231042;
        specJ.colors = new int[]{ThemePalette.purpleColor, Color.WHITE, Color.BLACK};
        specJ.label = "10";
        specJ.labelRes = 2131820789;
        specJ.tag = "j";
        specJ.descRes = 2131820666;
        specJ.activeRes = 2131231045;
        specJ.idleRes = 2131231043;
        specJ.focusRes = 2131231044;
        this.buttons.add(specJ);

        // ---- Shot-color 11: colors of shot-colors 1, 2 and 5 -----------------------
        ButtonSpec specK = new ButtonSpec();
        specK.id = 14;
        // Built from colors[0] of specA, specB and specE, so those must be assigned first.
        specK.colors = new int[]{specA.colors[0], specB.colors[0], specE.colors[0]};
        specK.iconRes = 2131231066;
        specK.label = "11";
        specK.labelRes = 2131820790;
        specK.tag = "k";
        specK.descRes = 2131820667;
        specK.activeRes = 2131231069;
        specK.idleRes = 2131231067;
        specK.focusRes = 2131231068;
        this.buttons.add(specK);

        // ---- Shot-color 12: colors of shot-colors 6, 4 and 9 -----------------------
        ButtonSpec specL = new ButtonSpec();
        specL.id = 15;
        specL.iconRes = 2131231054;
        specL.colors = new int[]{specF.colors[0], specD.colors[0], specI.colors[0]};
        specL.label = "12";
        specL.labelRes = 2131820791;
        specL.tag = "l";
        specL.descRes = 2131820668;
        specL.activeRes = 2131231057;
        specL.idleRes = 2131231055;
        specL.focusRes = 2131231056;
        this.buttons.add(specL);

        // ---- Shot-color 13: colors of shot-colors 4 and 5 --------------------------
        ButtonSpec specM = new ButtonSpec();
        specM.id = 16;
        specM.colors = new int[]{specD.colors[0], specE.colors[0], Color.BLACK};
        specM.iconRes = 2131231074;
        specM.label = "13";
        specM.labelRes = 2131820792;
        specM.tag = "m";
        specM.descRes = 2131820669;
        specM.activeRes = 2131231077;
        specM.idleRes = 2131231075;
        specM.focusRes = 2131231076;
        this.buttons.add(specM);

        // ---- Shot-color 14: colors of shot-colors 2 and 6 --------------------------
        ButtonSpec specN = new ButtonSpec();
        specN.id = 17;
        specN.colors = new int[]{specB.colors[0], specF.colors[0], Color.BLACK};
        specN.iconRes = 2131231034;
        specN.label = "14";
        specN.labelRes = 2131820793;
        specN.tag = "n";
        specN.descRes = 2131820670;
        specN.activeRes = 2131231037;
        specN.idleRes = 2131231035;
        specN.focusRes = 2131231036;
        this.buttons.add(specN);

        // ---- Shot-color 15: two-tone white / dark ----------------------------------
        ButtonSpec specO = new ButtonSpec();
        specO.id = 18;
        // Drawn as a white outer ring, a black middle and a white center.
        specO.colors = new int[]{this.specWhite.colors[0], this.specDark.colors[0], Color.WHITE};
        specO.iconRes = 2131231026;
        specO.label = "15";
        specO.labelRes = 2131820794;
        specO.tag = "o";
        specO.descRes = 2131820671;
        specO.activeRes = 2131231029;
        specO.idleRes = 2131231027;
        specO.focusRes = 2131231028;
        this.buttons.add(specO);

        // ---- Shot-color 16: colors of shot-colors 10, 2 and 9 ----------------------
        ButtonSpec specP = new ButtonSpec();
        specP.id = 19;
        specP.colors = new int[]{specJ.colors[0], specB.colors[0], specI.colors[0]};
        specP.iconRes = 2131231078;
        specP.label = "16";
        specP.labelRes = 2131820795;
        specP.tag = "p";
        specP.descRes = 2131820672;
        specP.activeRes = 2131231081;
        specP.idleRes = 2131231079;
        specP.focusRes = 2131231080;
        this.buttons.add(specP);
    }

    // -------------------------------------------------------------------------
    // Bubble / icon creation helpers
    // -------------------------------------------------------------------------

    /**
     * Load (or reload) the single-peg panel {@link #cacheNext}.
     *
     * <p>Outside levels 7–9 and while {@link #cacheCurrent} exists, the panel
     * takes the height, peg size and step of {@link #cacheCurrent}; otherwise it
     * is a square sized to 85 % of the shorter side.
     *
     * @param width  target width in pixels
     * @param height target height in pixels
     * @return the newly loaded panel
     */
    public final CurveData updateHeldBubble(float width, float height) {
        // Recycle the previous bitmap to reclaim VM heap.
        if (this.cacheNext != null) {
            synchronized (this.cacheNext) {
                this.recycleBubble(cacheNext);
            }
        }
        // Outside levels 7–9 the held panel borrows the height, peg size and step of cacheCurrent,
        // so its peg matches the current panel's pegs. updateFlightBubble has to run first, or the
        // square branch is taken. The copied endY replaces the single-peg size that createBubble
        // computed.
        if (this.cacheCurrent != null && this.host.mastermind.codeLength != 7
                && this.host.mastermind.codeLength != 8 && this.host.mastermind.codeLength != 9) {
            this.cacheNext = this.createBubble(width, this.cacheCurrent.startY, this.layoutOne);
            this.cacheNext.endY = this.cacheCurrent.endY;
            this.cacheNext.step = this.cacheCurrent.step;
        } else {
            // Square bubble sized to 85 % of the shorter side.
            float shortSide;
            if (width > height) {
                shortSide = height;
            } else {
                shortSide = width;
            }
            // Example: 400 × 300 gives a 255 × 255 square.
            float size = shortSide * 0.85F;
            this.cacheNext = this.createBubble(size, size, this.layoutOne);
        }
        // This runs after endY is copied, so the secondary and ghost caches are built at the final
        // peg size.
        this.rebuildSecondaryCaches(this.cacheNext.endY);
        return this.cacheNext;
    }

    /**
     * Load (or reload) the panel {@link #cacheLoaded} and rescale the white and
     * dark icons to its peg size.
     *
     * @param width     target width in pixels
     * @param height    target height in pixels
     * @param layoutIdx pegs per row
     * @return the newly loaded panel
     */
    public final CurveData updateSwapBubble(float width, float height, int layoutIdx) {
        // Recycle the previous bitmap to reclaim VM heap.
        if (this.cacheLoaded != null) {
            synchronized (this.cacheLoaded) {
                this.recycleBubble(cacheLoaded);
            }
        }
        this.cacheLoaded = this.createBubble(width, height, this.pickLayout(layoutIdx));
        float pegSize = this.cacheLoaded.endY;
        // White and dark spec icons at the current peg size.
        this.recycleBitmap(pictureDefault);
        this.recycleBitmap(pictureAlt);
        // These are the same drawables as specWhite.iconRes and specDark.iconRes. The old icons
        // are recycled first, so earlier references to them can no longer be drawn.
        this.pictureDefault = this.loadScaledResource(pegSize, pegSize, 2131231022);
        this.pictureAlt = this.loadScaledResource(pegSize, pegSize, 2131231050);
        return this.cacheLoaded;
    }

    /**
     * Load (or reload) the square single-peg panel {@link #cacheAim} and
     * rescale the dark icon to its peg size.
     *
     * @param width target width and height in pixels
     * @return the newly loaded panel
     */
    public final CurveData updateAimBubble(float width) {
        // Recycle the previous bitmap to reclaim VM heap.
        if (this.cacheAim != null) {
            synchronized (this.cacheAim) {
                this.recycleBubble(cacheAim);
            }
        }
        // width == height — load at the requested diameter.
        this.cacheAim = this.createBubble(width, width, this.layoutOne);
        float pegSize = this.cacheAim.endY;
        this.recycleBitmap(pictureAim);
        // This is the same drawable as specDark.iconRes.
        this.pictureAim = this.loadScaledResource(pegSize, pegSize, 2131231050);
        return this.cacheAim;
    }

    /**
     * Load (or reload) the panel {@link #cacheCurrent}.
     *
     * Also refreshes the primary bitmap cache and the overlay bitmap.
     *
     * @param width     target width in pixels
     * @param height    target height in pixels
     * @param layoutIdx pegs per row
     * @return the newly loaded panel
     */
    public final CurveData updateFlightBubble(float width, float height, int layoutIdx) {
        // Recycle the previous bitmap before creating a new one.
        if (this.cacheCurrent != null) {
            synchronized (this.cacheCurrent) {
                this.recycleBubble(cacheCurrent);
            }
        }
        // cacheCurrent is assigned before rebuildOverlay, which reads its peg size.
        this.cacheCurrent = this.createBubble(width, height, this.pickLayout(layoutIdx));
        float pegSize = this.cacheCurrent.endY;

        // The existing map is recycled and reused rather than replaced, so references to it stay
        // valid.
        if (this.primaryBitmaps != null) {
            this.recycleMap(primaryBitmaps);
        } else {
            this.primaryBitmaps = new ConcurrentHashMap();
        }
        this.fillBitmapMap(this.primaryBitmaps, pegSize);
        this.rebuildOverlay();
        return this.cacheCurrent;
    }

    /**
     * Load (or reload) the zoom panel {@link #cacheSwap} and its pegs, the tertiary cache.
     *
     * @param width     target width in pixels
     * @param height    target height in pixels
     * @param layoutIdx pegs per row
     * @return the newly loaded panel
     */
    public final CurveData updateZoomBubble(float width, float height, int layoutIdx) {
        this.recycleSwapBubble();
        this.cacheSwap = this.createBubble(width, height, this.pickLayout(layoutIdx));
        this.rebuildTertiaryCache(this.cacheSwap.endY);
        return this.cacheSwap;
    }

    /**
     * Put the bitmap of a spec into the map under the spec's id; errors of the
     * map are ignored.
     */
    public final void putSpecEntry(Map target, ButtonSpec spec, float size, int style) {
        Integer key = spec.id;
        if (target == null) {
            return;
        }
        try {
            Bitmap bitmap = this.buildSpecBitmap(spec, size, style);
            // ConcurrentHashMap rejects null values with NullPointerException. A spec whose bitmap
            // could not be built is therefore left out of the map, and the getters return null for
            // its id.
            target.put(key, bitmap);
        } catch (UnsupportedOperationException | ClassCastException
                 | NullPointerException | IllegalArgumentException e) {
        }
    }

    public final synchronized void recycleBitmap(Bitmap target) {
        if (target != null) {
            synchronized (target) {
                // Skipping bitmaps that are already recycled lets the same bitmap be passed here
                // more than once.
                if (!target.isRecycled()) {
                    target.recycle();
                }
            }
        }
    }

    /** Recycles the bitmap of a bubble and clears the reference to it. */
    public final synchronized void recycleBubble(CurveData bubble) {
        if (bubble == null) {
            return;
        }

        if (bubble.curveBitmap != null) {
            synchronized (bubble.curveBitmap) {
                if (!bubble.curveBitmap.isRecycled()) {
                    bubble.curveBitmap.recycle();
                }
                // Clearing the field lets holders of this panel test for null rather than draw a
                // recycled bitmap.
                bubble.curveBitmap = null;
            }
        }
    }

    public final synchronized void recycleMap(ConcurrentHashMap cache) {
        if (cache == null) {
            return;
        }
        // Each bitmap is locked as in recycleBitmap, so two recyclers cannot both pass the
        // isRecycled check. Iterating a ConcurrentHashMap does not throw
        // ConcurrentModificationException.
        for (Map.Entry entry : (Set<Map.Entry>) cache.entrySet()) {
            Bitmap bmp = (Bitmap) entry.getValue();
            if (bmp != null) {
                synchronized (bmp) {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }
        cache.clear();
    }

    /** Recycle just the bitmap of {@link #cacheSwap}, without touching the map caches. */
    public final synchronized void recycleSwapBubble() {
        if (this.cacheSwap == null) {
            return;
        }
        synchronized (this.cacheSwap) {
            this.recycleBubble(cacheSwap);
        }
    }

    /**
     * Recycles the tertiary bitmaps and the cacheSwap panel bitmap. The emptied map stays, so
     * getTertiaryBitmap returns null until the next rebuild.
     */
    public final synchronized void clearAllCaches() {
        if (tertiaryBitmaps != null) {
            recycleMap(tertiaryBitmaps);
        }
        recycleSwapBubble();
    }

    /**
     * Rebuilds the caches at the sizes of the panels already loaded. A missing panel skips its
     * caches, and the tertiary cache is rebuilt only when includeSwap is set. The panels
     * themselves and pictureOverlay are not reloaded.
     */
    public final synchronized void refreshCaches(boolean includeSwap) {
        if (this.cacheCurrent != null) {
            float pegSize = this.cacheCurrent.endY;
            if (this.primaryBitmaps != null) {
                this.recycleMap(primaryBitmaps);
            } else {
                this.primaryBitmaps = new ConcurrentHashMap();
            }

            this.fillBitmapMap(this.primaryBitmaps, pegSize);
        }

        if (this.cacheNext != null) {
            this.rebuildSecondaryCaches(this.cacheNext.endY);
        }

        if (includeSwap && this.cacheSwap != null) {
            this.rebuildTertiaryCache(this.cacheSwap.endY);
        }

    }

    public final synchronized float scaleBase(float value) {
        // Scales by 256 / 438, so 438 gives 256 and 219 gives 128.
        return 256.0F * value / 438.0F;
    }

    public final synchronized float scaleProportion(float value, float from, float to) {
        // Keeps the ratio value / from = result / to. Example: 633 wide at 189 high, scaled to
        // height 89, gives about 298.1. A zero from yields infinity or NaN.
        return value * to / from;
    }

    public final Bitmap applyPaletteFilter(Bitmap source) {
        // Ensures the theme is loaded before currentTheme is read.
        this.host.loadTheme();
        ThemePalette theme = this.host.theme;
        PegPaint filter = ((Palette) theme.currentTheme.get()).secondaryPaint;
        // With no peg paint in the theme, the same bitmap comes back. Otherwise drawWithFilter
        // recycles the source, so callers must keep only the returned bitmap.
        return filter != null ? this.drawWithFilter(source, filter) : source;
    }

    /**
     * Build a framed panel: the theme background, a stroked rectangle inset by
     * {@code inset} and two corner decorations in the theme fill color.
     * The returned values hold the inner rectangle.
     */
    public final SpriteData buildBorderedBubble(float width, float height, float inset) {
        this.host.loadTheme();
        ThemePalette theme = this.host.theme;
        // The stroke is 28 % of the inset, and Android centers strokes on the path. The frame is
        // therefore pushed in by half a stroke, which puts its outer edge on the inset. Example:
        // width 200, height 100 and inset 20 give a stroke of 5.6 and a frame of {22.8, 22.8,
        // 177.2, 77.2}.
        float strokeWidth = inset * 0.28F;
        float nudge = strokeWidth * 0.5F;
        float rectStart = inset + nudge;
        float right = width - inset;
        float bottom = height - inset;
        float[] frame = new float[]{rectStart, rectStart, right - nudge, bottom - nudge};
        float[] topCorner = new float[]{right, inset, inset, inset};
        float[] sideCorner = new float[]{right, inset, right, bottom};
        Bitmap bitmap;
        try {
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setDither(true);
            fillPaint.setStrokeWidth(strokeWidth);
            fillPaint.setColor(((Palette) theme.currentTheme.get()).accentLightColor);
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setDither(true);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(((Palette) theme.currentTheme.get()).accentColor);

            // Sizes are truncated to whole pixels.
            bitmap = this.createBlankBitmap((int) width, (int) height);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(((Palette) theme.currentTheme.get()).highlightColor);
            canvas.drawRect(frame[0], frame[1], frame[2], frame[3], strokePaint);
            BitmapHelper.drawEdgeDots(topCorner[0], topCorner[1], topCorner[0] - topCorner[2], fillPaint, canvas, 0, 4);
            BitmapHelper.drawEdgeDots(sideCorner[0], sideCorner[1], sideCorner[3] - sideCorner[1], fillPaint, canvas, 1, 7);
        } catch (Exception e) {
            // Bitmap allocation or canvas drawing failed (e.g. OOM). Return
            // a SpriteData with a null bitmap.
            bitmap = null;
        }

        // The reported inner rectangle starts one stroke width inside the inset, which is {25.6,
        // 25.6, 174.4, 74.4} for the example above. These values are set even when the bitmap is
        // null.
        float innerStart = inset + strokeWidth;
        SpriteData sprite = new SpriteData();
        sprite.originY = height;
        sprite.originX = width;
        sprite.bitmap = bitmap;
        sprite.values = new float[]{innerStart, innerStart, right - strokeWidth, bottom - strokeWidth};
        return sprite;
    }

    /**
     * Draw the bitmap through the filter paint into a new bitmap. On success
     * the original is recycled and the copy returned; otherwise the original
     * is returned.
     */
    public final Bitmap drawWithFilter(Bitmap originating, PegPaint filter) {
        Bitmap result = null;
        // A null filter, or a null or recycled source, returns the source unchanged.
        if (filter != null && originating != null && !originating.isRecycled()) {
            try {
                result = this.createBlankBitmap(originating.getWidth(), originating.getHeight());
                if (result != null) {
                    new Canvas(result).drawBitmap(originating, 0.0F, 0.0F, filter);
                }
            } catch (Exception e) {
            } finally {
                // Once the copy exists the source is recycled, even if drawing into it threw.
                // Whenever the returned bitmap differs from the source, callers must drop their
                // reference to the source.
                if (result != null) {
                    this.recycleBitmap(originating);
                }
            }
        }
        return result != null ? result : originating;
    }

    public final synchronized Bitmap createBlankBitmap(int destWidth, int destHeight) {
        Bitmap filledBitmap = null;

        try {
            Bitmap.Config processCfg = Bitmap.Config.ARGB_8888;
            // ARGB_8888 takes 4 bytes per pixel, so a 100 × 100 bitmap needs 40,000 bytes. A zero
            // or negative size throws IllegalArgumentException and yields null. An
            // OutOfMemoryError is not an Exception and reaches the caller.
            filledBitmap = Bitmap.createBitmap(destWidth, destHeight, processCfg);
        } catch (Exception e) {
        }
        return filledBitmap;
    }

    /**
     * Draw three concentric circles in the given colors; the middle one is
     * skipped when its color is white.
     */
    public final Bitmap drawColorBubble(int[] colors, float targetSize) {
        // The radii are 50 %, 36 % and 22 % of the width, so a 100 px peg gets 50, 36 and 22. The
        // outer circle touches the bitmap edges.
        int size = (int) targetSize;
        Bitmap bitmap = this.createBlankBitmap(size, size);
        Canvas canvas = new Canvas(bitmap);
        float width = (float) canvas.getWidth();
        float outerRadius = width * 0.5F;
        float middleRadius = width * 0.36F;
        float innerRadius = width * 0.22F;

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(colors[0]);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setDither(true);

        Paint middlePaint = null;
        // Only exact opaque white (Color.WHITE) skips the middle circle. Specs with WHITE in
        // colors[1] therefore show two circles; spec 11, for example, is grey with a black center.
        if (colors[1] != Color.WHITE) {
            middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            middlePaint.setColor(colors[1]);
            middlePaint.setStyle(Paint.Style.FILL);
            middlePaint.setDither(true);
        }

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(colors[2]);
        innerPaint.setStyle(Paint.Style.FILL);
        // The inner circle is drawn at alpha 200 of 255, so what lies beneath shows through
        // slightly.
        innerPaint.setAlpha(200);
        innerPaint.setDither(true);

        float centre = width / 2.0F;
        canvas.drawCircle(centre, centre, outerRadius, outerPaint);
        if (middlePaint != null) {
            canvas.drawCircle(centre, centre, middleRadius, middlePaint);
        }
        canvas.drawCircle(centre, centre, innerRadius, innerPaint);
        return bitmap;
    }

    /**
     * Build a {@link Bitmap} for a single {@link ButtonSpec} at the requested pixel size
     * and rendering style.
     *
     * <ol>
     *   <li>Style 0 — {@link ButtonSpec#iconRes}.</li>
     *   <li>Style 2/3/5 — {@code activeRes}, {@code idleRes}, {@code focusRes}.</li>
     *   <li>Style 4 — the resolved tag drawn by {@code drawLabelBubble()}.</li>
     *   <li>Style 1 — the resolved label drawn by {@code drawLabelBubble()}.</li>
     *   <li>Fallback — {@code drawColorBubble(colors, size)} when no bitmap was made.</li>
     * </ol>
     */
    public final synchronized Bitmap buildSpecBitmap(ButtonSpec spec, float width, int style) {
        Bitmap resGraphic = null;
        if (spec == null) {
            return null;
        }

        // Styles other than 0–5 go straight to the colored-circle fallback.
        if (style == 0) {
            resGraphic = this.loadScaledResource(width, width, spec.iconRes);
        } else if (style == 2) {
            resGraphic = this.loadScaledResource(width, width, spec.activeRes);
        } else if (style == 3) {
            resGraphic = this.loadScaledResource(width, width, spec.idleRes);
        } else if (style == 5) {
            resGraphic = this.loadScaledResource(width, width, spec.focusRes);
        } else if (style == 4) {
            String letter = ResourceLookup.getString(spec.descRes, spec.tag, this.host.activity);
            resGraphic = this.drawLabelBubble(4, letter, width);
        } else if (style == 1) {
            String letter = ResourceLookup.getString(spec.labelRes, spec.label, this.host.activity);
            resGraphic = this.drawLabelBubble(1, letter, width);
        }
        // Fallback: if no bitmap was made, draw the spec's colors as circles.
        if (resGraphic == null) {
            // Any exception in the fallback leaves the result null.
            try {
                resGraphic = this.drawColorBubble(spec.colors, width);
            } catch (Exception e) {
            }
        }
        return resGraphic;
    }

    /**
     * Draw a label in a circle.
     *
     * <p>Mode 1 uses the dark spec's icon as background with white text on a
     * black circle; other modes use the white spec's icon with black text on a
     * white circle. Without a background a blank bitmap is used and the circle
     * gets the full width as diameter. The text size shrinks until the text
     * fits within 65 % of the width.
     */
    public final Bitmap drawLabelBubble(int mode, String label, float targetSize) {
        // Mode 1 keeps white text on a black circle, and the other modes swap the two.
        int textColor = Color.WHITE;
        int circleColor = Color.BLACK;

        int iconRes;
        if (mode == 1) {
            iconRes = this.specDark.iconRes;
        } else {
            iconRes = this.specWhite.iconRes;
            textColor = Color.BLACK;
            circleColor = Color.WHITE;
        }

        Bitmap bitmap = this.loadScaledResource(targetSize, targetSize, iconRes);
        boolean hasBitmap = bitmap != null;
        if (!hasBitmap) {
            int size = (int) targetSize;
            bitmap = this.createBlankBitmap(size, size);
        }

        Canvas canvas = new Canvas(bitmap);
        int canvasWidth = canvas.getWidth();
        float canvasSize = (float) canvasWidth;
        // Circle diameter = half the bitmap width when a background was loaded,
        // full bitmap width otherwise.
        float circleRadius = hasBitmap ? canvasSize * 0.5F : canvasSize;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.create(AdHost.defaultTypeface, Typeface.BOLD));
        // The text is capped at 65 % of the width in both directions, so a 100 px bubble allows 65
        // px.
        float maxTextSize = canvasSize * 0.65F;
        textPaint.setTextSize(maxTextSize);
        Rect textBounds = new Rect();
        // Font-stepping loop — shrink until both text dimensions fit within maxTextSize
        float fontSize = maxTextSize;

        try {
            boolean fits;
            // Each pass shrinks the text by one pixel, and textBounds keeps the bounds measured at
            // the last size tried. An empty label has zero bounds and fits at once.
            do {
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                fits = textBounds.width() <= maxTextSize && textBounds.height() <= maxTextSize;
                if (!fits) {
                    fontSize -= 1.0F;
                    textPaint.setTextSize(fontSize);
                }
            } while (!fits);
        } catch (Exception e) {
        }

        int textWidth = (int) textPaint.measureText(label);
        // The advance width centers the text horizontally. The baseline is placed so that the
        // glyph box is centered vertically: size 100 with bounds top -40 and bottom 10 gives
        // baseline 65 and a box from 25 to 75.
        float leftX = (canvasWidth - textWidth) * 0.5F;
        float topY = (canvasSize + (float) textBounds.height()) * 0.5F - (float) textBounds.bottom;

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setDither(true);
        float cx = canvasSize * 0.5F;
        float cy = canvasSize * 0.5F;
        // The circle is drawn before the text so that the text stays on top.
        canvas.drawCircle(cx, cy, circleRadius * 0.5F, circlePaint);
        canvas.drawText(label, leftX, topY, textPaint);
        return bitmap;
    }

    /**
     * Load a drawable resource and scale it to <code>(targetWidth × targetHeight)</code>
     * pixels in one call.
     */
    public final synchronized Bitmap loadScaledResource(float targetWidth, float targetHeight, int resourceId) {
        // Target sizes are truncated to whole pixels before scaling, so 56.9 asks for 56. Decode
        // failures, including OutOfMemoryError, leave resourceBitmap null.
        int width = (int) targetWidth;
        int height = (int) targetHeight;
        BitmapHelper bitmapHelper = this.bitmapHelper;
        Bitmap resourceBitmap = null;

        try {
            android.content.res.Resources resources = ((AppCompatActivity) bitmapHelper.activity).getResources();
            resourceBitmap = BitmapFactory.decodeResource(resources, resourceId);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }

        return bitmapHelper.scale(resourceBitmap, width, height);
    }

    /**
     * Compose two bitmaps on the tinted peg background: index 0 with the
     * first resource on top, index 1 with the second.
     */
    public final Bitmap[] buildBitmapPair(int firstRes, int res, float targetSize) {
        // The tinted background created here is owned by composeBitmapPair, which recycles it.
        Bitmap asset = this.loadScaledResource(targetSize, targetSize, 2131230891);
        asset = this.applyPaletteFilter(asset);
        return this.composeBitmapPair(firstRes, res, targetSize, asset);
    }

    public final synchronized Bitmap[] composeBitmapPair(int firstRes, int resourceId, float
            targetSize, Bitmap base) {
        // Both results start from the same base. The base and both loaded icons are recycled
        // below, so callers must not use base afterwards. The third slot is always null.
        Bitmap asset1 = this.loadScaledResource(targetSize, targetSize, firstRes);
        Bitmap icon = this.loadScaledResource(targetSize, targetSize, resourceId);
        int textureCell = (int) targetSize;
        Bitmap texturePeg = this.createBlankBitmap(textureCell, textureCell);
        Bitmap textureSwap = this.createBlankBitmap(textureCell, textureCell);
        Canvas canvasPeg;
        Canvas canvasSwap;
        // A slot whose bitmap could not be allocated stays null.
        if (texturePeg != null) {
            canvasPeg = new Canvas(texturePeg);
            canvasPeg.drawBitmap(base, 0.0F, 0.0F, null);
            canvasPeg.drawBitmap(asset1, 0.0F, 0.0F, null);
        }

        if (textureSwap != null) {
            canvasSwap = new Canvas(textureSwap);
            canvasSwap.drawBitmap(base, 0.0F, 0.0F, null);
            canvasSwap.drawBitmap(icon, 0.0F, 0.0F, null);
        }

        this.recycleBitmap(base);
        this.recycleBitmap(asset1);
        this.recycleBitmap(icon);
        Bitmap[] result = new Bitmap[]{texturePeg, textureSwap, null};
        return result;
    }

    /**
     * Build two vertical strips of three single-peg panels each, one third of
     * {@code maxHeight} wide: the first with the dark icon on every peg, the
     * second with the white icon.
     */
    public final Bitmap[] buildIconSet(float maxHeight) {
        // Each strip holds three square cells of maxHeight / 3, so maxHeight 300 gives two strips
        // of 100 × 300.
        float stripW = maxHeight / 3.0F;
        int stripHeight = (int) maxHeight;
        Bitmap[] strips = new Bitmap[3];
        int stripWidth = (int) stripW;
        Bitmap stripA = this.createBlankBitmap(stripWidth, stripHeight);
        Bitmap stripB = this.createBlankBitmap(stripWidth, stripHeight);
        // Loaded untinted, since the palette filter is applied once on the next line.
        CurveData panel = this.createBubbleSized(stripW, stripW, this.layoutOne, false);
        panel.curveBitmap = this.applyPaletteFilter(panel.curveBitmap);
        // These offsets center the panel inside its cell. With the square single-peg layout the
        // panel fills the cell, so both come out at about 0.
        float panelX = (stripW - panel.startX) / 2.0F;
        float panelY = (stripW - panel.startY) / 2.0F;
        // The icon is endY square and centered on the layout's peg point. Example for a 100 px
        // cell: point (51.9, 48.7) and endY 62.2 put the icon at (20.7, 17.6).
        float iconX = panel.getPoint(0)[0] + panelX - panel.endY / 2.0F;
        float iconY = panel.getPoint(0)[1] + panelY - panel.endY / 2.0F;
        Canvas canvas = new Canvas();
        Bitmap mask = null;

        for (int pass = 0; pass < 2; ++pass) {
            if (pass == 0) {
                // Without a panel bitmap no strip is attached and the strip stays blank; any
                // exception from the draws below is swallowed.
                if (panel.curveBitmap != null) {
                    canvas.setBitmap(stripA);
                }
                float maskSize = panel.endY;
                // First strip: dark spec icon on each peg.
                mask = this.loadScaledResource(maskSize, maskSize, 2131231050);
            } else {
                if (panel.curveBitmap != null) {
                    canvas.setBitmap(stripB);
                }
                // The dark icon is recycled only after the first strip has been drawn with it.
                this.recycleBitmap(mask);
                float maskSize = panel.endY;
                // Second strip: white spec icon on each peg.
                mask = this.loadScaledResource(maskSize, maskSize, 2131231022);
            }
            float rowPanelY = panelY;

            float rowIconY = iconY;
            for (int row = 0; row < 3; ++row) {
                try {
                    canvas.drawBitmap(panel.curveBitmap, panelX, rowPanelY, null);
                    canvas.drawBitmap(mask, iconX, rowIconY, null);
                } catch (Exception e) {
                }
                rowIconY += stripW;
                rowPanelY += stripW;
            }

        }
        strips[0] = stripA;
        strips[1] = stripB;
        strips[2] = null;
        // The panel and the last icon are recycled here. The caller owns the two strips, and slot
        // 2 is always null.
        this.recycleBubble(panel);
        this.recycleBitmap(mask);
        return strips;
    }

    /**
     * Return the cached bitmap for a spec id.
     *
     *   12   → pictureDefault
     *   13   → pictureAlt
     *   0    → null
     *   else → primaryBitmaps.get(id)
     */
    public final synchronized Bitmap getBitmapById(int id) {

        // 12 and 13 are not ids of any spec in buttons. They select the white and dark icons sized
        // for cacheLoaded, and 0 means no peg.
        if (id == 12) {
            return this.pictureDefault;
        }
        if (id == 13) {
            return this.pictureAlt;
        }
        if (id == 0) {
            return null;
        }
        try {
            // This returns null while primaryBitmaps is missing, and also between a recycleMap and
            // the refill that follows it. A returned bitmap is recycled by the next rebuild of
            // this cache, so it should not be kept.
            return (Bitmap) this.primaryBitmaps.get(id);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /** Return the cached ghost bitmap for a spec id, or null for id 0. */
    public final synchronized Bitmap getGhostBitmap(int id) {
        if (id == 0) {
            return null;
        }
        try {
            return (Bitmap) this.ghostBitmaps.get(id);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Return the secondary bitmap for a spec id, falling back to the primary
     * one; null for id 0 or when a cache is missing.
     */
    public final synchronized Bitmap getSecondaryBitmap(int id) {
        Bitmap result;
        if (id == 0) {
            result = null;
        } else {
            try {
                // Outside levels 7–9, rebuildSecondaryCaches leaves this map empty, so every
                // lookup falls back to primaryBitmaps. A missing secondary map gives null, not the
                // primary bitmap.
                result = (Bitmap) this.secondaryBitmaps.get(id);
                if (result == null) {
                    result = (Bitmap) this.primaryBitmaps.get(id);
                }
            } catch (NullPointerException e) {
                result = null;
            }
        }
        return result;
    }

    /** Return the tertiary bitmap for a spec id, or null for id 0. */
    public final synchronized Bitmap getTertiaryBitmap(int id) {
        if (id == 0) {
            return null;
        }
        try {
            return (Bitmap) this.tertiaryBitmaps.get(id);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /** Panel layout for the given number of pegs per row; five for unknown counts. */
    public final CurveSegment pickLayout(int layoutIdx) {
        CurveSegment layout;
        switch (layoutIdx) {
            // Counts 1 and 5, and any unknown count, fall through to layoutFive; the single-peg
            // layout is only used directly.
            case 4:
                layout = this.layoutFour;
                break;
            case 6:
                layout = this.layoutSix;
                break;
            case 7:
                layout = this.layoutSeven;
                break;
            case 8:
                layout = this.layoutEight;
                break;
            case 9:
                layout = this.layoutNine;
                break;
            default:
                layout = this.layoutFive;
                break;
        }
        return layout;
    }

    /**
     * Build an untinted single-peg panel and the dark icon at its peg size.
     *
     * @return {panel, icon}
     */
    public final synchronized Object[] buildPreview(float width) {
        // Unlike createBubble, this does not pass the panel bitmap through the palette filter. The
        // caller owns both the panel and the icon.
        CurveData slot = this.createBubbleSized(width, width, this.layoutOne, false);
        float pegSize = slot.endY;
        Bitmap mask = this.loadScaledResource(pegSize, pegSize, 2131231050);
        return new Object[]{slot, mask};
    }

    /**
     * Load the bitmaps of the game's colors, or of the 16 default colors when
     * the game has none, into the map; the primary spec is always added.
     *
     * @param target the map to populate
     * @param bgSize the peg diameter in pixels
     */
    public final void fillBitmapMap(ConcurrentHashMap target, float bgSize) {
        synchronized (this) {
            ArrayList colorIds = this.host.mastermind.pool;
            if (colorIds == null) {
                colorIds = new ArrayList();

                for (int i = 0; i < 16; ++i) {
                    // With no game colors, the first 16 entries of Mastermind.colorCodes9 are
                    // used, so that array must hold at least 16.
                    colorIds.add(Integer.valueOf(Mastermind.colorCodes9[i]));
                }
            }

            // The game's style picks the drawable or label for each spec, as in buildSpecBitmap.
            int style = this.host.mastermind.symbols;

            for (Integer colorId : (ArrayList<Integer>) colorIds) {
                for (ButtonSpec spec : (ArrayList<ButtonSpec>) this.buttons) {
                    // Color ids without a matching spec are skipped, and a repeated id overwrites
                    // the same key.
                    if (spec.id == colorId.intValue()) {
                        this.putSpecEntry(target, spec, bgSize, style);
                    }
                }
            }
            // Spec 11 is added even when the game's colors do not include it.
            if (!target.containsKey(this.specPrimary.id)) {
                this.putSpecEntry(target, this.specPrimary, bgSize, style);
            }
        }
    }

    /**
     * Load the panel drawable of a {@link CurveData} at its size and
     * optionally tint it with the palette filter.
     */
    public final void loadBubbleBitmap(CurveData bubble, boolean applyPaletteFilter) {
        if (bubble != null) {
            synchronized (bubble) {
                // type holds the drawable resource id, and the bitmap is loaded at the panel's
                // scaled width and height.
                int resourceId = bubble.segments.type;
                Bitmap bitmap = this.loadScaledResource(bubble.startX, bubble.startY, resourceId);
                bubble.curveBitmap = bitmap;
                // When tinting makes a copy, drawWithFilter has already recycled the loaded
                // bitmap, so only curveBitmap is kept.
                if (applyPaletteFilter) {
                    bubble.curveBitmap = this.applyPaletteFilter(bitmap);
                }
            }
        }
    }

    /** Rebuild {@link #lastTrail} from {@link #arrowShape} at the given size. */
    public final SpriteData updateArrowSprite(float width, float height) {
        if (this.lastTrail != null) {

            synchronized (this.lastTrail) {
                // The old sprite's bitmap is recycled before the replacement is built, so sprites
                // returned earlier can no longer be drawn.
                this.recycleBitmap(this.lastTrail.bitmap);
            }
        }

        this.lastTrail = this.buildArrowSprite(this.arrowShape, width, height);
        return this.lastTrail;
    }

    public final SpriteData buildArrowSprite(CellData cellData, float width, float height) {
        SpriteData sprite = new SpriteData();
        sprite.originY = height;
        sprite.originX = width;
        sprite.bitmap = this.loadScaledResource(width, height, cellData.index);
        sprite.values = new float[cellData.coordinates.length];

        // Coordinates alternate x and y; scale each to the sprite size.
        for (int i = 0; i < sprite.values.length - 1; ++i) {
            // Each pass fills one x, scaled by width / scale, and one y, scaled by height /
            // offset. The loop stops at length − 1, so an odd-length array leaves its last value
            // 0. Example: arrowShape at 382 × 94.5 turns {73, 8, 690, 132} into {36.5, 4, 345,
            // 66}.
            float scale = cellData.scale;
            float originX = sprite.originX;
            float[] coordinates = cellData.coordinates;
            sprite.values[i] = originX * coordinates[i] / scale;
            ++i;
            scale = cellData.offset;
            coordinates = cellData.coordinates;
            sprite.values[i] = sprite.originY * coordinates[i] / scale;
        }
        return sprite;
    }

    public final void rebuildOverlay() {
        Bitmap previous = this.pictureOverlay;
        try {
            // This requires cacheCurrent; without it the NullPointerException is caught and
            // pictureOverlay becomes null. In both cases the previous overlay is recycled after
            // the field is replaced.
            float pegSize = this.cacheCurrent.endY;
            Bitmap background = this.loadScaledResource(pegSize, pegSize, 2131230891);
            background = this.applyPaletteFilter(background);
            Bitmap overlay = this.loadScaledResource(pegSize, pegSize, 2131230925);
            int overlayWidth = (int) pegSize;
            int overlayHeight = (int) pegSize;
            Bitmap composed = this.createBlankBitmap(overlayWidth, overlayHeight);
            this.pictureOverlay = composed;
            Canvas canvas = new Canvas(this.pictureOverlay);
            // The tinted background goes first, and the overlay resource is drawn over it.
            if (background != null) {
                canvas.drawBitmap(background, 0.0F, 0.0F, null);
            }

            if (overlay != null) {
                canvas.drawBitmap(overlay, 0.0F, 0.0F, null);
            }
            // Both are copied into the composed bitmap, so they are no longer needed.
            this.recycleBitmap(background);
            this.recycleBitmap(overlay);
        } catch (Exception e) {
            this.pictureOverlay = null;
        }

        this.recycleBitmap(previous);
    }

    public final void rebuildSecondaryCaches(float bubbleDiameter) {
        if (this.secondaryBitmaps != null) {
            this.recycleMap(this.secondaryBitmaps);
        } else {
            this.secondaryBitmaps = new ConcurrentHashMap();
        }
        int colorScheme = this.host.mastermind.codeLength;
        // Only levels 7–9 fill the secondary cache, but it is cleared on every call.
        if (colorScheme == 7 || colorScheme == 8 || colorScheme == 9) {
            this.fillBitmapMap(this.secondaryBitmaps, bubbleDiameter);
        }
        if (this.ghostBitmaps != null) {
            this.recycleMap(this.ghostBitmaps);
        } else {
            this.ghostBitmaps = new ConcurrentHashMap();
        }
        // Ghost pegs are 84 % of the diameter: 62.2 gives 52.3, which is loaded at 52 px.
        this.fillBitmapMap(this.ghostBitmaps, 0.84F * bubbleDiameter);
    }

    public final void rebuildTertiaryCache(float bubbleDiameter) {
        synchronized (this) {
            ConcurrentHashMap localTertiary = tertiaryBitmaps;
            if (localTertiary != null) {
                recycleMap(tertiaryBitmaps);
            } else {
                tertiaryBitmaps = new ConcurrentHashMap();
            }
            // The map instance is kept and refilled, so existing references to it stay valid.
            fillBitmapMap(tertiaryBitmaps, bubbleDiameter);
        }
    }

    public final synchronized CurveData createBubble(float maxWidth, float maxHeight, CurveSegment segment) {
        return this.createBubbleSized(maxWidth, maxHeight, segment, true);
    }

    /**
     * Scale a panel layout to the largest size that fits maxWidth × maxHeight,
     * keeping its aspect ratio, scale its peg positions and load its bitmap,
     * optionally tinted with the palette filter.
     */
    public final synchronized CurveData createBubbleSized(float maxWidth, float maxHeight, CurveSegment segment, boolean applyFilter) {
        CurveData bubble = new CurveData();
        bubble.segments = segment;
        bubble.pointCount = segment.pointCount;
        float height = maxHeight;

        float width;
        // Steps the height down one pixel at a time from maxHeight until the width that keeps the
        // layout's aspect ratio fits maxWidth. Example: layoutFour (633 × 189) into 300 × 200
        // tries 200, 199, … and stops at height 89, width 633 × 89 / 189 ≈ 298.1. The result
        // height is maxHeight minus a whole number, and the number of passes grows with how far
        // maxHeight overshoots.
        do {
            bubble.startY = height;
            width = this.scaleProportion(segment.startX, segment.startY, height);
            bubble.startX = width;
            --height;
        } while (width > maxWidth || bubble.startY > maxHeight);
        // The peg width (length) is scaled by the same factor as the panel width, so 98 on the
        // 189-wide layout becomes about 51.9 at 100 px.
        bubble.endX = width * segment.length / segment.startX;
        // Allocate and populate the scaled point coordinate array
        bubble.points = new Point2D[bubble.pointCount];

        int count;
        for (int i = 0; ; ++i) {
            count = bubble.pointCount;
            if (i >= count) {
                break;
            }
            Point2D source = segment.points[i];
            // Peg centers are scaled separately in x and y by the ratio of the new width and
            // height to the layout's natural ones.
            float x = bubble.startX * source.x / segment.startX;
            float y = bubble.startY * source.y / segment.startY;
            bubble.points[i] = new Point2D(x, y);
        }

        // With several pegs the step equals the gap between the first two peg centers, because
        // pegWidth cancels out, and the peg size endY is 82 % of it. Example: layoutFour at width
        // 298.1 puts pegs at x 45.7 and 114.4, so step ≈ 68.8 and endY ≈ 56.4. A layout with more
        // than one peg therefore needs at least two points.
        if (count != 1) {
            float gap = bubble.points[1].x - bubble.points[0].x;
            float pegWidth = bubble.endX;
            bubble.step = pegWidth + (gap - pegWidth);
            bubble.endY = bubble.step * 0.82F;
        } else {
            // A single peg has no gap, so its size is 1.2 × the scaled peg width and the step is
            // the requested width. Example: layoutOne at 100 × 100 gives endX ≈ 51.9 and endY ≈
            // 62.2.
            bubble.endY = bubble.endX * 1.2F;
            bubble.step = maxWidth;
        }

        this.loadBubbleBitmap(bubble, applyFilter);
        return bubble;
    }
}
