/*
 * Flashes the code panel's slider card once. The first run puts a brightening overlay paint on the
 * card and reposts itself on owner.handler 25 ms later, and that second run clears the overlay.
 * The flashing flag picks which half runs, and any exception in run is swallowed.
 */
package app.core;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import app.ui.panel.SlidingCard;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable that blinks the code panel highlight.
 */
public final class HighlightBlinker implements Runnable {

    public final AdHost owner;
    public boolean flashing;

    public HighlightBlinker(AdHost owner) {
        this.owner = owner;
        this.flashing = true;
    }

    /** Ends the flash now: the card shows normally. */
    public void stop() {
        // Cancels any queued run, then clears the flag and runs inline, so the overlay is removed
        // now rather than after the delay.
        owner.handler.removeCallbacks(this);
        this.flashing = false;
        run();
    }

    @Override
    public void run() {
        try {
            final boolean flashing = this.flashing;
            final AdHost owner = this.owner;

            if (flashing) {
                SlidingCard highlightedCard = owner.boardView.getPanelCodigo().slider;

                // Set up ColorMatrix to brighten the highlighted card
                ColorMatrix sm = new ColorMatrix(new float[]{
                        1.0f, 0, 0, 0, 150,
                        0, 1.0f, 0, 0, 150,
                        0, 0, 1.0f, 0, 150,
                        0, 0, 0, 1.0f, 0
                });

                // The matrix keeps each channel's scale at 1 and adds 150 to red, green and blue,
                // so a channel at 100 draws at 250 and values above 105 clip to 255; alpha is
                // unchanged.
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(sm));

                AtomicReference<Paint> ref = highlightedCard.overlayPaint;
                if (ref != null)
                    ref.set(paint);
                highlightedCard.invalidate();

                // Flipping the flag before reposting makes the delayed run take the clearing
                // branch, so each flash lasts one 25 ms post.
                this.flashing = false;
                owner.handler.postDelayed(this, 25);
            } else {
                // Clear the overlay paint so the card appears normal
                SlidingCard card = owner.boardView.getPanelCodigo().slider;

                AtomicReference<Paint> ref = card.overlayPaint;
                if (ref != null)
                    ref.set(null);
                card.invalidate();
            }
        } catch (Exception ignored) {
        }
    }
}
