/*
 * One peg cell that looks up its picture in the game state on every frame instead of holding one.
 * draw chooses the source by the panel id the piece reports, which is always its group's when a
 * group is set. It reads the game's board, secret, marks, feedback or pool at the group's index
 * and the piece's slot, then centres the bitmap in the piece's rectangle. refresh returns a moved
 * piece to the home slot it was built at.
 */
package widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.core.AdHost;
import app.graphics.BubbleBoardRenderer;
import app.settings.Mastermind;

import view.ViewNode;

/**
 * One peg cell. It draws what the game holds for its cell, chosen by the panel it belongs to.
 */
public final class Piece extends ViewNode {
    public final int slot;
    public final PanelWidget group;
    /** A floating copy dragged out of an earlier row. */
    public boolean isCopy;

    public Piece(float x, float y, float width, float height, int slot, PanelWidget group) {
        super(x, y, width, height);
        // Every piece gets the same id, so a search by that id stops at the first piece in tree
        // order.
        setId(36);
        this.slot = slot;
        this.group = group;
    }

    /** A copy outside any panel still reports the panel of its row. */
    @Override
    public int getPanelId() {
        // With a group set, the piece's own parent chain is never consulted, so a piece placed
        // under another node still draws its row's contents.
        return group != null ? group.getPanelId() : super.getPanelId();
    }

    /** Snaps back to its slot; the game decides what it shows. */
    public void refresh() {
        // A piece's own moves never change its home, so this always lands on the built position;
        // onUp then clears the pressed look.
        setPosition(startX, startY);
        onUp();
    }

    @Override
    public void draw(Canvas canvas) {
        AdHost host = AdHost.getInstance();
        Mastermind m = host.mastermind;
        BubbleBoardRenderer r = host.renderer;
        int row = group.index;
        Bitmap bitmap = null;
        try {
            // An id no case lists leaves bitmap null, so only the selection overlay, if any, is
            // drawn. Case 57 shows pictureAim only in the row whose index equals bestScore.
            switch (getPanelId()) {
                case 22 -> bitmap = r.getBitmapById(m.board[row][slot]);
                case 59 -> bitmap = r.getTertiaryBitmap(m.board[row][slot]);
                case 40 -> bitmap = r.getBitmapById(m.secret[slot]);
                case 30 -> bitmap = r.getBitmapById(m.initiationMode ? m.marks[row][slot] : m.feedback[row][slot]);
                case 50 -> bitmap = r.getSecondaryBitmap((int) m.pool.get(row));
                case 57 -> bitmap = row == m.bestScore ? r.pictureAim : null;
                default -> { }
            }
        } catch (RuntimeException ignored) {
            // the game is being resized under this piece; the next frame shows it
        }
        // The overlay goes first so the peg is painted over it.
        if (isSelected()) drawCentered(canvas, r.pictureOverlay);
        drawCentered(canvas, bitmap);
    }

    private void drawCentered(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) return;
        synchronized (bitmap) {
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, getX() + (getWidth() - bitmap.getWidth()) / 2f,
                        getY() + (getHeight() - bitmap.getHeight()) / 2f, null);
            }
        }
    }
}
