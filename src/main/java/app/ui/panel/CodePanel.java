/*
 * Builds a control strip from a bounds array and drives its sliding card. The constructor lays out
 * the children in order, because later sizes depend on earlier ones: first a top button, then a
 * hidden inner label panel, then a bottom button, then the card, and last two stacked buttons left
 * of the card. startSlide disables the inner panel and bottom button and sets the card moving up.
 * SlidingCard.update moves the card each step and calls showBottomButton once it is fully up.
 * cancelSlide snaps the card back. The card's flags are changed only while holding the card's own
 * lock, which is the lock its update uses.
 */
package app.ui.panel;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.AdHost;

import app.graphics.CurveData;
import app.graphics.PegPaint;
import app.graphics.BubbleBoardRenderer;
import app.graphics.SpriteData;

import game.board.BoardView;

import view.ViewNode;

import app.widget.ImageButton;

import util.MathUtil;

/** Master control bundle for the code panel, buttons, and sliding card. */
public final class CodePanel extends ViewNode {

    /**
     * Aligned with the left bound of the board's first row; starts hidden and is disabled while
     * the card slides.
     */
    public final LabelPanel innerPanel;
    public final ImageButton topButton;
    public final ImageButton bottomButton;
    public final ImageButton leftButton;
    public final ImageButton rightButton;
    public final SlidingCard slider;

    public final AdHost resources;
    public final BubbleBoardRenderer imageFactory;

    /**
     * Position captured once at construction.
     */
    public final float posX;
    public final float posY;
    /**
     * Kept so refreshBottomFrames rebuilds frames at the size first chosen.
     */
    public final float iconSize;

    /**
     * Both frame arrays are replaced, not edited, on refresh, and each new array is handed to its
     * button.
     */
    public Bitmap[] topFrames;
    public Bitmap[] bottomFrames;

    // ── Constructor ───────────────────────────────────────────────────────────

    public CodePanel(float[] area, BoardView owner) {
        // The area is read as {left, top, right, bottom}; for example {0, 100, 720, 220} gives x
        // 0, y 100, width 720 and height 120.
        super(area[0], area[1], area[2] - area[0], area[3] - area[1]);
        this.resources = AdHost.getInstance();
        this.imageFactory = resources.renderer;
        this.posX = getX();
        this.posY = getY();
        // Children copy getPanelId(), so each one reports this panel's id 40.
        setId(40);
        setPanelId(40);

        // Takes the same monitor that refreshBitmaps locks.
        synchronized (this) {
            // ── Top button ────────────────────────────────────────────────────
            final float cellH = getHeight();
            topFrames = imageFactory.buildIconSet(cellH);
            // The button is 2.5 times the first frame's width; topWidth later sets the gap for the
            // left and right buttons.
            final float topWidth = topFrames[0].getWidth() * 2.5f;
            topButton = new ImageButton(getX(), getY(), topWidth, getHeight(), topFrames);
            topButton.setId(90);
            topButton.setPanelId(getPanelId());
            addChild(topButton);

            // ── Inner code highway ────────────────────────────────────────────
            final CurveData spec = imageFactory.cacheCurrent;
            final float codeLeft = owner.getPanelTablero().rows[0].bounds[0];
            // Uses the same helper, with factor 0.5, that SlidingCard uses to place its icons
            // within the body strip.
            final float codeTop  = MathUtil.scaleDifference(getHeight(), spec.startY, 0.5f, getY());
            innerPanel = new LabelPanel(codeLeft, codeTop, spec, 0, getPanelId());
            innerPanel.setId(41);
            innerPanel.setVisible(false);
            addChild(innerPanel);

            // ── Bottom button ─────────────────────────────────────────────────
            final float bottomLeft  = codeLeft + spec.startX;
            final float bottomWidth = getX() + getWidth() - bottomLeft;
            iconSize     = Math.min(bottomWidth, getHeight()) * 0.9f;
            // refreshBottomFrames repeats this call with the same ids and iconSize.
            bottomFrames = imageFactory.buildBitmapPair(
                2131230932, 2131230933, iconSize);
            bottomButton = new ImageButton(bottomLeft, getY(), bottomWidth, getHeight(), bottomFrames);
            bottomButton.setId(91);
            bottomButton.setPanelId(getPanelId());
            addChild(bottomButton);

            // ── Sliding card ──────────────────────────────────────────────────
            final float sliderLeft = owner.getPlantilla().getBounds()[2];
            final float sliderW    = getWidth() - (sliderLeft - getX());
            final SpriteData cardBmp = imageFactory.updateArrowSprite(sliderW, getHeight());
            slider = new SlidingCard(sliderLeft, getY(), sliderW, getHeight(), owner, cardBmp);
            addChild(slider);

            // ── Left / right info buttons ─────────────────────────────────────
            final float btnGap  = (sliderLeft - getX() - topWidth) * 0.5f;
            final float btnH    = getHeight() * 0.5f;
            final float btnSize = Math.min(btnGap, btnH);
            // The button's right edge sits a quarter of its size left of the card.
            final float btnX    = sliderLeft - btnSize * 1.25f;
            final float iconW   = 0.95f * btnSize;

            // Both side buttons load the same icon resource, tint it with a PegPaint built from
            // the host theme, then compose it onto a frame pair from their own resource ids.
            Bitmap leftIcon = imageFactory.loadScaledResource(iconW, iconW, 2131230891);
            final AdHost leftHost = imageFactory.host;
            // Called before theme is read for the paint.
            leftHost.loadTheme();
            leftIcon = imageFactory.drawWithFilter(leftIcon,
                new PegPaint(leftHost.theme, 2));
            Bitmap[] leftFrames = imageFactory.composeBitmapPair(
                2131230936, 2131230937,
                iconW, leftIcon);

            leftButton = new ImageButton(btnX, getY(), btnSize, btnSize, leftFrames);
            leftButton.setId(97);
            leftButton.setPanelId(getPanelId());
            addChild(leftButton);

            Bitmap rightIcon = imageFactory.loadScaledResource(iconW, iconW, 2131230891);
            final AdHost rightHost = imageFactory.host;
            rightHost.loadTheme();
            rightIcon = imageFactory.drawWithFilter(rightIcon,
                new PegPaint(rightHost.theme, 2));
            Bitmap[] rightFrames = imageFactory.composeBitmapPair(
                2131230923, 2131230924,
                iconW, rightIcon);

            // Placed btnH below the left button, sharing its x.
            rightButton = new ImageButton(btnX, getY() + btnH, btnSize, btnSize, rightFrames);
            rightButton.setId(98);
            rightButton.setPanelId(getPanelId());
            addChild(rightButton);
        }
    }

    // ── Refresh ───────────────────────────────────────────────────────────────

    public void refreshBitmaps() {
        // Rebuilds the top frames and then the bottom frames, under the lock the constructor
        // holds.
        synchronized (this) {
            refreshTopFrames();
            refreshBottomFrames();
        }
    }

    // ── Slide control ─────────────────────────────────────────────────────────

    public void cancelSlide() {
        // Acts only when the card is up or moving up: it hides the bottom button, then resets the
        // offset and all four flags. It also removes the card from the board's animations and
        // re-enables the inner panel and bottom button of the owner's code panel.
        if (slider == null) return;
        if (slider.finished.get() || slider.moveUp.get()) {
            if (bottomButton != null) bottomButton.setVisible(false);
            if (slider.finished.get() || slider.moveUp.get()) {
                // Snap the card back to its resting position
                synchronized (slider) {
                    slider.offset = 0.0f;
                    slider.animating.set(false);
                    slider.finished.set(false);
                    slider.moveDown.set(false);
                    slider.moveUp.set(false);
                    slider.owner.removeAnimation(slider);
                    final CodePanel code = slider.owner.getPanelCodigo();
                    if (code.innerPanel   != null) code.innerPanel.setEnabled(true);
                    if (code.bottomButton != null) code.bottomButton.setEnabled(true);
                    slider.invalidate();
                }
            }
        }
    }

    public void startSlide() {
        // The inner panel and bottom button are disabled before any motion starts. The bottom
        // button is shown here but stays disabled until the card returns or a slide is cancelled.
        if (innerPanel   != null) innerPanel.setEnabled(false);
        if (bottomButton != null) bottomButton.setEnabled(false);
        if (bottomButton != null) bottomButton.setVisible(true);
        // Starts only from rest (not finished and not moving up) or while moving down, reversing
        // the card.
        if (slider != null && (!slider.finished.get() && !slider.moveUp.get() || slider.moveDown.get())) {
            // Start moving the card up out of view
            synchronized (slider) {
                slider.elapsedTime = 0L;
                // The step is negative, so each update raises the card by bounceDistance; with a
                // cell height of 80 that is 120 per step.
                slider.scrollSpeed = slider.bounceDistance * -1.0f;
                slider.finished.set(false);
                slider.moveUp.set(true);
                slider.moveDown.set(false);
                slider.animating.set(true);
                slider.owner.addAnimation(slider);
            }
        }
        // Effect 9 plays unless there is no card, or the card is up and no longer moving in either
        // direction.
        if (slider == null || !slider.moveDown.get()
                && !slider.moveUp.get()
                && !(!slider.finished.get() && !slider.moveUp.get()))
            return;
        resources.playEffect(9);
    }

    // ── Content ───────────────────────────────────────────────────────────────

    @Override
    public void drawContent(Canvas canvas) {}

    // ── Misc helpers ───────────────────────────────────────────────────────────

    public void refreshBottomFrames() {
        // Locks the outgoing array, then swaps in frames rebuilt from the same ids at the saved
        // iconSize.
        if (bottomFrames == null || bottomButton == null) return;
        synchronized (bottomFrames) {
            bottomFrames = imageFactory.buildBitmapPair(
                2131230932, 2131230933, iconSize);
            bottomButton.setFrames(bottomFrames);
        }
    }

    public void refreshTopFrames() {
        if (topFrames == null || topButton == null) return;
        synchronized (topFrames) {
            // Uses the current height, so the top frames follow any resize.
            topFrames = imageFactory.buildIconSet(getHeight());
            topButton.setFrames(topFrames);
        }
    }

    /**
     * Locks the card and then its text, so the text is not changed mid-draw or mid-update on the
     * card; does nothing if there is no card or no text.
     */
    public void setSliderText(String text) {
        if (slider == null) return;
        synchronized (slider) {
            if (slider.shadowText == null) return;
            synchronized (slider.shadowText) {
                slider.shadowText.setText(text);
                slider.invalidate();
            }
        }
    }

    public void showBottomButton() {
        if (bottomButton == null) return;
        synchronized (bottomButton) { bottomButton.setVisible(true); }
    }

    // ── Release ───────────────────────────────────────────────────────────────

    @Override
    public void release() {
        // Releases the base first, then each child that exists.
        super.release();
        if (innerPanel   != null) innerPanel.release();
        if (slider       != null) slider.release();
        if (bottomButton != null) bottomButton.release();
        if (topButton    != null) topButton.release();
        if (leftButton   != null) leftButton.release();
        if (rightButton  != null) rightButton.release();
    }
}
