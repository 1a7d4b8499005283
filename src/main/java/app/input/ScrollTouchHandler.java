/*
 * Handles one gesture at a time on a BoardPanel. A press hit-tests the up and down buttons
 * relative to the panel offset, moves scroll the content while no button is held, and a release
 * lifts the held button or stops the scroll effect. scrollY is clamped between 0 and
 * getViewHeight() minus sprite.originY.
 */
package app.input;

import android.view.MotionEvent;

import app.graphics.SpriteData;
import app.ui.board.BoardPanel;
import view.ViewNode;
import app.widget.ImageButton;
import game.board.BoardView;

/**
 * Touch handler for scrolling the board panel vertically and pressing its two buttons.
 */
public final class ScrollTouchHandler extends TouchHandler {

    public ImageButton selected;
    public boolean armed;
    public float downX;
    public float downY;
    public float lastY;
    public BoardView panel;

    @Override
    public void onTouch(ViewNode component, MotionEvent event) {
        BoardPanel boardPanel = (BoardPanel) component;
        // downX and downY take the current coordinates on every action, not only on a press; moves
        // read downY as the current Y.
        downX = event.getX();
        downY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selected == null) {
                    float offsetX = boardPanel.getOffsetX();
                    float offsetY = boardPanel.getOffsetY();
                    float x = downX - offsetX;
                    float y = downY - offsetY;

                    if (x < 0.0F || y < 0.0F) {
                        selected = null;
                    } else if (boardPanel.upButton.contains(x, y)) {
                        selected = boardPanel.upButton;
                    } else if (boardPanel.downButton.contains(x, y)) {
                        selected = boardPanel.downButton;
                    } else {
                        selected = null;
                    }
                }

                if (selected != null) {
                    selected.onDown();
                    // Only the button with id 96 plays effect 4 on press; on release the same id
                    // closes the help panel.
                    if (selected.getId() == 96) {
                        appState.playEffect(4);
                    }
                    boardPanel.invalidate();
                }
                armed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) break;

                // The first move only records lastY, so no scroll is applied until a second move
                // gives a delta.
                if (!armed) {
                    armed = true;
                    lastY = downY;
                    break;
                }

                float deltaY = downY - lastY;

                // A move with no vertical change stops the pending scroll effect and copies now
                // into nextTick, which lets the next real scroll start the effect again.
                if (deltaY == 0.0F) {
                    boardPanel.app.stopEffect(boardPanel.pendingEffect);
                    boardPanel.nextTick = boardPanel.now;
                } else {
                    float newScrollY = boardPanel.scrollY + deltaY;
                    // Example with a view height of 800 and sprite.originY 1200: scrollY ranges
                    // from -400 to 0; from -100 a delta of -350 gives -450, whose bottom 750 is
                    // within 800, so scrollY clamps to -400.
                    if (newScrollY >= 0.0F) {
                        boardPanel.scrollY = 0.0F;
                    } else {
                        SpriteData sprite = boardPanel.sprite;
                        float contentBottom = newScrollY + sprite.originY;
                        if (contentBottom <= boardPanel.getViewHeight()) {
                            boardPanel.scrollY = boardPanel.getViewHeight() - sprite.originY;
                        } else {
                            // Effect 9 starts only when nextTick is at or past now; resetting
                            // nextTick to 0 blocks a restart while now stays above 0.
                            if (boardPanel.nextTick >= boardPanel.now) {
                                boardPanel.nextTick = 0L;
                                boardPanel.pendingEffect = boardPanel.app.playEffect(9);
                            }
                            boardPanel.scrollY += deltaY;
                        }
                    }
                    boardPanel.invalidate();
                }
                lastY = downY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                if (selected != null) {
                    selected.onUp();
                    boardPanel.invalidate();
                    if (selected.getId() == 96) {
                        panel.closeHelpPanel();
                    }
                } else {
                    boardPanel.app.stopEffect(boardPanel.pendingEffect);
                }
        }
    }
}
