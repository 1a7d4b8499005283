/*
 * Wraps one peg panel positioned from a size spec and routes enable and release calls to it by the
 * stored type. The seven-argument constructor always uses type 3 and a board panel; the
 * eight-argument one stores the given type and builds a label panel. setPegsEnabled and release
 * choose the panel class from pegType alone: 0, 1 and 2 mean a label panel, and any other value
 * means a board panel. draw is empty.
 */
package app.view.peg;

import android.graphics.Canvas;

import app.core.AdHost;

import app.graphics.CurveData;

import board.BoardPanel;

import widget.PanelWidget;

import app.ui.panel.LabelPanel;

import view.ViewNode;

import util.MathUtil;

/**
 * Shape holding one peg panel, centered in the shape: a {@link BoardPanel} when built with the
 * seven-argument constructor, a {@link LabelPanel} when built with the eight-argument one.
 */
public final class PegShape extends ViewNode {
    public final float[] pegCenters;
    public final int pegIndex;
    public final int pegType;
    public final PanelWidget pegSet;

    public PegShape(float x, float y, float width, float height, CurveData pegSpec,
                    int pegIndex, int visualIndex) {
        super(x, y, width, height);
        // Fixed at 3 so setPegsEnabled and release take their board-panel branch.
        this.pegType = 3;
        setVisible(false);
        this.pegIndex = pegIndex;
        setId(23);
        // Unlike the other constructor, the panel id comes from the caller while the node id is
        // always 23, and the board panel receives that 23 through getId().
        setPanelId(visualIndex);
        float pW = pegSpec.startX;
        float pH = pegSpec.startY;
        float pegX = MathUtil.scaleDifference(getWidth(), pW, 0.5f, getX());
        float pegY = MathUtil.scaleDifference(getHeight(), pH, 0.5f, getY());
        pegCenters = new float[]{pegX, pegY};
        pegSet = new BoardPanel(pegCenters[0], pegCenters[1], pegSpec,
                pegIndex, getId());
        ((BoardPanel) pegSet).game = AdHost.getInstance();
        addChild(pegSet);
    }

    public PegShape(float x, float y, float width, float height, CurveData imageSpec,
                    int pegIndex, int pegType, int variant) {
        super(x, y, width, height);
        this.pegType = pegType;
        this.pegIndex = pegIndex;
        // Type 1 hides this node, and below also its panel, with ids 31/30. Type 2 uses 58/57 and
        // stays visible. Every other value, including 0, gets 51/50.
        switch (pegType) {
            case 1:
                setVisible(false);
                setId(31);
                setPanelId(30);
                break;
            case 2:
                setId(58);
                setPanelId(57);
                break;
            default:
                setId(51);
                setPanelId(50);
                break;
        }
        float pW = imageSpec.startX;
        float pH = imageSpec.startY;
        float pegX = MathUtil.divideDifference(getWidth(), pW, 2.0f, getX());
        float pegY = MathUtil.divideDifference(getHeight(), pH, 2.0f, getY());
        pegCenters = new float[]{pegX, pegY};
        pegSet = new LabelPanel(pegCenters[0], pegCenters[1], imageSpec,
                this.pegIndex, getId());
        // Type 1 also hides the label panel itself, not just this node.
        if (pegType == 1) {
            ((LabelPanel) pegSet).setVisible(false);
        }
        addChild(pegSet);
    }

    /**
     * Frees this node through ViewNode.release, then frees the label panel while holding its
     * monitor; releaseSecondPegs and releaseThirdPegs repeat these steps for types 1 and 2.
     */
    private void releaseFirstPegs() {
        super.release();
        if (pegSet != null) {
            synchronized ((LabelPanel) pegSet) {
                ((LabelPanel) pegSet).release();
            }
        }
    }

    private void releaseSecondPegs() {
        super.release();
        if (pegSet != null) {
            synchronized ((LabelPanel) pegSet) {
                ((LabelPanel) pegSet).release();
            }
        }
    }

    private void releaseThirdPegs() {
        super.release();
        if (pegSet != null) {
            synchronized ((LabelPanel) pegSet) {
                ((LabelPanel) pegSet).release();
            }
        }
    }

    /**
     * Enables or disables every piece of the peg panel.
     */
    public final void setPegsEnabled(boolean enabled) {
        // Types 0 to 2 are built as a LabelPanel. The seven-argument constructor's type 3 is built
        // as a BoardPanel.
        switch (this.pegType) {
            case 0:
            case 1:
            case 2:
                LabelPanel pegs = (LabelPanel) pegSet;
                // With an empty pieces array nothing changes.
                for (int i = 0; i < pegs.pieces.length; i++) {
                    pegs.pieces[i].setEnabled(enabled);
                }
                break;
            default:
                BoardPanel pegs2 = (BoardPanel) pegSet;
                for (int i = 0; i < pegs2.pieces.length; i++) {
                    pegs2.pieces[i].setEnabled(enabled);
                }
                break;
        }
    }

    @Override
    public final void release() {
        // Every branch releases this node before its panel. The panel class assumed in each branch
        // must match the one the constructor built for that type.
        switch (pegType) {
            case 0:
                releaseFirstPegs();
                return;
            case 1:
                releaseSecondPegs();
                return;
            case 2:
                releaseThirdPegs();
                return;
            default:
                super.release();
                if (pegSet != null) {
                    synchronized ((BoardPanel) pegSet) {
                        ((BoardPanel) pegSet).release();
                    }
                }
                return;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
    }
}
