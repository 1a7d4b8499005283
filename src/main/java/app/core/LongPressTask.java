/*
 * Run by a TouchHandler after a press has lasted long enough. It flags the press as long, clears
 * the handler's reference to this task, makes the piece the only selected piece and plays effect
 * 3.
 */
package app.core;

import widget.Piece;

/**
 * The long press on a peg: once the finger has rested 850 ms, the pressed peg becomes the
 * selected colour, which a tap on an empty cell of the current row then places.
 */
public final class LongPressTask implements Runnable {
    public final int mode;
    public final TouchHandler handler;
    public final Piece piece;

    public LongPressTask(int mode, TouchHandler handler, Piece piece) {
        this.mode = mode;
        this.handler = handler;
        this.piece = piece;
    }

    @Override
    public void run() {
        handler.longPressed.set(true);
        handler.longPressTask = null;
        AdHost game = AdHost.getInstance();
        // Clears any earlier selection first, so its highlight is turned off before the new piece
        // is stored.
        game.clearSelection();
        game.selectedPiece.set(piece);
        piece.setSelected(true);
        game.playEffect(3);
    }
}
