/*
 * Lays out and manages the panels of a game board screen on a layered view. A template supplies
 * the rectangles and offsets from which the code, numbers, pegs, hints and records panels are
 * built. Settings, help, games, stars, zoom and OK panels sit over them. updatePanels drives
 * rebuilding and keeps slid positions, so createTemplate has to run before any builder reads the
 * template. slidePanels moves every built panel and sets changed, relayout returns them to their
 * start points and clears it, and isModified reads both. Help and games panels open on top of the
 * settings panel and disable it, and the hide methods enable it again.
 */
package game.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;

import action.ViewAction;
import app.ui.panel.CodePanel;
import app.ui.panel.SlidingCard;
import app.core.AdHost;
import app.core.TouchHandler;
import app.menu.GameMenuPanel;
import app.graphics.BitmapHelper;
import app.graphics.BubbleBoardRenderer;
import app.graphics.CurveData;
import app.graphics.Palette;
import app.graphics.PegPaint;
import app.graphics.ThemePalette;
import app.ui.board.BoardPanel;
import app.view.row.RowShape;
import app.util.ResourceLookup;
import app.view.shape.ContainerShape;
import app.view.hint.HintShape;
import app.view.peg.PegGroup;
import app.view.peg.PegShape;
import app.view.group.GroupShape;
import app.editor.SettingsPanel;
import app.ui.slide.SlidePanel;
import table.BoardCell;
import board.BoardColumn;
import view.LayerView;
import view.ViewNode;
import widget.PanelWidget;
import game.MovingPiece;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps each panel in a public field that is null until its builder or opener runs. Every builder
 * removes and releases the previous panel before adding a new one, so repeated builds do not stack
 * copies in the view.
 */
public final class BoardView extends LayerView {
    public static final int ZERO = 0;
    /**
     * Width at index 0 and height at index 1. The array is kept by reference, and createTemplate
     * sizes the template from it.
     */
    public final int[] size;
    public final AdHost game;
    /**
     * Set by slidePanels and cleared by relayout. isModified reports true only while this is set
     * and the template sits away from its offset.
     */
    public boolean changed;

    /**
     * Replaced only when updatePanels runs a full rebuild. Outside zoom mode, the parent of one of
     * its cells gives the OK marker its position.
     */
    public BoardColumn tableroPanel = null;

    /**
     * Built by buildHintsPanel, with one peg shape per allowed guess row.
     */
    public RowShape hintsPanel = null;

    /**
     * Rebuilt on every updatePanels call, with one peg shape per colour in the pool.
     */
    public PegGroup pegsPanel = null;

    /**
     * Built by buildCodePanel; updateCodePanel drives its slider and updatePanels cancels its
     * slide.
     */
    public CodePanel codePanel = null;

    /**
     * Holds one text label per guess row, built by buildNumbersPanel.
     */
    public ContainerShape numbersPanel = null;

    /**
     * Disabled by ensureSettingsPanel and enabled again by restart.
     */
    public GroupShape recordsPanel = null;

    /**
     * Only hidden and released here. While game.isZoomed() is true, selectPeg and the OK panel
     * methods need it to be set, because they use it without a null check.
     */
    public MovingPiece zoomPanel = null;

    /**
     * Created by ensureSettingsPanel and removed by restart. The help and games panels take their
     * bounds from it.
     */
    public SettingsPanel settingsPanel = null;

    public GameMenuPanel gamesPanel = null;

    /**
     * Only hidden or closed in this class.
     */
    public SlidePanel starsPanel = null;

    public BoardPanel helpPanel = null;

    /**
     * Built lazily by ensureOkPanel. hideOkPanel hides it but keeps it for reuse, and
     * hideOkPanelAndClear releases it and sets it back to null.
     */
    public HintShape okPanel = null;
    /**
     * Created once by createTemplate and reloaded in place after that. Every panel builder reads
     * its rectangles, spacing and offsets, so it must exist before any of them runs.
     */
    public Template template;

    /**
     * Takes the view context from adHost.activity and fixes the surface to iArr[0] by iArr[1];
     * iArr needs at least two entries.
     */
    public BoardView(AdHost adHost, int[] iArr) {
        super(adHost.activity);
        this.game = adHost;
        this.size = iArr;
        this.changed = false;
        this.touchHandler = TouchHandler.getInstance();
        // Zero is the ARGB value of a fully transparent colour.
        setBackgroundColor(ZERO);
        int width = iArr[0];
        int height = iArr[1];
        synchronized (this.holder) {
            this.holder.setFixedSize(width, height);
        }
    }

    /**
     * Reapplies the current theme to every colour-dependent piece. The settings panel is skipped
     * when it is null, and the code panel is also skipped when null. The template is not checked
     * and must exist.
     */
    public final void applyColors() {
        SettingsPanel settingsPanel = this.settingsPanel;
        if (settingsPanel != null) {
            AdHost settingsHost = settingsPanel.game;
            settingsHost.loadTheme();
            ThemePalette theme = settingsHost.theme;
            // All five paints and the option images change inside the panel's own lock, as one
            // step for other code that locks on the same panel.
            synchronized (settingsPanel) {
                int primaryColor = ((Palette) theme.currentTheme.get()).highlightColor;
                int secondaryColor = ((Palette) theme.currentTheme.get()).accentLightColor;
                settingsPanel.backgroundPaint.setColor(theme.getCurrentColor());
                settingsPanel.borderPaint.setColor(secondaryColor);
                settingsPanel.fillPaint.setColor(primaryColor);
                settingsPanel.titlePaint.setColor(secondaryColor);
                settingsPanel.textPaint.setColor(primaryColor);
                settingsPanel.options.refreshImages();
            }
        }
        Template template = this.template;
        AdHost adHost = this.game;
        adHost.loadTheme();
        template.setColor(adHost.theme.getCurrentColor());
        if (this.codePanel != null) {
            this.codePanel.refreshBitmaps();
        }
        // Each of the five bubble caches is reloaded with the flag set to true. After that, every
        // renderer cache is cleared.
        BubbleBoardRenderer bubbleBoardRenderer = this.game.renderer;
        bubbleBoardRenderer.loadBubbleBitmap(bubbleBoardRenderer.cacheCurrent, true);
        bubbleBoardRenderer.loadBubbleBitmap(bubbleBoardRenderer.cacheLoaded, true);
        bubbleBoardRenderer.loadBubbleBitmap(bubbleBoardRenderer.cacheNext, true);
        bubbleBoardRenderer.loadBubbleBitmap(bubbleBoardRenderer.cacheSwap, true);
        bubbleBoardRenderer.loadBubbleBitmap(bubbleBoardRenderer.cacheAim, true);
        bubbleBoardRenderer.clearAllCaches();
    }

    /**
     * Rectangles here are left, top, right, bottom. The code rectangle is moved by the template
     * offset; for example, codeRect {10, 20, 110, 220} with offset (5, 8) becomes {15, 28, 115,
     * 228}.
     */
    public final void buildCodePanel() {
        if (this.codePanel != null) {
            removeChild(this.codePanel);
            this.codePanel.release();
        }
        float[] fArr = this.template.codeRect;
        float f = this.template.offsetX;
        float f2 = this.template.offsetY;
        float[] fArr2 = {fArr[0] + f, fArr[1] + f2, fArr[2] + f, fArr[3] + f2};
        this.codePanel = new CodePanel(fArr2, this);
        addLayer(2, this.codePanel);
    }

    public final void buildNumbersPanel() {
        if (this.numbersPanel != null) {
            removeChild(this.numbersPanel);
            this.numbersPanel.release();
        }
        Template template = this.template;
        float[] fArr = template.numbersRect;
        float f = template.offsetX;
        float f2 = template.offsetY;
        float[] fArr2 = {fArr[0] + f, fArr[1] + f2, fArr[2] + f, fArr[3] + f2};
        float spacing = template.spacing;
        // Width and height come from right minus left and bottom minus top. startX and startY keep
        // the origin that relayout returns the panel to.
        ContainerShape containerShape = new ContainerShape(fArr2[0], fArr2[1], fArr2[2] - fArr2[0], fArr2[3] - fArr2[1]);
        containerShape.startX = fArr2[0];
        containerShape.startY = fArr2[1];
        containerShape.setEnabled(true);
        synchronized (containerShape) {
            containerShape.setId(55);
            containerShape.setPanelId(55);
            AdHost adHost = AdHost.getInstance();
            containerShape.engine = adHost;
            int rowCount = adHost.mastermind.maxGuesses();
            // Rows share the height left after rowCount + 1 gaps of spacing. For example, height
            // 500, 10 rows and spacing 5 give (500 - 55) / 10 = 44.5. A rowCount of zero yields a
            // non-finite height and no labels.
            float rowHeight = (containerShape.getHeight() - (rowCount + 1) * spacing) / rowCount;
            containerShape.scale = rowHeight;
            CurveData numberCurve = adHost.renderer.cacheLoaded;
            // The text size is 0.8 times the loaded curve's endY when that cache exists. Otherwise
            // it is 0.85 times the smaller of the panel width and the row height.
            if (numberCurve != null) {
                containerShape.offsetX = numberCurve.endY * 0.8f;
            } else {
                containerShape.offsetX = (containerShape.getWidth() < rowHeight ? containerShape.getWidth() : rowHeight) * 0.85f;
            }
            containerShape.children = new ResourceLookup[rowCount];
            // offsetY serves as a running top edge for labels, starting one gap below the panel's
            // top.
            containerShape.offsetY = containerShape.getY() + spacing;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTypeface(adHost.loadFont("Royalacid_o.ttf", false));
            paint.setTextSize(containerShape.offsetX);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            // Labels are made top to bottom, counting rows down from rowCount. children[row - 1]
            // therefore puts the top label, rowLabel(rowCount), at the last index and rowLabel(1)
            // at index 0.
            for (int row = rowCount; row > 0; row--) {
                // Each label gets its own copy of the base paint, so a change to one label's paint
                // leaves the others alone.
                Paint labelPaint = new Paint(paint);
                ResourceLookup label = new ResourceLookup(containerShape.getX(), containerShape.offsetY, containerShape.getWidth(), containerShape.scale, labelPaint, 1);
                label.setText(AdHost.rowLabel(row));
                label.setId(56);
                label.setPanelId(containerShape.getPanelId());
                label.setEnabled(false);
                containerShape.addChild(label);
                containerShape.children[row - 1] = label;
                // Each step moves the top edge down by one row height plus one gap.
                containerShape.offsetY = containerShape.scale + spacing + containerShape.offsetY;
                // later labels start from the text size the first label ended up with
                if (row == rowCount) {
                    paint.setTextSize(labelPaint.getTextSize());
                }
            }
        }
        this.numbersPanel = containerShape;
        addLayer(4, containerShape);
    }

    /**
     * Splits the panel height evenly among the colours in the pool, with no gaps, and stacks one
     * peg shape per colour from the bottom up.
     */
    public final void buildPegsPanel() {
        if (this.pegsPanel != null) {
            removeChild(this.pegsPanel);
            this.pegsPanel.release();
        }
        float[] pegsRect = this.template.getPegsRect();
        PegGroup pegGroup = new PegGroup(pegsRect[0], pegsRect[1], pegsRect[2] - pegsRect[0], pegsRect[3] - pegsRect[1]);
        pegGroup.startX = pegGroup.getX();
        pegGroup.startY = pegGroup.getY();
        synchronized (pegGroup) {
            pegGroup.setId(50);
            pegGroup.setPanelId(50);
            AdHost adHost = AdHost.getInstance();
            BubbleBoardRenderer bubbleBoardRenderer = adHost.renderer;
            int colorCount = adHost.mastermind.pool.size();
            // For example, y = 100, height 400 and 8 colours give rows of 50, with pegs at 450,
            // 400, and so on up to 100. An empty pool divides by zero.
            float rowHeight = pegGroup.getHeight() / colorCount;
            pegGroup.spacingY = rowHeight;
            pegGroup.board = bubbleBoardRenderer.updateHeldBubble(pegGroup.getWidth(), rowHeight);
            pegGroup.pegShapes = new PegShape[colorCount];
            // spacingX is used as the running top edge, starting at the bottom row and dropping by
            // one row height per peg.
            pegGroup.spacingX = pegGroup.getY() + pegGroup.getHeight() - rowHeight;
            for (int i = 0; i < colorCount; i++) {
                // The arguments after the shared board bitmap are the colour index, then 0 here, 1
                // in the hints panel and 2 in the records panel.
                pegGroup.pegShapes[i] = new PegShape(pegGroup.getX(), pegGroup.spacingX, pegGroup.getWidth(), pegGroup.spacingY, pegGroup.board, i, 0, 0);
                pegGroup.addChild(pegGroup.pegShapes[i]);
                pegGroup.spacingX -= pegGroup.spacingY;
            }
        }
        this.pegsPanel = pegGroup;
        addLayer(8, pegGroup);
    }

    /**
     * Uses the same row formula as the numbers panel, so hint rows line up with the row labels.
     * The panel stays disabled.
     */
    public final void buildHintsPanel() {
        if (this.hintsPanel != null) {
            removeChild(this.hintsPanel);
            this.hintsPanel.release();
        }
        float[] hintsRect = this.template.getHintsRect();
        float f = this.template.spacing;
        RowShape rowShape = new RowShape(hintsRect[0], hintsRect[1], hintsRect[2] - hintsRect[0], hintsRect[3] - hintsRect[1]);
        rowShape.startX = hintsRect[0];
        rowShape.startY = hintsRect[1];
        rowShape.setEnabled(false);
        synchronized (rowShape) {
            rowShape.setId(30);
            rowShape.setPanelId(30);
            AdHost adHost = AdHost.getInstance();
            BubbleBoardRenderer bubbleBoardRenderer = adHost.renderer;
            int rowCount = adHost.mastermind.maxGuesses();
            rowShape.rowIndex = rowCount;
            float rowHeight = (rowShape.getHeight() - (rowCount + 1) * f) / rowCount;
            rowShape.spacingY = rowHeight;
            // The bubble bitmap is sized to the panel width, one row height and the code length.
            rowShape.board = bubbleBoardRenderer.updateSwapBubble(rowShape.getWidth(), rowHeight, adHost.mastermind.codeLength);
            rowShape.rowPegs = new PegShape[rowCount];
            // The first row starts one gap above the bottom, and each step rises by a row plus a
            // gap. For example, y = 0, height 500, 10 rows and spacing 5 put the rows at 450.5,
            // 401, and so on, ending at 5, which is the numbers panel's first row top.
            rowShape.spacingX = rowShape.getY() + rowShape.getHeight() - rowHeight - f;
            for (int i = 0; i < rowShape.rowIndex; i++) {
                rowShape.rowPegs[i] = new PegShape(rowShape.getX(), rowShape.spacingX, rowShape.getWidth(), rowShape.spacingY, rowShape.board, i, 1, 0);
                rowShape.addChild(rowShape.rowPegs[i]);
                rowShape.spacingX -= rowShape.spacingY + f;
            }
        }
        this.hintsPanel = rowShape;
        addLayer(5, rowShape);
    }

    /**
     * Lays out rows like the hints panel, one peg shape per allowed guess.
     */
    public final void buildRecordsPanel() {
        if (this.recordsPanel != null) {
            removeChild(this.recordsPanel);
            this.recordsPanel.release();
        }
        float[] recordsRect = this.template.getRecordsRect();
        float f = this.template.spacing;
        GroupShape groupShape = new GroupShape(recordsRect[0], recordsRect[1], recordsRect[2] - recordsRect[0], recordsRect[3] - recordsRect[1]);
        groupShape.startX = groupShape.getX();
        groupShape.startY = groupShape.getY();
        groupShape.setEnabled(true);
        synchronized (groupShape) {
            groupShape.setId(57);
            groupShape.setPanelId(57);
            AdHost adHost = AdHost.getInstance();
            BubbleBoardRenderer bubbleBoardRenderer = adHost.renderer;
            int rowCount = adHost.mastermind.maxGuesses();
            float rowHeight = (groupShape.getHeight() - (rowCount + 1) * f) / rowCount;
            groupShape.spacingY = rowHeight;
            // The bubble is sized to the smaller of the panel width and the row height.
            groupShape.board = bubbleBoardRenderer.updateAimBubble(groupShape.getWidth() < rowHeight ? groupShape.getWidth() : rowHeight);
            groupShape.groupPegs = new PegShape[rowCount];
            groupShape.spacingX = groupShape.getY() + groupShape.getHeight() - f - rowHeight;
            for (int i = 0; i < rowCount; i++) {
                groupShape.groupPegs[i] = new PegShape(groupShape.getX(), groupShape.spacingX, groupShape.getWidth(), groupShape.spacingY, groupShape.board, i, 2, 0);
                groupShape.addChild(groupShape.groupPegs[i]);
                groupShape.spacingX -= groupShape.spacingY + f;
            }
        }
        this.recordsPanel = groupShape;
        addLayer(3, groupShape);
    }

    /**
     * The first call creates the template, loads it and adds it to the view. Later calls only
     * reload the existing template under its lock, so it is never added twice.
     */
    public final void createTemplate() {
        if (this.template != null) {
            Template template = this.template;
            synchronized (template) {
                this.template.load();
            }
            return;
        }
        this.template = new Template(this.size[0], this.size[1]);
        this.template.load();
        addLayer(1, this.template);
    }

    /**
     * Runs only when no settings panel exists. It covers the template's whole area at the template
     * offset, loads the template icon at 17% of its width, plays an effect, disables the records
     * panel and opens the new panel. It needs the template and the records panel to be built.
     */
    public final synchronized SettingsPanel ensureSettingsPanel() {
        if (this.settingsPanel == null) {
            Template template = this.template;
            float width = template.getWidth();
            float f = template.offsetX;
            float height = template.getHeight();
            float f2 = template.offsetY;
            float[] fArr = {f, f2, width + f, height + f2};
            this.settingsPanel = new SettingsPanel(fArr, this);
            addLayer(ZERO, this.settingsPanel);
            Template template2 = this.template;
            template2.icon = template2.host.renderer.loadScaledResource(template2.getWidth() * 0.17f, template2.getHeight(), 2131231084);
            this.game.playEffect(9);
            this.recordsPanel.setEnabled(false);
            this.settingsPanel.open();
        }
        return this.settingsPanel;
    }

    /**
     * Builds the OK marker over one board cell. In zoom mode it sits over the zoom panel's cell
     * and passes the zoom panel's x; otherwise it sits over cell i and passes 0.
     */
    public final void ensureOkPanel(int i) {
        boolean isCompact = this.game.isZoomed();
        BubbleBoardRenderer bubbleBoardRenderer = this.game.renderer;
        CurveData curve = bubbleBoardRenderer.cacheCurrent;
        Bitmap bitmap2 = null;
        CurveData okCurve = null;
        // the OK marker gets its own copy of the current peg curve at half radius
        if (curve != null && (!isCompact || bubbleBoardRenderer.cacheSwap != null)) {
            // The held cache is recycled under its lock when present, or created when absent,
            // before it is filled from the source curve.
            CurveData spare = bubbleBoardRenderer.cacheHeld;
            if (spare != null) {
                synchronized (spare) {
                    bubbleBoardRenderer.recycleBubble(bubbleBoardRenderer.cacheHeld);
                }
            } else {
                bubbleBoardRenderer.cacheHeld = new CurveData();
            }
            CurveData source = isCompact ? bubbleBoardRenderer.cacheSwap : bubbleBoardRenderer.cacheCurrent;
            CurveData copy = bubbleBoardRenderer.cacheHeld;
            copy.endY = source.endY;
            copy.endX = source.endX / 2.0f;
            copy.step = source.step;
            // The point and segment references are assigned, not cloned, so the copy shares them
            // with the source curve.
            copy.points = source.points;
            copy.pointCount = source.pointCount;
            copy.segments = source.segments;
            copy.startY = source.startY;
            copy.startX = source.startX;
            // The source bitmap is redrawn with the theme's secondary paint onto a blank bitmap of
            // the same size. A recycled or missing source, or any exception, leaves the copy's
            // bitmap null.
            Bitmap bitmap = source.curveBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    bitmap2 = bubbleBoardRenderer.createBlankBitmap(bitmap.getWidth(), bitmap.getHeight());
                    if (bitmap2 != null) {
                        AdHost adHost = bubbleBoardRenderer.host;
                        adHost.loadTheme();
                        PegPaint pegPaint = ((Palette) adHost.theme.currentTheme.get()).secondaryPaint;
                        new Canvas(bitmap2).drawBitmap(bitmap, 0.0f, 0.0f, pegPaint);
                    }
                } catch (Exception unused) {
                }
            }
            copy.curveBitmap = bitmap2;
            okCurve = bubbleBoardRenderer.cacheHeld;
        }
        ViewNode cell;
        float zoomX;
        if (isCompact) {
            MovingPiece movingPiece = this.zoomPanel;
            // Each cell view's parent is cast to BoardCell to get the bounds the marker covers.
            cell = (BoardCell) movingPiece.cellView.parent;
            zoomX = movingPiece.getX();
        } else {
            cell = (BoardCell) this.tableroPanel.cells[i].parent;
            zoomX = 0.0f;
        }
        this.okPanel = new HintShape(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), okCurve, zoomX);
    }

    /**
     * The OK panel is built on the first call only, so i picks its cell then. Outside zoom mode, i
     * still sets the position on every call.
     */
    public final synchronized void selectPeg(int i) {
        boolean isCompact = this.game.isZoomed();
        if (this.okPanel == null) {
            ensureOkPanel(i);
        }
        if (isCompact) {
            // In zoom mode the marker becomes an overlay of the zoom panel instead of a layer of
            // this view.
            this.zoomPanel.attachOverlay(this.okPanel);
        } else {
            ViewNode cell = (BoardCell) this.tableroPanel.cells[i].parent;
            this.okPanel.setPosition(cell.getX(), cell.getY());
            HintShape hintShape = this.okPanel;
            hintShape.game.playEffect(9);
            // After moving the marker to the cell, it is pulled left by its own shiftX.
            hintShape.setX(hintShape.getX() - hintShape.shiftX);
            hintShape.setVisible(true);
            hintShape.setEnabled(true);
            addLayer(6, this.okPanel);
        }
        this.okPanel.setEnabled(true);
    }

    /**
     * Does nothing if a help panel is already open or if no settings panel exists. The text is
     * drawn into a bitmap the size of the settings panel's bounds.
     */
    public final synchronized void showHelpText(String text) {
        if (this.helpPanel != null) {
            return;
        }
        if (this.settingsPanel != null) {
            float[] fArr = this.settingsPanel.getBounds();
            float f = fArr[2] - fArr[0];
            float f2 = fArr[3] - fArr[1];
            // The text size is 14.5 times the screen density.
            float density = this.game.screenMetrics.density() * 14.5f;
            Typeface typeface = AdHost.defaultTypeface;
            Bitmap bitmap = null;
            try {
                AdHost adHost2 = this.game;
                BitmapHelper bitmapHelper = adHost2.bitmapHelper;
                adHost2.loadTheme();
                // If rendering fails the panel is still built, with a null bitmap.
                bitmap = bitmapHelper.textBitmap(text, f, f2, Gravity.START, density, typeface, ((Palette) adHost2.theme.currentTheme.get()).accentDarkColor);
            } catch (Exception unused) {
            }
            this.helpPanel = new BoardPanel(fArr, this, bitmap);
            addLayer(ZERO, this.helpPanel);
            // The settings panel stays disabled until hideHelpPanel enables it again.
            if (this.settingsPanel != null) {
                this.settingsPanel.setEnabled(false);
            }
            BoardPanel boardPanel = this.helpPanel;
            // Unless the panel is finished or already closing, its slide is started. This plays a
            // sound, sets the target offset to minus its speed, sets the closing flag, resets
            // elapsed time and disables the panel.
            if (boardPanel.finished.get()) {
                return;
            }
            AtomicBoolean closing = boardPanel.closing;
            if (closing.get()) {
                return;
            }
            boardPanel.app.playEffect(9);
            boardPanel.targetOffset = boardPanel.speed * (-1.0f);
            closing.set(true);
            boardPanel.elapsed = 0.0f;
            boardPanel.setEnabled(false);
        }
    }

    /**
     * Does nothing if a games panel is open or if no settings panel exists. The new panel takes
     * the settings bounds, disables the settings panel and starts opening.
     */
    public final synchronized void showGamesPanel() {
        if (this.gamesPanel != null) {
            return;
        }
        if (this.settingsPanel != null) {
            this.gamesPanel = new GameMenuPanel(this.settingsPanel.getBounds(), this);
            addLayer(ZERO, this.gamesPanel);
            if (this.settingsPanel != null) {
                this.settingsPanel.setEnabled(false);
            }
            this.game.playEffect(9);
            this.gamesPanel.startOpening();
        }
    }

    /**
     * With z true, it reloads or creates the template and rebuilds the board column, hints, code,
     * numbers and records panels. With z false, it only cancels the code panel's slide. Both paths
     * hide the zoom panel and rebuild the pegs panel. On the first call there is no code panel
     * yet, so z must be true then.
     */
    public final void updatePanels(boolean z) {
        boolean hadTemplate = this.template != null;
        float tableroX;
        float tableroY;
        float hintsX;
        float hintsY;
        float pegsX;
        float pegsY;
        float codeX;
        float codeY;
        float numbersX;
        float numbersY;
        float recordsX;
        float recordsY;
        // If a template already existed, all six board panels are assumed built, and their
        // positions are read before the rebuild.
        if (hadTemplate) {
            tableroX = this.tableroPanel.getX();
            tableroY = this.tableroPanel.getY();
            hintsX = this.hintsPanel.getX();
            hintsY = this.hintsPanel.getY();
            pegsX = this.pegsPanel.getX();
            pegsY = this.pegsPanel.getY();
            codeX = this.codePanel.getX();
            codeY = this.codePanel.getY();
            numbersX = this.numbersPanel.getX();
            numbersY = this.numbersPanel.getY();
            recordsX = this.recordsPanel.getX();
            recordsY = this.recordsPanel.getY();
        } else {
            tableroX = 0.0f;
            tableroY = 0.0f;
            hintsX = 0.0f;
            hintsY = 0.0f;
            pegsX = 0.0f;
            pegsY = 0.0f;
            codeX = 0.0f;
            codeY = 0.0f;
            numbersX = 0.0f;
            numbersY = 0.0f;
            recordsX = 0.0f;
            recordsY = 0.0f;
        }
        synchronized (this) {
            if (z) {
                createTemplate();
                BoardColumn tableroPanel = this.tableroPanel;
                if (tableroPanel != null) {
                    removeChild(tableroPanel);
                    this.tableroPanel.release();
                }
                this.tableroPanel = new BoardColumn(this.template.getContext(), this.template.spacing);
                addLayer(7, this.tableroPanel);
                buildHintsPanel();
                buildCodePanel();
                buildNumbersPanel();
                buildRecordsPanel();
            } else {
                this.codePanel.cancelSlide();
            }
            hideZoomPanel();
            buildPegsPanel();
            // Putting the saved positions back keeps a slid layout in place across the rebuild,
            // instead of snapping panels to their new start points.
            if (hadTemplate) {
                this.tableroPanel.setPosition(tableroX, tableroY);
                this.hintsPanel.setPosition(hintsX, hintsY);
                this.pegsPanel.setPosition(pegsX, pegsY);
                this.codePanel.setPosition(codeX, codeY);
                this.numbersPanel.setPosition(numbersX, numbersY);
                this.recordsPanel.setPosition(recordsX, recordsY);
            }
        }
    }

    /**
     * A positive shift moves the pegs panel first and the template last, and any other shift, zero
     * included, runs the same list in reverse. Keep the two lists mirrored when adding a panel.
     */
    public final float slidePanels(float f) {
        float templateX;
        synchronized (this) {
            if (f > 0.0f) {
                this.pegsPanel.slideBy(f);
                this.tableroPanel.slideBy(f);
                this.hintsPanel.slideBy(f);
                this.numbersPanel.slideBy(f);
                this.recordsPanel.slideBy(f);
                this.codePanel.slideBy(f);
                this.template.slideBy(f);
            } else {
                this.template.slideBy(f);
                this.codePanel.slideBy(f);
                this.recordsPanel.slideBy(f);
                this.numbersPanel.slideBy(f);
                this.hintsPanel.slideBy(f);
                this.tableroPanel.slideBy(f);
                this.pegsPanel.slideBy(f);
            }
            // Only one overlay moves with the board: the zoom panel when it exists, otherwise the
            // OK panel.
            if (this.zoomPanel != null) {
                this.zoomPanel.slideBy(f);
            } else if (this.okPanel != null) {
                this.okPanel.slideBy(f);
            }
            this.changed = true;
            // The template's x is read inside the lock, so the returned value reflects this slide.
            templateX = this.template.getX();
        }
        return templateX;
    }

    /**
     * Disables the code panel's bottom button. If its slider has finished without moving down, or
     * is moving up, the slider is restarted as a downward move with the bounce distance as its
     * speed and registered with its owner.
     */
    public final void updateCodePanel() {
        if (this.codePanel != null) {
            CodePanel codePanel = this.codePanel;
            ViewNode bottomButton = codePanel.bottomButton;
            if (bottomButton != null) {
                bottomButton.setEnabled(false);
            }
            SlidingCard slider = codePanel.slider;
            if (slider != null && ((slider.finished.get() && !slider.moveDown.get()) || slider.moveUp.get())) {
                synchronized (slider) {
                    slider.elapsedTime = 0L;
                    slider.scrollSpeed = slider.bounceDistance;
                    slider.moveUp.set(false);
                    slider.moveDown.set(true);
                    slider.animating.set(true);
                    slider.owner.addAnimation(slider);
                }
            }
            SlidingCard currentSlider = codePanel.slider;
            // Checked after the restart above, so a slider just sent down always plays the effect.
            // A slider that is finished, or moving up or down, plays it too.
            if (currentSlider != null && (currentSlider.moveDown.get() || codePanel.slider.moveUp.get() || codePanel.slider.finished.get())) {
                codePanel.resources.playEffect(9);
            }
        }
    }

    /**
     * These accessors return the fields as they are, so each gives null until its panel is built
     * or after it is released.
     */
    public Template getPlantilla() {
        return this.template;
    }

    public BoardColumn getPanelTablero() {
        return this.tableroPanel;
    }

    public RowShape getPanelPistas() {
        return this.hintsPanel;
    }

    public PegGroup getPanelPegs() {
        return this.pegsPanel;
    }

    public CodePanel getPanelCodigo() {
        return this.codePanel;
    }

    public ContainerShape getPanelNumeros() {
        return this.numbersPanel;
    }

    public GroupShape getPanelRecords() {
        return this.recordsPanel;
    }

    public MovingPiece getPanelZoom() {
        return this.zoomPanel;
    }

    public SettingsPanel getPanelSettings() {
        return this.settingsPanel;
    }

    public GameMenuPanel getPanelGames() {
        return this.gamesPanel;
    }

    public SlidePanel getPanelStars() {
        return this.starsPanel;
    }

    public BoardPanel getPanelAyuda() {
        return this.helpPanel;
    }

    public HintShape getPanelOK() {
        return this.okPanel;
    }

    /**
     * Removes and releases the help panel under its own lock. The settings panel is enabled again
     * even when there was no help panel.
     */
    public final synchronized void hideHelpPanel() {
        if (this.helpPanel != null) {
            synchronized (this.helpPanel) {
                removeChild(this.helpPanel);
                this.helpPanel.release();
                this.helpPanel = null;
            }
        }
        if (this.settingsPanel != null) {
            this.settingsPanel.setEnabled(true);
        }
    }

    /**
     * Same pattern for the games panel: remove, release, set to null, then enable the settings
     * panel.
     */
    public final synchronized void hideGamesPanel() {
        if (this.gamesPanel != null) {
            synchronized (this.gamesPanel) {
                removeChild(this.gamesPanel);
                this.gamesPanel.release();
                this.gamesPanel = null;
            }
        }
        if (this.settingsPanel != null) {
            this.settingsPanel.setEnabled(true);
        }
    }

    /**
     * Same pattern for the stars panel.
     */
    public final synchronized void hideStarsPanel() {
        if (this.starsPanel != null) {
            synchronized (this.starsPanel) {
                removeChild(this.starsPanel);
                this.starsPanel.release();
                this.starsPanel = null;
            }
        }
        if (this.settingsPanel != null) {
            this.settingsPanel.setEnabled(true);
        }
    }

    /**
     * Renderer caches are cleared only when a zoom panel was actually removed.
     */
    public final synchronized void hideZoomPanel() {
        if (this.zoomPanel != null) {
            synchronized (this.zoomPanel) {
                removeChild(this.zoomPanel);
                this.zoomPanel.release();
                this.zoomPanel = null;
            }
            this.game.renderer.clearAllCaches();
        }
    }

    /**
     * Detaches the OK panel, then releases it and sets the field to null, so the next selectPeg
     * builds a fresh one.
     */
    public final void hideOkPanelAndClear() {
        if (this.okPanel != null) {
            synchronized (this.okPanel) {
                // In zoom mode the marker is an overlay of the zoom panel. It is taken out of the
                // zoom panel's overlay list, ignoring any exception from that, instead of being
                // removed from this view.
                if (this.game.isZoomed()) {
                    MovingPiece movingPiece = this.zoomPanel;
                    HintShape overlay = movingPiece.overlay;
                    if (overlay != null) {
                        if (movingPiece.overlays != null) {
                            try {
                                movingPiece.overlays.remove(overlay);
                            } catch (Exception unused) {
                            }
                        }
                        movingPiece.overlay = null;
                    }
                } else {
                    removeChild(this.okPanel);
                }
                this.okPanel.release();
                this.okPanel = null;
            }
        }
    }

    /**
     * Hides and disables the marker and resets its y to targetY, but keeps the field set so
     * selectPeg can reuse the same panel.
     */
    public final void hideOkPanel() {
        if (this.okPanel != null) {
            HintShape hintShape = this.okPanel;
            hintShape.setVisible(false);
            hintShape.setEnabled(false);
            hintShape.game.playEffect(9);
            hintShape.setY(hintShape.targetY);
            this.okPanel.setEnabled(false);
            if (this.game.isZoomed()) {
                MovingPiece movingPiece = this.zoomPanel;
                HintShape overlay = movingPiece.overlay;
                if (overlay != null) {
                    if (movingPiece.overlays != null) {
                        try {
                            movingPiece.overlays.remove(overlay);
                        } catch (Exception unused) {
                        }
                    }
                    movingPiece.overlay = null;
                }
                return;
            }
            removeChild(this.okPanel);
        }
    }

    /**
     * Starts closing the help panel, under both locks; false when there is none or it is already
     * closing.
     */
    public final synchronized boolean closeHelpPanel() {
        BoardPanel helpPanel = this.helpPanel;
        if (helpPanel == null) {
            return false;
        }
        synchronized (helpPanel) {
            return this.helpPanel.close();
        }
    }

    /**
     * Starts closing the games panel with its sound; false when there is none or it is already
     * closing.
     */
    public final synchronized boolean closeGamesPanel() {
        GameMenuPanel gamesPanel = this.gamesPanel;
        if (gamesPanel == null) {
            return false;
        }
        synchronized (gamesPanel) {
            this.game.playEffect(9);
            return this.gamesPanel.close();
        }
    }

    /**
     * Closes the stars panel with a sound. It returns false when there is none, and otherwise
     * returns what the panel's close reports.
     */
    public final synchronized boolean closeRatePanel() {
        SlidePanel starsPanel = this.starsPanel;
        if (starsPanel == null) {
            return false;
        }
        synchronized (starsPanel) {
            this.game.playEffect(9);
            return this.starsPanel.close();
        }
    }

    /**
     * True only when the template sits away from its offset and a slide has happened since the last
     * relayout.
     */
    public final boolean isModified() {
        return this.template.getX() != this.template.offsetX && this.changed;
    }

    /**
     * If settings are open, it first hides any games, help and stars panel, which each enable
     * settings again just before settings is removed. It then releases settings and resets the
     * template under the settings lock.
     */
    public final void restart() {
        synchronized (this) {
            if (this.settingsPanel != null) {
                hideGamesPanel();
                hideHelpPanel();
                hideStarsPanel();
                synchronized (this.settingsPanel) {
                    removeChild(this.settingsPanel);
                    this.settingsPanel.release();
                    this.settingsPanel = null;
                    this.template.reset();
                }
            }
            this.busy.set(false);
            setClickable(true);
            // Undoes the disable done by ensureSettingsPanel.
            this.recordsPanel.setEnabled(true);
        }
        // The action is scheduled with no delay, after the lock on this view is released.
        schedule(new ViewAction(this, 2), 0L);
    }

    /**
     * Returns every built panel to its stored start point and clears changed. Each panel is
     * checked for null, so this also works before the panels are built.
     */
    public final void relayout() {
        synchronized (this) {
            if (this.template != null) {
                this.template.setPosition(this.template.offsetX, this.template.offsetY);
            }
            if (this.codePanel != null) {
                // The code panel keeps its own posX and posY as its home position, rather than
                // startX and startY.
                this.codePanel.setPosition(this.codePanel.posX, this.codePanel.posY);
            }
            if (this.pegsPanel != null) {
                this.pegsPanel.setPosition(this.pegsPanel.startX, this.pegsPanel.startY);
                // The peg pieces in each row of the pegs and records panels are refreshed after
                // the move.
                for (int i = 0; i < this.pegsPanel.pegShapes.length; i++) {
                    PanelWidget row = this.pegsPanel.pegShapes[i].pegSet;
                    for (int j = 0; j < row.pieces.length; j++) {
                        row.pieces[j].refresh();
                    }
                }
            }
            if (this.tableroPanel != null) {
                this.tableroPanel.setPosition(this.tableroPanel.startX, this.tableroPanel.startY);
            }
            if (this.hintsPanel != null) {
                this.hintsPanel.setPosition(this.hintsPanel.startX, this.hintsPanel.startY);
            }
            if (this.numbersPanel != null) {
                this.numbersPanel.setPosition(this.numbersPanel.startX, this.numbersPanel.startY);
            }
            if (this.recordsPanel != null) {
                this.recordsPanel.setPosition(this.recordsPanel.startX, this.recordsPanel.startY);
                for (int i = 0; i < this.recordsPanel.groupPegs.length; i++) {
                    PanelWidget row = this.recordsPanel.groupPegs[i].pegSet;
                    for (int j = 0; j < row.pieces.length; j++) {
                        row.pieces[j].refresh();
                    }
                }
            }
            if (this.zoomPanel != null) {
                this.zoomPanel.setPosition(this.zoomPanel.startX, this.zoomPanel.startY);
            }
            this.changed = false;
        }
    }
}
