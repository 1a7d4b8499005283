/*
 * Routes every board touch to handleTap. With zoom off it shows the board column, selects the
 * current row and the previous one, and redraws; with zoom on, placeHint builds a MovingPiece for
 * the row once, under the BoardView lock, placed above that row's cell, and later taps only change
 * its level.
 */
package app.input;

import android.view.MotionEvent;

import app.settings.Mastermind;
import board.BoardColumn;
import game.MovingPiece;
import game.board.BoardView;
import view.ViewNode;

public final class BoardTouchHandler extends TouchHandler {

    public final Mastermind state = Mastermind.getInstance();
    public final BoardView game = appState.boardView;
    /**
     * Field initialisers run top to bottom, so game must be assigned before board reads
     * getPanelTablero from it.
     */
    public final BoardColumn board = this.game.getPanelTablero();

    @Override
    public final void onTouch(ViewNode view, MotionEvent event) {
        handleTap();
    }

    public final void handleTap() {
        if (this.state.zoom) {
            placeHint();
            return;
        }

        int row = this.state.row;
        BoardColumn column = this.board;
        column.setVisible(true);
        column.selectCell(row);
        // Row 0 selects only itself; later rows also select the row before.
        if (row > 0) {
            column.selectCell(row - 1);
        }
        this.game.redraw();
    }

    public final void placeHint() {
        int row = this.state.row;
        int codeLength = this.state.codeLength;
        BoardColumn column = this.board;
        if (column.isValidIndex(row)) {
            column.cells[row].setVisible(false);
        }
        BoardView view = this.game;
        synchronized (view) {
            MovingPiece hint = view.zoomPanel;
            // After the first build the piece is reused: only its level follows the current row,
            // with no repositioning or event.
            if (hint != null) {
                hint.setLevel(row);
                return;
            }

            float boardX = view.recordsPanel.startX;
            // Width spans template start x to end x, e.g. 20 to 700 gives 680; cell height is 1.25
            // times the code panel height, so 40 gives 50.
            float boardWidth = view.template.getEndPoint()[2] - view.template.getStartPoint()[0];
            float cellSize = view.codePanel.getHeight() * 1.25f;
            ViewNode cell = view.tableroPanel.cells[row];
            cell.setVisible(false);
            // Place the zoom panel above the selected cell, clamped to the top edge
            float boardBottom = cell.getY() - cellSize - view.template.margin;
            // E.g. cell y 30, cell size 50 and margin 8 give -28, which clamps to 0.
            float boardY = boardBottom < 0.0f ? 0.0f : boardBottom;
            view.zoomPanel = new MovingPiece(row, codeLength, boardX, boardY, boardWidth, cellSize);
            view.zoomPanel.cellView.setSelected(false);
            view.zoomPanel.cellView.setVisible(true);
            MovingPiece moving = view.zoomPanel;
            // The start x comes from the records panel and the start y from the new piece. startY
            // keeps that y.
            float startX = view.recordsPanel.getX();
            float startY = view.zoomPanel.getY();
            moving.setPosition(startX, startY);
            moving.startY = startY;
            // Event 9 carrying the new piece is sent only when the piece is first built.
            view.notifyEvent(9, view.zoomPanel);
        }
    }
}
