/*
 * Handles one gesture on the stars SlidePanel with the same press, swipe and release scheme as
 * StoreLinkTouchHandler. A press tests primary, secondary and tertiary in that order, skipping any
 * that are null. A leftward move of more than 20 × density pixels from the first move's X counts
 * as a swipe and lifts the pressed button. On release a swipe closes the rate panel; otherwise
 * effect 4 plays and the button's id picks the action, and ids other than 96 and 118 do nothing.
 */
package app.input;

import android.view.MotionEvent;

import app.core.AdHost;
import app.ui.slide.SlidePanel;
import view.ViewNode;
import game.board.BoardView;

/**
 * Touch handler for the stars panel.
 * A swipe or the back button (key 96) hands over to the board's stars
 * panel handling; the button with key 118 opens its Play Store page.
 */
public final class SwipeTouchHandler extends TouchHandler {

    public float lastX;
    public boolean swiped;
    public ViewNode selected;
    public boolean touching;
    public BoardView panel;

    @Override
    public void onTouch(ViewNode component, MotionEvent event) {
        SlidePanel slide = (SlidePanel) component;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selected == null) {
                    float touchX = event.getX();
                    float touchY = event.getY();
                    float relX = touchX - slide.getOffsetX();
                    float relY = touchY - slide.getOffsetY();
                    // Coordinates are made relative to the panel offset; a point left of or above
                    // it selects nothing.
                    if (relX < 0.0F || relY < 0.0F) {
                        selected = null;
                    } else if (slide.primary != null && slide.primary.contains(relX, relY)) {
                        selected = slide.primary;
                    } else if (slide.secondary != null && slide.secondary.contains(relX, relY)) {
                        selected = slide.secondary;
                    } else if (slide.tertiary != null && slide.tertiary.contains(relX, relY)) {
                        selected = slide.tertiary;
                    } else {
                        selected = null;
                    }
                }

                if (selected != null) {
                    selected.onDown();
                    slide.invalidate();
                }
                // Clearing touching makes the first move only record lastX, which then stays fixed
                // as the swipe origin.
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                if (!touching) {
                    lastX = moveX;
                    touching = true;
                } else {
                    float delta = lastX - moveX;
                    AdHost app = appState;
                    // With density 3.0 the threshold is 60 px: moving from 500 to 430 gives 70 and
                    // sets swiped.
                    if (delta > app.screenMetrics.density() * 20.0F)
                        swiped = true;
                    else
                        swiped = false;

                    if (swiped && selected != null) {
                        selected.onUp();
                        slide.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                AdHost app = appState;
                // A swipe takes precedence over any selection, which the move has already lifted.
                if (swiped) {
                    panel.closeRatePanel();
                } else if (selected != null) {
                    selected.onUp();
                    // Unlike the press, which is silent here, the release plays effect 4 for any
                    // selected button.
                    app.playEffect(4);
                    slide.invalidate();
                    int keyCode = selected.getId();
                    if (keyCode == 96) {
                        panel.closeRatePanel();
                    } else if (keyCode == 118) {
                        // Key 118 is one of the store handler's codes, so its page opens.
                        // askToRate is cleared only if the page actually opened.
                        StoreLinkTouchHandler storeHandler = new StoreLinkTouchHandler();
                        if (storeHandler.openInStore(keyCode)) {
                            app.mastermind.askToRate = false;
                        }
                    }
                }
        }
    }
}
