/*
 * Slides the board back leftwards one twelfth of the template's width per step, sleeping 16 ms
 * between steps, until the next step would pass offsetX. Any action value other than 2 returns at
 * once.
 */
package action;

import game.board.BoardView;

/**
 * Follow-up work of the board view, run on its task thread. Action 2 slides the board back to the
 * template's resting place after the settings panel closed, then lays every panel out again.
 */
public final class ViewAction implements Runnable {
    public final BoardView view;
    public final int action;

    public ViewAction(BoardView view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 2) return;
        float step = view.getPlantilla().getWidth() / 12f;
        try {
            while (view.getPlantilla().getX() - step > view.getPlantilla().offsetX) {
                view.slidePanels(-step);
                Thread.sleep(16);
            }
        } catch (InterruptedException ignored) {
        }
        // Reached after an interrupt as well, so the panels are always laid out and redrawn once
        // the slide stops, even part-way.
        view.relayout();
        view.redraw();
    }
}
