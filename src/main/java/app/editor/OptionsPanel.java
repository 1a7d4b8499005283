/*
 * Builds and draws the options screen: a left column of image buttons (four, or five in super
 * mode), then a vertical background strip, then a right column of option rows split into groups by
 * a separator bitmap. All positions are worked out once in the constructor from the panel size and
 * padding. Each option row is an OptionButton whose id picks the GameStatus field behind its check
 * mark. All text rows share the one buttonData array, so recolorSprite swapping its bubble
 * recolours every row at once. refreshImages rebuilds the palette-dependent bitmaps; the
 * set*Labels methods retitle the repeated/extra rows; release recycles what the panel holds.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.core.AdHost;

import app.graphics.BitmapHelper;
import app.graphics.BubbleBoardRenderer;
import app.graphics.CurveData;

import app.settings.Mastermind;

import util.MathUtil;

import view.ViewNode;

import app.widget.ImageButton;
import app.util.ResourceLookup;

public final class OptionsPanel extends ViewNode {
    public final AdHost state;
    public final BubbleBoardRenderer resources;
    /**
     * Twice the constructor's padding argument; the constructor mixes this doubled value with the
     * raw argument, so check which one each expression uses.
     */
    public final float padding;
    public final float iconSize;
    /**
     * Width of the separator bitmap: 90% of the right column's width.
     */
    public final float previewBitmapSize;
    public final ImageButton slot0;
    public Bitmap[] slot0Frames;
    public final ImageButton slot1;
    public Bitmap[] slot1Frames;
    public final ImageButton slot2;
    public Bitmap[] slot2Frames;
    public final ImageButton slot4;
    public Bitmap[] slot4Frames;
    public final ImageButton slot3;
    public Bitmap[] slot3Frames;
    public Bitmap previewBitmap;
    /**
     * Length of the rotated background strip, 90% of the panel height.
     */
    public final float previewSize;
    public Bitmap previewImage;
    public final float[] previewOffset;
    /**
     * Two-slot array shared by every text row: a bubble CurveData and a check Bitmap; set to null
     * by release.
     */
    public Object[] buttonData;
    public final OptionButton buttonB;
    public final OptionButton buttonA;
    public final OptionButton buttonC;
    public final OptionButton buttonD;
    /**
     * Anchors are offsets from the panel origin where draw places the separator bitmap, one below
     * each group of rows.
     */
    public final float[] anchorA;
    public final float[] anchorB;
    public final float[] anchorC;
    public final float[] anchorD;
    public final OptionButton autoCompleteButton;
    public final OptionButton repeatedItem;
    public final OptionButton extraItem;
    public final float[] anchorE;
    public final float[] anchorF;
    /**
     * Running vertical cursor, relative to the panel top, first for the left icon column and then
     * reset for the right column.
     */
    public float rowY;


    /**
     * Initializes and configures the option panel layout.
     *
     * @param x X coordinate of the panel.
     * @param y Y coordinate of the panel.
     * @param width Total width of the panel.
     * @param height Total height of the panel.
     * @param padding Padding between elements.
     */
    public OptionsPanel(
            float x,
            float y,
            float width,
            float height,
            float padding
    ) {
        super(x, y, width, height);
        this.setId(61);
        this.setPanelId(60);
        this.state = AdHost.getInstance();
        this.resources = this.state.renderer;
        this.padding = padding * 2;

        float contentHeight = height - this.padding;
        // Removes four raw paddings plus the doubled one, i.e. six paddings: width 600 and padding
        // 10 give 540, so primaryWidth is 81.
        float contentWidth = width - padding * 4.0f - this.padding;
        float primaryWidth = contentWidth * 0.15f;
        this.rowY = padding;

        Mastermind settings = this.state.mastermind;
        int mode = settings.launchCount;
        // Super mode needs launchCount above 2, askToRate set and launchCount divisible by 3 (3,
        // 6, 9 ...); it adds a fifth row for slot3, so a contentHeight of 400 gives sections of 80
        // instead of 100.
        boolean isClassic = mode > 2 && settings.askToRate;
        boolean isSuperMode = isClassic && mode % 3 == 0;
        float sectionHeight = contentHeight / (isSuperMode ? 5f : 4f);

        iconSize = Math.min(
                sectionHeight,
                primaryWidth
        );
        // Vertical inset that centres a square icon in its section: section 100 and icon 81 give
        // 9.5.
        float difference = 0.5f * (sectionHeight - iconSize);

        //Initialize slot 0
        slot0Frames = resources.buildBitmapPair(
                2131230932,
                2131230933,
                iconSize
        );
        slot0 = new ImageButton(
                getX() + padding,
                getY() + padding + difference,
                primaryWidth,
                iconSize,
                slot0Frames
        );
        // Ids are not in slot order: slot0 91, slot4 92, slot2 93, slot1 94, slot3 95.
        slot0.setId(91);
        slot0.setPanelId(getPanelId());
        this.addChild(slot0);

        rowY += sectionHeight;
        slot1Frames = resources.buildBitmapPair(
                2131230928,
                2131230929,
                iconSize
        );
        slot1 = new ImageButton(
                getX() + padding,
                getY() + rowY + difference,
                primaryWidth,
                iconSize,
                slot1Frames
        );
        slot1.setId(94);
        slot1.setPanelId(getPanelId());
        this.addChild(slot1);

        rowY += sectionHeight;
        slot2Frames = resources.buildBitmapPair(
                2131230930,
                2131230931,
                iconSize
        );
        slot2 = new ImageButton(
                getX() + padding,
                getY() + rowY + difference,
                primaryWidth,
                iconSize,
                slot2Frames
        );
        slot2.setId(93);
        slot2.setPanelId(getPanelId());
        this.addChild(slot2);

        // Outside super mode slot3 and slot3Frames stay null; reloadSlot3 and release test for
        // that.
        if (isSuperMode) {
            rowY += sectionHeight;
            slot3Frames = resources.buildBitmapPair(
                    2131230938,
                    2131230939,
                    iconSize
            );
            slot3 = new ImageButton(
                    getX() + padding,
                    getY() + rowY + difference,
                    primaryWidth,
                    iconSize,
                    slot3Frames
            );
            slot3.setId(95);
            slot3.setPanelId(getPanelId());
            this.addChild(slot3);
        } else {
            slot3 = null;
        }
        // Advances in both branches, so slot4 always takes the last section, the fourth or the
        // fifth.
        rowY += sectionHeight;

        //Initialize slot 4
        slot4Frames = resources.buildBitmapPair(
                2131230926,
                2131230927,
                iconSize
        );
        slot4 = new ImageButton(
                getX() + padding,
                getY() + rowY + difference,
                primaryWidth,
                iconSize,
                slot4Frames
        );
        slot4.setId(92);
        slot4.setPanelId(getPanelId());
        this.addChild(slot4);

        //Initialize the separator bitmap
        float optionsWidth = contentWidth - primaryWidth;
        this.previewBitmapSize = optionsWidth * 0.9f;

        // The separator is previewBitmapSize wide and one doubled padding tall, with the current
        // palette filter applied.
        this.previewBitmap = this.resources.applyPaletteFilter(
                this.resources.loadScaledResource(
                        previewBitmapSize,
                        this.padding,
                        2131231082
                )
        );

        //Build the option panel buttons
        float optionsX = padding * 3.0f + primaryWidth + this.padding;
        // hOffset becomes the x of every separator anchor.
        float hOffset = MathUtil.divideDifference(
                optionsWidth,
                previewBitmapSize,
                2f,
                optionsX
        );
        // The preview row is 80% of the icon column width; each of the four preview squares is
        // that height minus the doubled padding, e.g. 64.8 - 20 = 44.8.
        float previewRowHeight = primaryWidth * 0.8f;
        float margin = previewRowHeight - this.padding;
        // Resets the cursor for the right column; the icon column's value is no longer needed.
        this.rowY = padding;
        float previewSprite = margin * 0.9f;
        Object[] dSize;

        //color preview
        dSize = resources.buildPreview(previewSprite);
        // Preview buttons sit side by side along the top, one margin apart, with ids 81..84
        // matching palette values 0..3 in OptionButton.
        this.buttonA = new OptionButton(
                getX() + optionsX,
                getY() + padding,
                margin,
                margin,
                dSize,
                null,
                null,
                81
        );
        this.addChild(buttonA);

        //number preview
        dSize = resources.buildPreview(previewSprite);
        // The number, emoticon and animal previews recolour their own bubble with one theme's
        // secondary paint; buttonA keeps the unfiltered bubble.
        CurveData sprite = (CurveData) dSize[0];
        Bitmap bitmap = sprite.curveBitmap;
        AdHost host = resources.host;
        // loadTheme runs before each theme field is read.
        host.loadTheme();
        sprite.curveBitmap = resources.drawWithFilter(
                bitmap,
                host.theme.initiationTheme.secondaryPaint
        );
        this.buttonB = new OptionButton(
                getX() + optionsX + margin,
                getY() + padding,
                margin,
                margin,
                dSize,
                null,
                null,
                82
        );
        this.addChild(buttonB);

        //emoticon preview
        dSize = resources.buildPreview(previewSprite);
        sprite = (CurveData) dSize[0];
        bitmap = sprite.curveBitmap;
        host.loadTheme();
        sprite.curveBitmap = resources.drawWithFilter(
                bitmap,
                host.theme.twoColorTheme.secondaryPaint
        );
        this.buttonC = new OptionButton(
                margin * 2.0f + (getX() + optionsX),
                getY() + padding,
                margin,
                margin,
                dSize,
                null,
                null,
                83
        );
        this.addChild(buttonC);

        //animal preview
        dSize = resources.buildPreview(previewSprite);
        sprite = (CurveData) dSize[0];
        bitmap = sprite.curveBitmap;
        host.loadTheme();
        sprite.curveBitmap = resources.drawWithFilter(
                bitmap,
                host.theme.guessTheme.secondaryPaint
        );
        this.buttonD = new OptionButton(
                3.0f * margin + (getX() + optionsX),
                getY() + padding,
                margin,
                margin,
                dSize,
                null,
                null,
                84
        );
        this.addChild(buttonD);

        // First separator lies right under the preview row.
        rowY = padding + margin;
        this.anchorA = new float[]{hOffset, rowY};
        // Splits the height left under the preview row into 14 equal rows, one for each row line
        // built below: contentHeight 380, previewRowHeight 64.8 and doubled padding 20 give (380 -
        // 64.8 - 100) / 14 ≈ 15.4.
        float bSize = (contentHeight - previewRowHeight - 5 * this.padding) / 14;
        rowY += this.padding;

        // The bubble fills 80% of a row so it fits the left square of each OptionButton.
        float bubbleSize = bSize * 0.8f;
        CurveData spriteData = resources.createBubble(
                bubbleSize,
                bubbleSize,
                resources.layoutOne
        );
        // The check icon is loaded at the bubble's endY in both directions, matching the icon size
        // OptionButton assumes when centring it.
        this.buttonData = new Object[]{
                spriteData,
                resources.loadScaledResource(
                        spriteData.endY,
                        spriteData.endY,
                        2131231050
                )
        };

        Paint optionsText = new Paint(Paint.ANTI_ALIAS_FLAG);
        optionsText.setColor(Color.BLACK);
        // Label text is 90% of the bubble bitmap height so it lines up with the bubble.
        optionsText.setTextSize(((CurveData) buttonData[0]).curveBitmap.getHeight() * 0.9f);
        optionsText.setDither(true);
        optionsText.setStyle(Paint.Style.FILL);
        optionsText.setAlpha(200);

        Typeface typeface = state.loadFont("shadow.otf", true);
        Typeface defaultTypeface = AdHost.defaultTypeface;
        // When loadFont gives back the default typeface, an italic version of it is used instead.
        if (typeface.equals(defaultTypeface)) {
            optionsText.setTypeface(Typeface.create(defaultTypeface, Typeface.ITALIC));
        } else {
            optionsText.setTypeface(typeface);
        }

        // The right column is split into two equal columns for paired rows; full-width rows use
        // optionsWidth.
        float halfWidth = optionsWidth / 2.0f;
        float secondWidth = optionsWidth - halfWidth;
        float secondColumnX = optionsX + halfWidth;

        //board sizes, first column
        float firstRowY = rowY;
        String s = ResourceLookup.getString(2131820650, "Mini", state.activity).concat("4");
        OptionButton button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                62
        );
        this.addChild(button);
        this.rowY = rowY + bSize;
        float secondRowY = rowY;

        s = ResourceLookup.getString(2131820651, "Super", state.activity).concat("5");
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                63
        );
        this.addChild(button);
        this.rowY = rowY + bSize;

        s = ResourceLookup.getString(2131820649, "Mega", state.activity).concat("6");
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                64
        );
        // The cursor stays on the third row here, so Titan below shares it with Mega.
        this.addChild(button);

        //board sizes, second column
        s = ResourceLookup.getString(2131820648, "Giant", state.activity).concat("7");
        button = new OptionButton(
                getX() + secondColumnX,
                getY() + firstRowY,
                secondWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                65
        );
        this.addChild(button);

        s = ResourceLookup.getString(2131820647, "Colossus", state.activity).concat("8");
        button = new OptionButton(
                getX() + secondColumnX,
                getY() + secondRowY,
                secondWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                66
        );
        this.addChild(button);

        s = ResourceLookup.getString(2131820652, "Titan", state.activity).concat("9");
        button = new OptionButton(
                getX() + secondColumnX,
                getY() + rowY,
                secondWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                67
        );
        this.addChild(button);
        // The cursor moves past the third row only after both columns are placed.
        this.rowY += bSize;

        // Each separator anchor is followed by a doubled-padding gap before the next group.
        this.anchorB = new float[]{hOffset, rowY};
        rowY += this.padding;

        //Initiation mode
        s = ResourceLookup.getString(2131820717, "Initiation Mode", state.activity);
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                optionsWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                68
        );
        this.addChild(button);
        this.rowY = rowY + bSize;

        //Classic mode
        s = ResourceLookup.getString(2131820716, "Classic Mode", state.activity);
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                optionsWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                69
        );
        this.addChild(button);
        rowY += bSize;

        this.anchorC = new float[]{hOffset, rowY};
        rowY += this.padding;

        s = ResourceLookup.getString(2131820590, "Autocomplete", state.activity);
        // Autocomplete keeps a field because setAutoCompleteEnabled changes it later; it, Zoom,
        // AutoCheck, Sound and Flash each get their own Paint copy, not the shared optionsText.
        this.autoCompleteButton = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                optionsWidth,
                bSize,
                buttonData,
                s,
                new Paint(optionsText),
                70
        );
        this.addChild(autoCompleteButton);
        rowY += bSize;

        //zoom
        s = ResourceLookup.getString(2131820857, "Zoom", state.activity);
        // Zoom takes only the left half and has its row to itself.
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                new Paint(optionsText),
                79
        );
        this.addChild(button);
        rowY += bSize;

        //AUTO_CHECK
        s = ResourceLookup.getString(2131820589, "AutoCheck", state.activity);
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                optionsWidth,
                bSize,
                buttonData,
                s,
                new Paint(optionsText),
                85
        );
        this.addChild(button);
        rowY += bSize;

        this.anchorD = new float[]{hOffset, rowY};
        rowY += this.padding;

        // Symbol grid: the left column holds Colors, Numbers, Emoticons (ids 71, 72, 73) and the
        // right column Shapes, Letters, Animals (ids 75, 76, 74), each row placed before the
        // cursor moves.
        s = ResourceLookup.getString(2131820609, "Colors", state.activity);
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                71
        );
        this.addChild(button);

        s = ResourceLookup.getString(2131820644, "Shapes", state.activity);
        button = new OptionButton(
                getX() + secondColumnX,
                getY() + rowY,
                secondWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                75
        );
        this.addChild(button);
        this.rowY += bSize;

        s = ResourceLookup.getString(2131820817, "Numbers", state.activity);
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                72
        );
        this.addChild(button);

        s = ResourceLookup.getString(2131820675, "Letters", state.activity);
        button = new OptionButton(
                getX() + secondColumnX,
                getY() + rowY,
                secondWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                76
        );
        this.addChild(button);
        this.rowY += bSize;

        s = ResourceLookup.getString(2131820632, "Emoticons", state.activity);
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                73
        );
        this.addChild(button);

        s = ResourceLookup.getString(2131820585, "Animals", state.activity);
        button = new OptionButton(
                getX() + secondColumnX,
                getY() + rowY,
                secondWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                74
        );
        this.addChild(button);
        this.rowY += bSize;

        this.anchorE = new float[]{hOffset, rowY};
        rowY += this.padding;

        // Repeated and Extra start with the colour titles; the set*Labels methods later swap them
        // for the current symbol set.
        s = ResourceLookup.getString(2131820610, "Repeated colors", state.activity);
        repeatedItem = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                optionsWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                77
        );
        this.addChild(repeatedItem);
        rowY += bSize;

        s = ResourceLookup.getString(2131820608, "Extra color", state.activity);
        extraItem = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                optionsWidth,
                bSize,
                buttonData,
                s,
                optionsText,
                78
        );
        this.addChild(extraItem);
        rowY += bSize;

        this.anchorF = new float[]{hOffset, rowY};
        rowY += this.padding;

        s = ResourceLookup.getString(2131820851, "Sound", state.activity);
        button = new OptionButton(
                getX() + optionsX,
                getY() + rowY,
                halfWidth,
                bSize,
                buttonData,
                s,
                new Paint(optionsText),
                80
        );
        this.addChild(button);

        s = ResourceLookup.getString(2131820646, "Flash", state.activity);
        button = new OptionButton(
                getX() + secondColumnX,
                getY() + rowY,
                secondWidth,
                bSize,
                buttonData,
                s,
                new Paint(optionsText),
                86
        );
        this.addChild(button);

        //load the rotated panel background
        this.previewSize = 0.9f * height;
        bitmap = resources.loadScaledResource(previewSize, this.padding, 2131231082);
        bitmap = BitmapHelper.rotate(bitmap, 90.0F);
        this.previewImage = this.resources.applyPaletteFilter(bitmap);
        // Places the strip just right of the icon column and centres it vertically: height 400
        // gives previewSize 360 and a y offset of 20.
        this.previewOffset = new float[]{
                this.padding + primaryWidth,
                (height - previewSize) / 2f,
        };
    }

    /**
     * Rebuilds the background and separator bitmaps, the shared bubble sprite and the button frames
     * so that they match the updated palette.
     */
    public final void refreshImages() {
        // Holds the panel lock across the whole rebuild so that label changes and release, which
        // lock the same object, cannot run in the middle of it.
        synchronized (this) {
            previewBitmap = resources.applyPaletteFilter(
                    resources.loadScaledResource(
                            previewBitmapSize,
                            this.padding,
                            2131231082
                    )
            );

            var bitmap = resources.loadScaledResource(
                    previewSize,
                    this.padding,
                    2131231082
            );
            bitmap = BitmapHelper.rotate(bitmap, 90.0F);
            previewImage = resources.applyPaletteFilter(bitmap);

            // Rebuilds the shared bubble before the slot frames; every slot reload skips a slot
            // whose button or frames are null.
            recolorSprite();
            reloadSlot0();
            reloadSlot4();
            reloadSlot1();
            reloadSlot2();
            reloadSlot3();
        }
    }

    /**
     * Disabling turns off touch on the Autocomplete row, disables its label and dims its bubble to
     * alpha 100; the check icon is drawn without iconPaint, so it stays opaque.
     */
    public final void setAutoCompleteEnabled(boolean enabled) {
        if (autoCompleteButton != null) {
            synchronized (autoCompleteButton) {
                autoCompleteButton.setTouchable(enabled);
                if (autoCompleteButton.labelItem != null) {
                    autoCompleteButton.labelItem.setEnabled(enabled);
                }
                autoCompleteButton.iconPaint.setAlpha(enabled ? 255 : 100);
            }
        }
    }

    /**
     * Reloads the frames of the slot1 button.
     */
    public final void reloadSlot1() {
        // Each reload holds the current frames array's lock while it builds a new pair for the
        // button, then stores the new array in the field.
        if (slot1Frames != null && slot1 != null) {
            synchronized (slot1Frames) {
                slot1Frames = resources.buildBitmapPair(
                        2131230928,
                        2131230929,
                        iconSize
                );
                slot1.setFrames(slot1Frames);
            }
        }
    }

    /**
     * Reloads the frames of the slot4 button.
     */
    public final void reloadSlot4() {
        if (slot4Frames != null && slot4 != null) {
            synchronized (slot4Frames) {
                slot4Frames = resources.buildBitmapPair(
                        2131230926,
                        2131230927,
                        iconSize
                );
                slot4.setFrames(slot4Frames);
            }
        }
    }

    /**
     * Reloads the frames of the slot2 button.
     */
    public final void reloadSlot2() {
        if (slot2Frames != null && slot2 != null) {
            synchronized (slot2Frames) {
                slot2Frames = resources.buildBitmapPair(
                        2131230930,
                        2131230931,
                        iconSize
                );
                slot2.setFrames(slot2Frames);
            }
        }
    }

    /**
     * Reloads the frames of the slot0 button.
     */
    public final void reloadSlot0() {
        if (slot0Frames != null && slot0 != null) {
            synchronized (slot0Frames) {
                slot0Frames = resources.buildBitmapPair(
                        2131230932,
                        2131230933,
                        iconSize
                );
                slot0.setFrames(slot0Frames);
            }
        }
    }

    /**
     * Reloads the frames of the slot3 button, if available.
     */
    public final void reloadSlot3() {
        // In normal mode slot3 is never built, so this returns without doing anything.
        if (slot3Frames != null && slot3 != null) {
            synchronized (slot3Frames) {
                slot3Frames = resources.buildBitmapPair(
                        2131230938,
                        2131230939,
                        iconSize
                );
                slot3.setFrames(slot3Frames);
            }
        }
    }

    /**
     * Rebuilds the bubble sprite shared by the option buttons and recycles the old bitmap.
     */
    public final void recolorSprite() {
        BubbleBoardRenderer renderer = this.resources;
        Object[] data = this.buttonData;

        if (data != null) {
            // The lock is the bubble object itself, which is then replaced in the array.
            Object lock = data[0];
            if (lock != null) {
                synchronized (lock) {
                    CurveData sprite = (CurveData) data[0];
                    Bitmap oldBitmap = sprite.curveBitmap;
                    // Takes startY as the bubble's size, so the new bubble keeps its dimensions,
                    // e.g. 12.3 by 12.3.
                    float size = sprite.startY;
                    // Every OptionButton sharing buttonData reads slot 0 when it draws, so the
                    // swap shows on all rows at once; the old bitmap is recycled only after the
                    // swap.
                    data[0] = renderer.createBubble(size, size, renderer.layoutOne);
                    renderer.recycleBitmap(oldBitmap);
                }
            }
        }
    }

    /**
     * Each set*Labels method locks the panel and retitles the Repeated and Extra rows for one
     * symbol set; the colour variant restores the constructor's titles.
     */
    public final void setNumberLabels() {
        synchronized (this) {
            if (this.repeatedItem != null) {
                this.repeatedItem.setLabel(
                        ResourceLookup.getString(
                                2131820818, "Repeated numbers", state.activity
                        )
                );
            }

            if (this.extraItem != null) {
                this.extraItem.setLabel(
                        ResourceLookup.getString(
                                2131820816, "Extra number", state.activity
                        )
                );
            }
        }
    }

    public final void setAnimalLabels() {
        synchronized (this) {
            if (this.repeatedItem != null) {
                this.repeatedItem.setLabel(
                        ResourceLookup.getString(
                                2131820586, "Repeated animals", state.activity
                        )
                );
            }

            if (this.extraItem != null) {
                this.extraItem.setLabel(
                        ResourceLookup.getString(
                                2131820584, "Extra animal", state.activity
                        )
                );
            }
        }
    }

    public final void setColorLabels() {
        synchronized (this) {
            if (this.repeatedItem != null) {
                this.repeatedItem.setLabel(
                        ResourceLookup.getString(
                                2131820610, "Repeated colors", state.activity
                        )
                );
            }

            if (this.extraItem != null) {
                this.extraItem.setLabel(
                        ResourceLookup.getString(
                                2131820608, "Extra color", state.activity
                        )
                );
            }
        }
    }

    public final void setEmoticonLabels() {
        synchronized (this) {
            if (this.repeatedItem != null) {
                this.repeatedItem.setLabel(
                        ResourceLookup.getString(
                                2131820633, "Repeated emoticons", state.activity
                        )
                );
            }

            if (this.extraItem != null) {
                this.extraItem.setLabel(
                        ResourceLookup.getString(
                                2131820631, "Extra emoticon", state.activity
                        )
                );
            }
        }
    }

    public final void setLetterLabels() {
        synchronized (this) {
            if (this.repeatedItem != null) {
                this.repeatedItem.setLabel(
                        ResourceLookup.getString(
                                2131820676, "Repeated letters", state.activity
                        )
                );
            }

            if (this.extraItem != null) {
                this.extraItem.setLabel(
                        ResourceLookup.getString(
                                2131820674, "Extra letter", state.activity
                        )
                );
            }
        }
    }

    public final void setShapeLabels() {
        synchronized (this) {
            if (this.repeatedItem != null) {
                this.repeatedItem.setLabel(
                        ResourceLookup.getString(
                                2131820645, "Repeated shapes", state.activity
                        )
                );
            }

            if (this.extraItem != null) {
                this.extraItem.setLabel(
                        ResourceLookup.getString(
                                2131820643, "Extra shape", state.activity
                        )
                );
            }
        }
    }

    /**
     * Draws the panel background followed by the separator bitmap at each anchor.
     *
     * @param canvas those elements will be drawn onto.
     */
    @Override
    public final void draw(
            Canvas canvas
    ) {
        if (canvas == null) {
            return;
        }

        // The background is drawn before the separators, so separators that overlap it appear on
        // top.
        Bitmap bitmap = previewImage;
        float[] pos;
        if (bitmap != null && !bitmap.isRecycled()) {
            pos = previewOffset;
            if (pos != null) {
                bitmap = previewImage;
                // Drawing holds the bitmap's lock, the same lock release takes before recycling
                // it.
                synchronized (bitmap) {
                    canvas.drawBitmap(
                            previewImage,
                            getX() + pos[0],
                            getY() + pos[1],
                            null
                    );
                }
            }
        }

        bitmap = previewBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = previewBitmap;
            // All six anchors reuse the one separator bitmap; an anchor left null is skipped.
            synchronized (bitmap) {
                if (anchorA != null) {
                    canvas.drawBitmap(
                            previewBitmap,
                            getX() + anchorA[0],
                            getY() + anchorA[1],
                            null
                    );
                }

                if (anchorB != null) {
                    canvas.drawBitmap(
                            previewBitmap,
                            getX() + anchorB[0],
                            getY() + anchorB[1],
                            null
                    );
                }

                if (anchorC != null) {
                    canvas.drawBitmap(
                            previewBitmap,
                            getX() + anchorC[0],
                            getY() + anchorC[1],
                            null
                    );
                }

                if (anchorD != null) {
                    canvas.drawBitmap(
                            previewBitmap,
                            getX() + anchorD[0],
                            getY() + anchorD[1],
                            null
                    );
                }

                if (anchorE != null) {
                    canvas.drawBitmap(
                            previewBitmap,
                            getX() + anchorE[0],
                            getY() + anchorE[1],
                            null
                    );
                }

                if (anchorF != null) {
                    canvas.drawBitmap(
                            previewBitmap,
                            getX() + anchorF[0],
                            getY() + anchorF[1],
                            null
                    );
                }
            }
        }
    }

    /**
     * Releases the bitmaps, the icon buttons and the preview buttons.
     */
    @Override
    public final void release() {
        synchronized (this) {
            // The base class is released first, then the panel's own bitmaps.
            super.release();

            Bitmap bitmap;
            Object data;

            bitmap = previewImage;
            if (bitmap != null) {
                synchronized (bitmap) {
                    bitmap = previewImage;
                    if (!bitmap.isRecycled()) {
                        bitmap = previewImage;
                        bitmap.recycle();
                    }

                    // Setting the field to null makes later draws skip the background instead of
                    // touching a recycled bitmap.
                    previewImage = null;
                }
            }

            bitmap = previewBitmap;
            if (bitmap != null) {
                synchronized (bitmap) {
                    bitmap = previewBitmap;
                    if (!bitmap.isRecycled()) {
                        bitmap = previewBitmap;
                        bitmap.recycle();
                    }

                    previewBitmap = null;
                }
            }

            Object[] data2 = buttonData;
            if (data2 != null) {
                synchronized (data2) {

                    data = buttonData[0];
                    if (data != null) {
                        resources.recycleBubble((CurveData) data);
                    }

                    data = buttonData[1];
                    if (data != null) {
                        resources.recycleBitmap((Bitmap) data);
                    }

                    // With buttonData set to null, later recolorSprite calls skip their work.
                    buttonData = null;
                }
            }

            ImageButton slot;
            slot = slot0;
            if (slot != null) {
                slot.release();
            }

            slot = slot1;
            if (slot != null) {
                slot.release();
            }

            slot = slot2;
            if (slot != null) {
                slot.release();
            }

            slot = slot4;
            if (slot != null) {
                slot.release();
            }

            slot = slot3;
            if (slot != null) {
                slot.release();
            }

            // Only the four preview buttons are released here, each recycling its own bubble and
            // icon; the text rows' shared bubble and icon went back through buttonData above.
            data = buttonB;
            if (data != null) {
                ((OptionButton) data).release();
            }

            data = buttonA;
            if (data != null) {
                ((OptionButton) data).release();
            }

            data = buttonC;
            if (data != null) {
                ((OptionButton) data).release();
            }

            data = buttonD;
            if (data != null) {
                ((OptionButton) data).release();
            }
        }
    }
}
