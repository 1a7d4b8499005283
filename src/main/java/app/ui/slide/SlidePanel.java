/*
 * A rate panel node that slides its bubble background sideways, driven by the owner's animation
 * list. show() and close() set direction to +1 or -1 and register the node. update then moves
 * offset by a twelfth of the bubble width per step, until the panel is fully in (offset 0) or
 * fully out (minus the bubble width), and then unregisters it. Touch stays off while the panel
 * moves, and each draw places the buttons again from their start x plus offset.
 */
package app.ui.slide;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.AdHost;
import app.graphics.BubbleBoardRenderer;
import app.graphics.SpriteData;
import app.widget.ImageButton;
import game.board.BoardView;
import view.ViewNode;

/**
 * The rate panel: slides in from the left over the settings panel with a back button (96) and a
 * rate button (118) that opens this game's store page. Drawn in its own coordinates.
 */
public final class SlidePanel extends ViewNode {
    public final BoardView owner;
    public final ImageButton primary;
    public final ImageButton secondary;
    public final ImageButton tertiary = null;
    private final SpriteData background;
    private final float step;
    private float offset;
    private int direction;
    private long elapsed;

    public SlidePanel(float[] bounds, BoardView owner) {
        super(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        setId(102);
        this.owner = owner;
        BubbleBoardRenderer renderer = AdHost.getInstance().renderer;
        float border = owner.getPlantilla().borderWidth;
        // The bubble covers 85% of the panel width with a doubled border; its size sets the
        // buttons and the step.
        background = renderer.buildBorderedBubble(getWidth() * 0.85f, getHeight(), border * 2f);
        // Example: a 500x800 bubble gives a size of 150, so the back button is 75 square and the
        // rate button 150 square.
        float size = Math.min(background.originX, background.originY) * 0.3f;
        float left = background.values[0] + border;
        primary = new ImageButton(left, background.values[1] + border, size * 0.5f, size * 0.5f,
                renderer.buildBitmapPair(2131230845, 2131230846, size * 0.5f));
        primary.setId(96);
        secondary = new ImageButton((background.originX - size) / 2f, (background.originY - size) / 2f, size, size,
                renderer.buildBitmapPair(2131230938, 2131230939, size));
        secondary.setId(118);
        step = background.originX / 12f;
        // The panel starts fully out on the left.
        offset = -background.originX;
    }

    @Override
    protected boolean usesLocalCoordinates() { return true; }

    public void show() {
        setTouchable(false);
        direction = 1;
        owner.addAnimation(this);
    }

    /** Starts closing; false when a close already runs. */
    public boolean close() {
        // A second close during a close is refused; a close during show reverses the slide.
        if (direction < 0) return false;
        setTouchable(false);
        direction = -1;
        owner.addAnimation(this);
        return true;
    }

    @Override
    public void update(long elapsedMs) {
        elapsed += elapsedMs;
        // Steps happen only after more than 9 ms has gathered, and then the count restarts.
        if (elapsed <= 9) return;
        elapsed = 0;
        if (direction > 0) {
            // The clamp makes the in-slide end on exactly 0, so the equality test below holds.
            offset = Math.min(0f, offset + step);
            if (offset == 0f) {
                direction = 0;
                owner.removeAnimation(this);
                setTouchable(true);
            }
        } else if (direction < 0) {
            offset -= step;
            if (offset <= -background.originX) {
                direction = 0;
                owner.removeAnimation(this);
                // Once the panel has fully left, the owner drops it.
                owner.hideStarsPanel();
            }
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = background.bitmap;
        if (bitmap != null && !bitmap.isRecycled()) canvas.drawBitmap(bitmap, offset, 0f, null);
        for (ImageButton button : new ImageButton[]{primary, secondary}) {
            // startX is the button's base x; adding offset keeps the button on the sliding bubble.
            button.setX(offset + button.startX);
            button.render(canvas);
        }
    }

    @Override
    public void release() {
        super.release();
        primary.release();
        secondary.release();
        Bitmap bitmap = background.bitmap;
        if (bitmap != null) bitmap.recycle();
    }
}
