/*
 * Animated panel driven through BoardView's animation list: open and animate set a direction and
 * register the panel, and update moves it one twelfth of its width per tick. While opening it
 * stops at home, and the board panels move by the same amounts. While closing it stops once fully
 * left of home, after which the view is restarted. Sound and flash are captured at construction so
 * a cancelled edit can restore them.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.AdHost;
import app.graphics.Palette;
import game.board.BoardView;
import view.ViewNode;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The settings panel: it slides in from the left while the board slides right, leaving the
 * board's left edge visible to close it again. It holds the options sheet.
 */
public final class SettingsPanel extends ViewNode {
    public final AdHost game;
    public final BoardView owner;
    public final Paint backgroundPaint = new Paint();
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint();
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final OptionsPanel options;
    /** True while the panel is fully open. */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    /** A cancel: the options applied at once (sound, flash) go back when the panel has closed. */
    public boolean closing;
    private final boolean sound, flash;
    private final float home, step;
    private int direction;
    private long elapsed;

    public SettingsPanel(float[] bounds, BoardView owner) {
        // The panel takes 83% of the width of the bounds, e.g. bounds from 0 to 320 give a width
        // of 265.6.
        super(bounds[0], bounds[1], (bounds[2] - bounds[0]) * 0.83f, bounds[3] - bounds[1]);
        setId(60);
        this.owner = owner;
        this.game = AdHost.getInstance();
        game.loadTheme();
        // Relies on loadTheme having set a current theme whose value is a Palette; the cast fails
        // otherwise.
        Palette palette = (Palette) game.theme.currentTheme.get();
        backgroundPaint.setColor(game.theme.getCurrentColor());
        borderPaint.setColor(palette.accentLightColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getWidth() * 0.01f);
        fillPaint.setColor(palette.highlightColor);
        titlePaint.setColor(palette.accentLightColor);
        textPaint.setColor(palette.highlightColor);
        // Values at construction time, written back when a close marked as closing finishes.
        sound = game.mastermind.sound;
        flash = game.mastermind.flash;
        // The options sheet covers the panel's full rectangle with an inset of 2% of its width.
        options = new OptionsPanel(getX(), getY(), getWidth(), getHeight(), getWidth() * 0.02f);
        addChild(options);
        home = getX();
        step = getWidth() / 12f;
        // Starts one full width left of home, so it is hidden until it opens.
        setPosition(home - getWidth(), getY());
    }

    /** Slides in; touches wait until it is open. */
    public void open() {
        direction = 1;
        owner.addAnimation(this);
    }

    /** Slides out, then the view takes it away and brings the board back; not while opening. */
    public void animate(boolean keep) {
        // A close request while still opening is dropped; closing from rest, or closing again,
        // goes ahead.
        if (direction > 0) return;
        // Cleared at once, so the panel counts as not open from the first closing tick.
        ready.set(false);
        direction = -1;
        owner.addAnimation(this);
    }

    /** The check marks follow the pending status, so they only need drawing again. */
    public void selectOption(int mode) {
        options.invalidate();
    }

    @Override
    public void update(long elapsedMs) {
        elapsed += elapsedMs;
        // Time builds up until more than 9 ms have passed, and any extra is dropped, so a slow
        // frame still moves only one step.
        if (elapsed <= 9) return;
        elapsed = 0;
        if (direction > 0) {
            // The last step is clipped to the distance left. Example: a width of 120 gives steps
            // of 10, and 5 left moves 5. The board panels move by the same amount, so both travel
            // together.
            float move = Math.min(step, home - getX());
            setPosition(getX() + move, getY());
            owner.slidePanels(move);
            if (getX() >= home) {
                direction = 0;
                owner.removeAnimation(this);
                ready.set(true);
            }
        } else if (direction < 0) {
            setPosition(getX() - step, getY());
            // Closing steps are not clipped; they stop once the right edge is at or left of home,
            // and the board is not slid here before owner.restart.
            if (getX() + getWidth() <= home) {
                direction = 0;
                owner.removeAnimation(this);
                // Only a cancelled close restores sound and flash; other closes keep whatever the
                // options set.
                if (closing) {
                    game.mastermind.setSound(sound);
                    game.mastermind.setFlash(flash);
                }
                owner.restart();
            }
        }
    }

    /** No touches while sliding. */
    @Override
    public ViewNode findTouchable(float x, float y) {
        // While moving, touches find nothing, so a tap neither lands on an option nor falls
        // through to the board.
        return direction != 0 ? null : super.findTouchable(x, y);
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        // The background fills the whole panel, then the inset rectangle is filled and outlined,
        // with a stroke of 1% of the width.
        float inset = getWidth() * 0.02f;
        canvas.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), backgroundPaint);
        canvas.drawRect(getX() + inset, getY() + inset, getX() + getWidth() - inset, getY() + getHeight() - inset, fillPaint);
        canvas.drawRect(getX() + inset, getY() + inset, getX() + getWidth() - inset, getY() + getHeight() - inset, borderPaint);
    }
}
