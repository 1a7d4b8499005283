/*
 * Draws a card bitmap shifted vertically by offset, together with a title, a body text line and up
 * to two status icons. An offset of 0 is rest and negative values move the card up. CodePanel sets
 * the four motion flags and the step size, then registers the card with the board's animations.
 * update then steps offset toward −height when moving up, or back to 0 when moving down. It clears
 * the flags, leaves the animation list and calls back into the code panel. The flags and offset
 * are shared with CodePanel, and both sides change them while holding this object's lock.
 */
package app.ui.panel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.core.AdHost;

import app.graphics.BubbleBoardRenderer;
import app.graphics.SpriteData;

import game.board.BoardView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import view.ViewNode;

import app.util.ResourceLookup;

import util.MathUtil;

/** Card that slides up out of view and back down again. */
public final class SlidingCard extends ViewNode {

    public final AdHost resources = AdHost.getInstance();
    public final BoardView owner;
    public final SpriteData cardImage;
    /**
     * Right bound of the card art; the icons are placed leftward from here.
     */
    public final float rightEdge;
    public final float titleY;
    public final float top;
    public final float iconY;
    /**
     * Height of the body strip, which is also the horizontal step between icon slots.
     */
    public final float textHeight;

    /**
     * moveUp and moveDown give the direction, and animating says update should step. finished
     * marks the card as up and at rest.
     */
    public final AtomicBoolean moveUp;
    public final AtomicBoolean moveDown;
    public final AtomicBoolean animating;
    public final AtomicBoolean finished;

    public final ResourceLookup shadowText;
    public final ResourceLookup titleLabel;

    /**
     * 1.5 cell heights, used by CodePanel as the per-step distance.
     */
    public final float bounceDistance;
    /**
     * Added to offset on each step; negative while moving up.
     */
    public float scrollSpeed;
    public float offset;

    /**
     * Accumulates elapsed time until a step is due.
     */
    public long    elapsedTime;
    /**
     * Refilled from cardImage in draw whenever it is null.
     */
    public Bitmap  background;
    public final Bitmap  leftIcon;
    public final Bitmap  rightIcon;

    /**
     * Holds an optional Paint for the background; an empty reference draws with the default paint.
     */
    public final AtomicReference overlayPaint;

    // ── Constructor ───────────────────────────────────────────────────────────

    public SlidingCard(float left, float top, float width, float height,
                       BoardView owner, SpriteData cardImage) {
        super(left, top, width, height);
        final BubbleBoardRenderer imageFactory = resources.renderer;
        this.owner        = owner;
        this.cardImage    = cardImage;
        this.background   = cardImage.bitmap;
        // Starts hidden.
        setVisible(false);

        this.moveUp    = new AtomicBoolean(false);
        this.moveDown  = new AtomicBoolean(false);
        this.animating = new AtomicBoolean(false);
        this.finished  = new AtomicBoolean(false);

        this.bounceDistance = 1.5f * resources.cell.height;
        this.offset         = 0;
        this.overlayPaint   = new AtomicReference(null);

        // Title paint — outlined if the font fell back to the default, filled otherwise
        final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(0f);
        titlePaint.setDither(true);
        final Typeface titleFont = resources.loadFont("CabbagetownStoneStd.ttf", true);
        titlePaint.setTypeface(titleFont);
        // A fallback to the default typeface is drawn outlined, with a stroke width of at least 1
        // and alpha 200.
        if (titleFont.equals(AdHost.defaultTypeface)) {
            titlePaint.setStyle(Paint.Style.STROKE);
            float sw = resources.cell.getStrokeWidth();
            titlePaint.setStrokeWidth(sw < 1f ? 1f : sw);
            titlePaint.setAlpha(200);
        } else {
            titlePaint.setStyle(Paint.Style.FILL);
        }

        // Shadow text paint
        final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setTextSize(0f);
        shadowPaint.setDither(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAlpha(200);
        final Typeface shadowFont = resources.loadFont("shadow.otf", true);
        // Without the bundled font, the text uses an italic default typeface instead.
        if (shadowFont.equals(AdHost.defaultTypeface))
            shadowPaint.setTypeface(Typeface.create(AdHost.defaultTypeface, Typeface.ITALIC));
        else
            shadowPaint.setTypeface(shadowFont);

        // values is read as {left, top, right, bottom}. The inner height is split 55% title and
        // 45% body; a height of 100 gives titleH 55 and bodyH 45, with the body on top and the
        // title 45 below.
        final float cardInnerHeight = cardImage.values[3] - cardImage.values[1];
        final float titleH  = cardInnerHeight * 0.55f;
        final float bodyH   = cardInnerHeight - titleH;
        this.top        = cardImage.values[1];
        this.textHeight = bodyH;
        this.rightEdge  = cardImage.values[2];

        // The body text stops 2 × bodyH short of the right edge, leaving room for both icons; left
        // 10 and right 310 give width 210.
        this.shadowText = new ResourceLookup(
            cardImage.values[0], this.top,
            cardImage.values[2] - cardImage.values[0] - 2f * bodyH, bodyH,
            shadowPaint, 0);
        this.shadowText.setPanelId(getId());
        this.shadowText.setVisible(false);

        final float leftX = cardImage.values[0];
        this.titleY = this.top + bodyH;
        this.titleLabel = new ResourceLookup(
            leftX, titleY,
            cardImage.values[2] - leftX, titleH,
            titlePaint, 1);
        this.titleLabel.setPanelId(getId());
        this.titleLabel.setVisible(false);
        final String title;
        // The static string lookup runs while holding a lock on the ResourceLookup class.
        synchronized (ResourceLookup.class) {
            title = ResourceLookup.getString(2131820656, " ", resources.activity);
        }
        this.titleLabel.setText(title);

        // Icons are 95% of the body height and placed by iconY within the body strip.
        float iconSize = 0.95f * bodyH;
        leftIcon  = imageFactory.loadScaledResource(iconSize, iconSize, 2131230913);
        rightIcon = imageFactory.loadScaledResource(iconSize, iconSize, 2131230914);
        this.iconY = MathUtil.scaleDifference(bodyH, iconSize, 0.5f, cardImage.values[1]);

        invalidate();
    }

    @Override
    protected boolean usesLocalCoordinates() {
        return true;
    }

    /** Touches land on the card only where it shows, so the bottom button takes them once it is up. */
    @Override
    public boolean contains(float x, float y) {
        return super.contains(x, y - offset);
    }

    // ── Update ────────────────────────────────────────────────────────────────

    @Override
    public void update(long elapsed) {
        synchronized (this) {
            // Nothing changes unless a slide is running.
            if (!animating.get()) return;

            elapsedTime += elapsed;
            // A step happens only once the accumulated time exceeds 9; the counter then restarts
            // from 0, dropping any excess.
            if (elapsedTime <= 9) return;
            elapsedTime = 0;

            if (moveUp.get()) {
                // Rises until the card's bottom reaches its box top. With height 120 and step
                // −120, the offset goes 0 → −120, and the next call finishes and shows the bottom
                // button.
                if (offset + getHeight() > 0) {
                    offset += scrollSpeed;
                } else {
                    animating.set(false);
                    finished.set(true);
                    moveUp.set(false);
                    owner.removeAnimation(this);
                    owner.getPanelCodigo().showBottomButton();
                }
            } else if (moveDown.get()) {
                // Applies the step only while the result stays negative; otherwise it lands
                // exactly on 0, stops, and re-enables the code panel's inner panel and bottom
                // button.
                float next = offset + scrollSpeed;
                if (next < 0) {
                    offset = next;
                } else {
                    offset = 0;
                    animating.set(false);
                    finished.set(false);
                    moveDown.set(false);
                    owner.removeAnimation(this);
                    final CodePanel code = owner.getPanelCodigo();
                    if (code.innerPanel  != null) { code.innerPanel.setEnabled(true);  }
                    if (code.bottomButton != null) { code.bottomButton.setEnabled(true); }
                }
            }
            // Redraws after every step, including the final one.
            invalidate();
        }
    }

    // ── Release ───────────────────────────────────────────────────────────────

    @Override
    public void release() {
        // Leaves the board's animations first, so no further updates are scheduled.
        if (owner     != null) owner.removeAnimation(this);
        if (cardImage != null) {
            synchronized (cardImage) {
                // Recycles the shared card bitmap only if it is not already recycled, holding both
                // the sprite's and the bitmap's locks.
                if (cardImage.bitmap != null && !cardImage.bitmap.isRecycled()) {
                    synchronized (cardImage.bitmap) { cardImage.bitmap.recycle(); }
                }
            }
        }
        // draw() also skips recycled icons.
        if (leftIcon  != null) leftIcon.recycle();
        if (rightIcon != null) rightIcon.recycle();
        if (titleLabel != null) titleLabel.release();
        super.release();
    }

    // ── Draw ──────────────────────────────────────────────────────────────────

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) return;
        // Refills the background from the sprite if it is null; draws nothing for it once it has
        // been recycled.
        if (background == null) background = cardImage.bitmap;

        boolean bgValid = background != null && !background.isRecycled();
        if (bgValid) {
            Paint paint = overlayPaint == null ? null : (Paint) overlayPaint.get();
            canvas.drawBitmap(background, 0, offset, paint);
        }

        if (titleLabel != null) {
            // Both text rows are moved by the current offset each frame, so they travel with the
            // background.
            titleLabel.setPosition(titleLabel.getX(), offset + titleY);
            titleLabel.render(canvas);
        }

        if (shadowText != null) {
            shadowText.setPosition(shadowText.getX(), offset + top);
            shadowText.render(canvas);
        }

        float textRightX = rightEdge;
        // Each enabled setting takes the next textHeight slot leftward; with rightEdge 310 and
        // textHeight 45 and both on, the icons land at 265 and 220, and with only flash on its
        // icon takes 265.
        boolean soundOn = resources.mastermind.sound;
        // Icons are placed leftwards from the card's right edge
        if (soundOn) {
            if (leftIcon != null && !leftIcon.isRecycled()) {
                textRightX -= textHeight;
                canvas.drawBitmap(leftIcon, textRightX, offset + iconY, null);
            }
        }

        if (resources.mastermind.flash) {
            if (rightIcon != null && !rightIcon.isRecycled()) {
                textRightX -= textHeight;
                canvas.drawBitmap(rightIcon, textRightX, offset + iconY, null);
            }
        }
    }
}
