package game.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.media.session.i_2;

import action.ViewAction;
import app.ui.panel.CodePanel;
import code.CodeRow;
import app.ui.panel.SlidingCard;
import app.core.AdHost;
import app.core.TouchHandler;
import app.menu.GameMenuPanel;
import app.graphics.BubbleBoardRenderer;
import app.graphics.CurveData;
import app.graphics.Palette;
import app.graphics.PegPaint;
import graphics.Theme;
import help.BoardPanel;
import app.view.row.RowShape;
import app.ui.panel.LabelPanel;
import app.view.shape.ContainerShape;
import app.view.hint.HintShape;
import app.view.peg.PegGroup;
import app.view.peg.PegShape;
import app.view.group.GroupShape;
import app.editor.SettingsPanel;
import stars.SlidePanel;
import table.BoardCell;
import board.BoardColumn;
import view.LayerView;
import view.ViewNode;
import widget.PanelWidget;
import game.MovingPiece;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Layers used here are: overlays 0, template 1, code 2, records 3, numbers 4, hints 5, OK marker
 * 6, board 7, pegs 8.
 */
public final class BoardView extends LayerView {
    public static final int ZERO = 0;
    public final int[] size;
    public final AdHost game;
    public boolean changed;

    public BoardColumn tableroPanel = null;

    public RowShape hintsPanel = null;

    public PegGroup pegsPanel = null;

    public CodePanel codePanel = null;

    public ContainerShape numbersPanel = null;

    public GroupShape recordsPanel = null;

    public MovingPiece zoomPanel = null;

    public SettingsPanel settingsPanel = null;

    public GameMenuPanel gamesPanel = null;

    public SlidePanel starsPanel = null;

    public BoardPanel helpPanel = null;

    public HintShape okPanel = null;
    public Template template;

    /**
     * iArr holds width at index 0 and height at index 1. The surface is pinned to that size under
     * the holder's lock.
     */
    public BoardView(AdHost adHost, int[] iArr) {
        super(adHost.context);
        this.game = adHost;
        this.size = iArr;
        this.changed = false;
        this.touchHandler = TouchHandler.getInstance();
        setBackgroundColor(ZERO);
        int width = iArr[0];
        int height = iArr[1];
        synchronized (this.holder) {
            this.holder.setFixedSize(width, height);
        }
    }

    /**
     * The settings panel paints are updated under its lock so it never draws with a mix of old and
     * new colours. The renderer caches are refreshed one by one before all of them are cleared.
     */
    public final void applyColors() {
        SettingsPanel settingsPanel = this.settingsPanel;
        if (settingsPanel != null) {
            AdHost settingsHost = settingsPanel.game;
            settingsHost.refreshTheme();
            Theme theme = settingsHost.theme;
            synchronized (settingsPanel) {
                int primaryColor = ((Palette) theme.currentTheme.get()).primaryColor;
                int secondaryColor = ((Palette) theme.currentTheme.get()).secondaryColor;
                settingsPanel.backgroundPaint.setColor(theme.getCurrentColor());
                settingsPanel.borderPaint.setColor(secondaryColor);
                settingsPanel.fillPaint.setColor(primaryColor);
                settingsPanel.titlePaint.setColor(secondaryColor);
                settingsPanel.textPaint.setColor(primaryColor);
                settingsPanel.menu.refreshColors();
            }
        }
        Template template = this.template;
        AdHost adHost = this.game;
        adHost.refreshTheme();
        template.setColor(adHost.theme.getCurrentColor());
        if (this.codePanel != null) {
            this.codePanel.refreshBitmaps();
        }
        BubbleBoardRenderer bubbleBoardRenderer = this.game.bubbleRenderer;
        bubbleBoardRenderer.refreshCaches(bubbleBoardRenderer.curve, true);
        bubbleBoardRenderer.refreshCaches(bubbleBoardRenderer.secondary, true);
        bubbleBoardRenderer.refreshCaches(bubbleBoardRenderer.tertiary, true);
        bubbleBoardRenderer.refreshCaches(bubbleBoardRenderer.secondaryBitmaps, true);
        bubbleBoardRenderer.refreshCaches(bubbleBoardRenderer.buttons, true);
        bubbleBoardRenderer.clearAllCaches();
    }

    /**
     * Every build method removes and releases its previous panel before replacing it, so
     * rebuilding never stacks duplicate layers.
     */
    public final void buildCodePanel() {
        if (this.codePanel != null) {
            removeChild(this.codePanel);
            this.codePanel.release();
        }
        float[] fArr = this.template.codeRect;
        float f = this.template.offsetX;
        float f2 = this.template.offsetY;
        // Template rects are relative to the template, so the offset is added to both corners.
        // Example: codeRect {10, 20, 110, 60} with offset (5, 8) gives {15, 28, 115, 68}.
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
        ContainerShape containerShape = new ContainerShape(fArr2[0], fArr2[1], fArr2[2] - fArr2[0], fArr2[3] - fArr2[1]);
        containerShape.startX = fArr2[0];
        containerShape.startY = fArr2[1];
        containerShape.setActive(true);
        synchronized (containerShape) {
            containerShape.setDrawPriority(55);
            containerShape.setTouchPriority(55);
            AdHost adHost = AdHost.getInstance();
            containerShape.host = adHost;
            int rowCount = adHost.config.getRowCount();
            // Rows and the gaps around them share the height: rowCount rows, with one gap above
            // each and one below the last. Example: height 500, 10 rows, spacing 5 gives (500 -
            // 55) / 10 = 44.5. rowCount is assumed above zero.
            float rowHeight = (containerShape.getHeight() - (rowCount + 1) * spacing) / rowCount;
            containerShape.rowHeight = rowHeight;
            CurveData numberCurve = adHost.bubbleRenderer.secondary;
            if (numberCurve != null) {
                containerShape.textSize = numberCurve.size * 0.8f;
            } else {
                // Without a secondary curve the text is fitted to the smaller of column width and
                // row height. Example: width 40 and row 44.5 give 34.
                containerShape.textSize = (containerShape.getWidth() < rowHeight ? containerShape.getWidth() : rowHeight) * 0.85f;
            }
            containerShape.labels = new LabelPanel[rowCount];
            containerShape.cursorY = containerShape.getY() + spacing;
            Paint paint = new Paint(1);
            paint.setColor(-16777216);
            paint.setTypeface(adHost.loadTypeface("Royalacid_o.ttf", false));
            paint.setTextSize(containerShape.textSize);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            // Labels are laid top-down starting with the highest row number, so labels[rowCount -
            // 1] is the top one and labels[0] the bottom one.
            for (int row = rowCount; row > 0; row--) {
                Paint labelPaint = new Paint(paint);
                LabelPanel label = new LabelPanel(containerShape.getX(), containerShape.cursorY, containerShape.getWidth(), containerShape.rowHeight, labelPaint, 1);
                label.setText(AdHost.rowLabel(row));
                label.setDrawPriority(56);
                label.setTouchPriority(containerShape.getTouchPriority());
                label.setActive(false);
                containerShape.addChild(label);
                containerShape.labels[row - 1] = label;
                containerShape.cursorY = containerShape.rowHeight + spacing + containerShape.cursorY;
                // later labels start from the text size the first label ended up with
                if (row == rowCount) {
                    paint.setTextSize(labelPaint.getTextSize());
                }
            }
        }
        this.numbersPanel = containerShape;
        addLayer(4, containerShape);
    }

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
            pegGroup.setDrawPriority(50);
            pegGroup.setTouchPriority(50);
            AdHost adHost = AdHost.getInstance();
            BubbleBoardRenderer bubbleBoardRenderer = adHost.bubbleRenderer;
            int colorCount = adHost.config.colors.size();
            // Peg slots split the height evenly with no spacing. Example: height 300 and 6 colours
            // give rows of 50. Slot 0 sits at the bottom (y + 250) and later slots move upward.
            float rowHeight = pegGroup.getHeight() / colorCount;
            pegGroup.rowHeight = rowHeight;
            pegGroup.pegCurve = bubbleBoardRenderer.createPegCurve(pegGroup.getWidth(), rowHeight);
            pegGroup.slots = new PegShape[colorCount];
            pegGroup.cursorY = pegGroup.getY() + pegGroup.getHeight() - rowHeight;
            for (int i = 0; i < colorCount; i++) {
                pegGroup.slots[i] = new PegShape(pegGroup.getX(), pegGroup.cursorY, pegGroup.getWidth(), pegGroup.rowHeight, pegGroup.pegCurve, i, 0, 0);
                pegGroup.addChild(pegGroup.slots[i]);
                pegGroup.cursorY -= pegGroup.rowHeight;
            }
        }
        this.pegsPanel = pegGroup;
        addLayer(8, pegGroup);
    }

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
        rowShape.setActive(false);
        synchronized (rowShape) {
            rowShape.setDrawPriority(30);
            rowShape.setTouchPriority(30);
            AdHost adHost = AdHost.getInstance();
            BubbleBoardRenderer bubbleBoardRenderer = adHost.bubbleRenderer;
            int rowCount = adHost.config.getRowCount();
            rowShape.rowCount = rowCount;
            float rowHeight = (rowShape.getHeight() - (rowCount + 1) * f) / rowCount;
            rowShape.rowHeight = rowHeight;
            rowShape.pegCurve = bubbleBoardRenderer.createHintCurve(rowShape.getWidth(), rowHeight, adHost.config.hintMode);
            rowShape.slots = new PegShape[rowCount];
            // Slot 0 starts one row plus one gap above the bottom edge, and each later slot moves
            // up by a row plus a gap.
            rowShape.cursorY = rowShape.getY() + rowShape.getHeight() - rowHeight - f;
            for (int i = 0; i < rowShape.rowCount; i++) {
                rowShape.slots[i] = new PegShape(rowShape.getX(), rowShape.cursorY, rowShape.getWidth(), rowShape.rowHeight, rowShape.pegCurve, i, 1, 0);
                rowShape.addChild(rowShape.slots[i]);
                rowShape.cursorY -= rowShape.rowHeight + f;
            }
        }
        this.hintsPanel = rowShape;
        addLayer(5, rowShape);
    }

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
        groupShape.setActive(true);
        synchronized (groupShape) {
            groupShape.setDrawPriority(57);
            groupShape.setTouchPriority(57);
            AdHost adHost = AdHost.getInstance();
            BubbleBoardRenderer bubbleBoardRenderer = adHost.bubbleRenderer;
            int rowCount = adHost.config.getRowCount();
            float rowHeight = (groupShape.getHeight() - (rowCount + 1) * f) / rowCount;
            groupShape.rowHeight = rowHeight;
            // The record curve is sized to the smaller of the slot width and the row height, so it
            // fits either way.
            groupShape.pegCurve = bubbleBoardRenderer.createRecordCurve(groupShape.getWidth() < rowHeight ? groupShape.getWidth() : rowHeight);
            groupShape.slots = new PegShape[rowCount];
            groupShape.cursorY = groupShape.getY() + groupShape.getHeight() - f - rowHeight;
            for (int i = 0; i < rowCount; i++) {
                groupShape.slots[i] = new PegShape(groupShape.getX(), groupShape.cursorY, groupShape.getWidth(), groupShape.rowHeight, groupShape.pegCurve, i, 2, 0);
                groupShape.addChild(groupShape.slots[i]);
                groupShape.cursorY -= groupShape.rowHeight + f;
            }
        }
        this.recordsPanel = groupShape;
        addLayer(3, groupShape);
    }

    /**
     * The template is added as a layer only once. Later calls just reload the existing one under
     * its own lock.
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
     * The settings panel is built lazily to cover the whole template at its offset. It needs
     * template and recordsPanel already built. The records panel stays inactive until restart
     * turns it back on.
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
            template2.icon = template2.host.bubbleRenderer.loadBitmap(template2.getWidth() * 0.17f, template2.getHeight(), 2131231084);
            this.game.setStatus(9);
            this.recordsPanel.setActive(false);
            this.settingsPanel.open();
        }
        return this.settingsPanel;
    }

    public final void ensureOkPanel(int i) {
        boolean isCompact = this.game.isCompact();
        BubbleBoardRenderer bubbleBoardRenderer = this.game.bubbleRenderer;
        CurveData curve = bubbleBoardRenderer.curve;
        Bitmap bitmap2 = null;
        CurveData okCurve = null;
        // the OK marker gets its own copy of the current peg curve at half radius
        if (curve != null && (!isCompact || bubbleBoardRenderer.secondaryBitmaps != null)) {
            CurveData spare = bubbleBoardRenderer.spare;
            if (spare != null) {
                synchronized (spare) {
                    bubbleBoardRenderer.recycleBubble(bubbleBoardRenderer.spare);
                }
            } else {
                bubbleBoardRenderer.spare = new CurveData();
            }
            CurveData source = isCompact ? bubbleBoardRenderer.secondaryBitmaps : bubbleBoardRenderer.curve;
            CurveData copy = bubbleBoardRenderer.spare;
            copy.size = source.size;
            copy.radius = source.radius / 2.0f;
            copy.alpha = source.alpha;
            copy.fillColor = source.fillColor;
            copy.strokeColor = source.strokeColor;
            copy.shadowColor = source.shadowColor;
            copy.originY = source.originY;
            copy.originX = source.originX;
            Bitmap bitmap = source.bitmap;
            // The source bitmap is redrawn through the theme's peg paint into a new blank bitmap
            // of the same size. Any failure here leaves the copy with a null bitmap instead of
            // propagating.
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    bitmap2 = bubbleBoardRenderer.createBlankBitmap(bitmap.getWidth(), bitmap.getHeight());
                    if (bitmap2 != null) {
                        AdHost adHost = bubbleBoardRenderer.host;
                        adHost.refreshTheme();
                        PegPaint pegPaint = ((Palette) adHost.theme.currentTheme.get()).pegPaint;
                        new Canvas(bitmap2).drawBitmap(bitmap, 0.0f, 0.0f, pegPaint);
                    }
                } catch (Exception unused) {
                }
            }
            copy.bitmap = bitmap2;
            okCurve = bubbleBoardRenderer.spare;
        }
        // In compact mode the marker is placed on the zoom panel's cell and shifted by its x.
        // Otherwise it uses the parent of board cell i, with no shift.
        ViewNode cell;
        float zoomX;
        if (isCompact) {
            MovingPiece movingPiece = this.zoomPanel;
            cell = (BoardCell) movingPiece.cellView.parent;
            zoomX = movingPiece.getX();
        } else {
            cell = (BoardCell) this.tableroPanel.cells[i].parent;
            zoomX = 0.0f;
        }
        this.okPanel = new HintShape(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight(), okCurve, zoomX);
    }

    /**
     * The OK marker is created once and then reused. hideOkPanel keeps the instance, and only
     * hideOkPanelAndClear drops it.
     */
    public final synchronized void selectPeg(int i) {
        boolean isCompact = this.game.isCompact();
        if (this.okPanel == null) {
            ensureOkPanel(i);
        }
        // In compact mode the marker lives inside the zoom panel. Otherwise it is added as its own
        // layer over the chosen board cell.
        if (isCompact) {
            this.zoomPanel.attachOverlay(this.okPanel);
        } else {
            ViewNode cell = (BoardCell) this.tableroPanel.cells[i].parent;
            this.okPanel.setPosition(cell.getX(), cell.getY());
            HintShape hintShape = this.okPanel;
            hintShape.game.setStatus(9);
            hintShape.setY(hintShape.getX() - hintShape.shiftX);
            hintShape.setHighlighted(false);
            hintShape.setActive(true);
            addLayer(6, this.okPanel);
        }
        this.okPanel.setActive(true);
    }

    /**
     * At most one help panel exists at a time, and it is only shown while the settings panel is
     * open. Text size is 14.5 scaled by screen density.
     */
    public final synchronized void showHelpText(String text) {
        if (this.helpPanel != null) {
            return;
        }
        if (this.settingsPanel != null) {
            float[] fArr = this.settingsPanel.getBounds();
            float f = fArr[2] - fArr[0];
            float f2 = fArr[3] - fArr[1];
            float density = this.game.metrics.getDensity() * 14.5f;
            Typeface typeface = AdHost.typeface;
            Bitmap bitmap = null;
            try {
                AdHost adHost2 = this.game;
                i_2 renderer = adHost2.renderer;
                adHost2.refreshTheme();
                // 8388611 is Android's Gravity.START. If rendering fails the panel is still built,
                // with a null bitmap.
                bitmap = renderer.c(text, f, f2, 8388611, density, typeface, ((Palette) adHost2.theme.currentTheme.get()).accent);
            } catch (Exception unused) {
            }
            this.helpPanel = new BoardPanel(fArr, this, bitmap);
            addLayer(ZERO, this.helpPanel);
            if (this.settingsPanel != null) {
                this.settingsPanel.setActive(false);
            }
            BoardPanel boardPanel = this.helpPanel;
            // The animation is started at most once. A panel that has already finished, or whose
            // closing flag is already set, is left alone.
            if (boardPanel.finished.get()) {
                return;
            }
            AtomicBoolean closing = boardPanel.closing;
            if (closing.get()) {
                return;
            }
            boardPanel.game.setStatus(9);
            boardPanel.targetOffset = boardPanel.speed * (-1.0f);
            closing.set(true);
            boardPanel.elapsed = 0.0f;
            boardPanel.setActive(false);
        }
    }

    public final synchronized void showGamesPanel() {
        if (this.gamesPanel != null) {
            return;
        }
        if (this.settingsPanel != null) {
            this.gamesPanel = new GameMenuPanel(this.settingsPanel.getBounds(), this);
            addLayer(ZERO, this.gamesPanel);
            if (this.settingsPanel != null) {
                this.settingsPanel.setActive(false);
            }
            this.game.setStatus(9);
            this.gamesPanel.open();
        }
    }

    /**
     * Positions are read before the lock and before anything is rebuilt, so rebuilt panels keep
     * where the user had moved or zoomed them. When a template already exists, every panel field
     * is assumed to be set. With z false, only the pegs panel is rebuilt and the code panel must
     * already exist.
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
            // Without an earlier template the new panels keep their built-in start positions,
            // because the captured zeros are never applied.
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
     * A positive factor scales from the pegs panel out to the template, and any other factor, zero
     * included, runs the same list in reverse. Keep the two lists mirrored when adding a panel.
     */
    public final float zoom(float f) {
        float templateX;
        synchronized (this) {
            if (f > 0.0f) {
                this.pegsPanel.scaleBy(f);
                this.tableroPanel.scaleBy(f);
                this.hintsPanel.scaleBy(f);
                this.numbersPanel.scaleBy(f);
                this.recordsPanel.scaleBy(f);
                this.codePanel.scaleBy(f);
                this.template.scaleBy(f);
            } else {
                this.template.scaleBy(f);
                this.codePanel.scaleBy(f);
                this.recordsPanel.scaleBy(f);
                this.numbersPanel.scaleBy(f);
                this.hintsPanel.scaleBy(f);
                this.tableroPanel.scaleBy(f);
                this.pegsPanel.scaleBy(f);
            }
            // The OK panel is scaled directly only when there is no zoom panel. In compact mode
            // selectPeg attaches it to the zoom panel as an overlay.
            if (this.zoomPanel != null) {
                this.zoomPanel.scaleBy(f);
            } else if (this.okPanel != null) {
                this.okPanel.scaleBy(f);
            }
            // Any zoom marks the view as changed. isModified also needs the template to have left
            // its offset, and relayout clears the flag.
            this.changed = true;
            templateX = this.template.getX();
        }
        return templateX;
    }

    public final void updateCodePanel() {
        if (this.codePanel != null) {
            CodePanel codePanel = this.codePanel;
            ViewNode bottomButton = codePanel.bottomButton;
            if (bottomButton != null) {
                bottomButton.setActive(false);
            }
            SlidingCard slider = codePanel.slider;
            // The card is sent down only if it has finished without already heading down, or if it
            // is moving up. Its clock restarts at zero from the bounce distance.
            if (slider != null && ((slider.finished.get() && !slider.moveDown.get()) || slider.moveUp.get())) {
                synchronized (slider) {
                    slider.elapsed = 0L;
                    slider.board = slider.bounceDistance;
                    slider.moveUp.set(false);
                    slider.moveDown.set(true);
                    slider.focusing.set(true);
                    slider.owner.scheduleSlide(slider);
                }
            }
            SlidingCard currentSlider = codePanel.slider;
            if (currentSlider != null && (currentSlider.moveDown.get() || codePanel.slider.moveUp.get() || codePanel.slider.finished.get())) {
                codePanel.game.setStatus(9);
            }
        }
    }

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

    public final synchronized void hideHelpPanel() {
        if (this.helpPanel != null) {
            synchronized (this.helpPanel) {
                removeChild(this.helpPanel);
                this.helpPanel.release();
                this.helpPanel = null;
            }
        }
        if (this.settingsPanel != null) {
            this.settingsPanel.setActive(true);
        }
    }

    public final synchronized void hideGamesPanel() {
        if (this.gamesPanel != null) {
            synchronized (this.gamesPanel) {
                removeChild(this.gamesPanel);
                this.gamesPanel.release();
                this.gamesPanel = null;
            }
        }
        if (this.settingsPanel != null) {
            this.settingsPanel.setActive(true);
        }
    }

    public final synchronized void hideStarsPanel() {
        if (this.starsPanel != null) {
            synchronized (this.starsPanel) {
                removeChild(this.starsPanel);
                this.starsPanel.release();
                this.starsPanel = null;
            }
        }
        if (this.settingsPanel != null) {
            this.settingsPanel.setActive(true);
        }
    }

    /**
     * The renderer is told only when a zoom panel was actually removed.
     */
    public final synchronized void hideZoomPanel() {
        if (this.zoomPanel != null) {
            synchronized (this.zoomPanel) {
                removeChild(this.zoomPanel);
                this.zoomPanel.release();
                this.zoomPanel = null;
            }
            this.game.bubbleRenderer.onZoomHidden();
        }
    }

    /**
     * This detaches the marker the same way hideOkPanel does, then releases it and nulls the field
     * so the next selectPeg builds a fresh one.
     */
    public final void hideOkPanelAndClear() {
        if (this.okPanel != null) {
            synchronized (this.okPanel) {
                if (this.game.isCompact()) {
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
     * The marker is hidden and detached but kept, so a later selectPeg can show it again without
     * rebuilding. Detach errors in compact mode are ignored.
     */
    public final void hideOkPanel() {
        if (this.okPanel != null) {
            HintShape hintShape = this.okPanel;
            hintShape.setHighlighted(true);
            hintShape.setActive(false);
            hintShape.game.setStatus(9);
            hintShape.setY(hintShape.targetY);
            this.okPanel.setActive(false);
            if (this.game.isCompact()) {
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
     * Returns false when there is no help panel. Otherwise it returns the panel's isClosed result,
     * read under both locks.
     */
    public final synchronized boolean isHelpShowing() {
        BoardPanel helpPanel = this.helpPanel;
        if (helpPanel == null) {
            return false;
        }
        synchronized (helpPanel) {
            return this.helpPanel.isClosed();
        }
    }

    /**
     * This is not a pure query. It also toggles the games panel and sets the status, and returns
     * toggle's result.
     */
    public final synchronized boolean isGamesShowing() {
        GameMenuPanel gamesPanel = this.gamesPanel;
        if (gamesPanel == null) {
            return false;
        }
        synchronized (gamesPanel) {
            this.game.setStatus(9);
            return this.gamesPanel.toggle();
        }
    }

    public final synchronized boolean isStarsShowing() {
        SlidePanel starsPanel = this.starsPanel;
        if (starsPanel == null) {
            return false;
        }
        synchronized (starsPanel) {
            this.game.setStatus(9);
            return this.starsPanel.isClosed();
        }
    }

    /**
     * True only when the template sits away from its offset and a zoom has happened since the last
     * relayout.
     */
    public final boolean isModified() {
        return this.template.getX() != this.template.offsetX && this.changed;
    }

    /**
     * Overlays above the settings panel are closed before it is released, and the template is
     * reset while the settings lock is still held. The follow-up action is scheduled after the
     * view lock is released, with no delay.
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
            // This is always re-enabled, whether or not a settings panel was open, so recordsPanel
            // must exist.
            this.recordsPanel.setActive(true);
        }
        schedule(new ViewAction(this, 2), 0L);
    }

    /**
     * This puts every panel back at its start position and resets the pieces in each pegs and
     * records row, then clears the changed flag.
     */
    public final void relayout() {
        synchronized (this) {
            if (this.template != null) {
                this.template.setPosition(this.template.offsetX, this.template.offsetY);
            }
            if (this.codePanel != null) {
                this.codePanel.setPosition(this.codePanel.posX, this.codePanel.posY);
            }
            if (this.pegsPanel != null) {
                this.pegsPanel.setPosition(this.pegsPanel.startX, this.pegsPanel.startY);
                for (int i = 0; i < this.pegsPanel.slots.length; i++) {
                    PanelWidget row = (CodeRow) this.pegsPanel.slots[i].content;
                    for (int j = 0; j < row.pieces.length; j++) {
                        row.pieces[j].reset();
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
                for (int i = 0; i < this.recordsPanel.slots.length; i++) {
                    PanelWidget row = (CodeRow) this.recordsPanel.slots[i].content;
                    for (int j = 0; j < row.pieces.length; j++) {
                        row.pieces[j].reset();
                    }
                }
            }
            if (this.zoomPanel != null) {
                this.zoomPanel.moveTo(this.zoomPanel.startX, this.zoomPanel.startY);
            }
            this.changed = false;
        }
    }
}
