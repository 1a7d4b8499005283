/*
 * A help panel node that slides sideways across its own box, driven by update ticks from the
 * owner's animation list. Its offset starts at the full width, off to the right. close() sets a
 * positive step so the panel moves back out, and once it is fully out it asks the owner to hide
 * it. While the panel is at rest, holding downButton scrolls the text bitmap up, clamped so the
 * text's bottom never leaves the window. draw shifts everything by offset and clips the text below
 * the back button.
 */
package app.ui.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import app.core.AdHost;
import app.graphics.Palette;
import app.graphics.SpriteData;
import app.widget.ImageButton;
import game.board.BoardView;
import view.ViewNode;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The help panel: the help text, scrolled by dragging, over the settings panel. It slides in
 * from the right. Back (96) closes it; holding the arrow button scrolls down. Drawn in its own
 * coordinates.
 */
public final class BoardPanel extends ViewNode {
    public final BoardView owner;
    public final AdHost app;
    /** Open and at rest. */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    /** Sliding, in or out as targetOffset says (negative: in). */
    public final AtomicBoolean closing = new AtomicBoolean(false);
    /**
     * Pixels added to offset on each tick while sliding: equal to speed when closing, negative
     * when sliding in.
     */
    public float targetOffset;
    public final float speed;
    public float elapsed;
    public final SpriteData sprite = new SpriteData();
    public float scrollY;
    public final ImageButton upButton;
    public final ImageButton downButton;
    public int pendingEffect;
    public long nextTick;
    public long now;
    private float offset;
    private final Paint paint = new Paint();

    public BoardPanel(float[] bounds, BoardView owner, Bitmap text) {
        super(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        setId(100);
        this.owner = owner;
        this.app = AdHost.getInstance();
        sprite.bitmap = text;
        sprite.originX = getWidth();
        // originY keeps the text's height, which is the limit for scrolling; it is 0 when there is
        // no bitmap.
        sprite.originY = text != null ? text.getHeight() : 0f;
        // Twelve steps cross the full width: for a width of 600, each step is 50 pixels.
        speed = getWidth() / 12f;
        offset = getWidth();
        Palette palette = (Palette) app.theme.currentTheme.get();
        paint.setColor(palette.highlightColor);
        float size = getHeight() * 0.07f;
        upButton = new ImageButton(0f, 0f, size, size, app.renderer.buildBitmapPair(2131230845, 2131230846, size));
        upButton.setId(96);
        // The normal and pressed frames of the down arrow; the third slot stays empty.
        Bitmap[] arrows = {arrow(size, palette.accentDarkColor), arrow(size, palette.accentColor), null};
        downButton = new ImageButton(getWidth() - size, getHeight() - size, size, size, arrows);
        // The panel is registered at once, so it is ticked from construction; update changes
        // nothing visible until closing is set or the arrow is held.
        owner.addAnimation(this);
    }

    private Bitmap arrow(float size, int color) {
        return app.bitmapHelper.textBitmap("\u25BC", size, size, Gravity.CENTER_HORIZONTAL, size * 0.7f, Typeface.DEFAULT, color);
    }

    @Override
    protected boolean usesLocalCoordinates() { return true; }

    /** The height of the text window, which starts below the back button. */
    public float getViewHeight() {
        return getHeight() - upButton.getHeight();
    }

    /** Starts closing; false when a close already runs. */
    public boolean close() {
        // Only a close that is already moving outward is refused; a panel still sliding in may be
        // turned round.
        if (closing.get() && targetOffset > 0) return false;
        app.playEffect(9);
        finished.set(false);
        setTouchable(false);
        targetOffset = speed;
        closing.set(true);
        return true;
    }

    @Override
    public void update(long elapsedMs) {
        now += elapsedMs;
        elapsed += elapsedMs;
        // A step happens only once more than 9 ms has gathered, and then the count restarts, so
        // the pace depends little on the frame rate.
        if (elapsed <= 9) return;
        elapsed = 0;
        if (closing.get()) {
            offset += targetOffset;
            // Sliding in ends exactly at 0, which makes the panel touchable and marks it finished.
            if (targetOffset < 0 && offset <= 0) {
                offset = 0;
                closing.set(false);
                finished.set(true);
                setTouchable(true);
            } else if (targetOffset > 0 && offset >= getWidth()) {
                // Sliding out has no clamp; once offset passes the width, the owner hides the
                // panel.
                closing.set(false);
                owner.hideHelpPanel();
            }
        } else if (downButton.isPressed()) {
            // The scroll limit is the window height minus the text height, or 0 when the text
            // fits. Example: a window of 400 and text of 1000 give -600, and each tick moves
            // scrollY down by speed/4 until it reaches -600.
            scrollY = Math.max(Math.min(0f, getViewHeight() - sprite.originY), scrollY - speed * 0.25f);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The offset moves the whole panel, buttons included, so they slide together with the
        // background.
        canvas.translate(offset, 0f);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), paint);
        Bitmap text = sprite.bitmap;
        float top = upButton.getHeight();
        canvas.save();
        // The clip keeps scrolled text out of the back button's strip.
        canvas.clipRect(0f, top, getWidth(), getHeight());
        if (text != null && !text.isRecycled()) canvas.drawBitmap(text, 0f, top + scrollY, null);
        canvas.restore();
        upButton.render(canvas);
        downButton.render(canvas);
    }

    @Override
    public void release() {
        super.release();
        upButton.release();
        downButton.release();
        Bitmap text = sprite.bitmap;
        // The text bitmap belongs to the panel and is recycled along with it.
        if (text != null) text.recycle();
    }
}
