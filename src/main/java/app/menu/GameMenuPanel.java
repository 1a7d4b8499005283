/*
 * Draws and animates a menu panel that slides in from the left edge, holding a back button, a
 * title sprite and a 3×3 grid of game slots. The constructor builds the bordered background and
 * the shadow, then calls layoutItems to place the children, and registers the panel with the board
 * view through addAnimation. startOpening, startClosing and close only set a direction and raise
 * isMoving; update then steps scrollOffset in fixed slices until the panel is fully open or fully
 * off-screen. draw shifts every child by scrollOffset on each frame. All state changes are made
 * while holding the panel's own lock.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.HapticFeedbackConstants;

import app.core.AdHost;

import app.graphics.CellData;
import app.graphics.Palette;
import app.graphics.SpriteData;
import app.graphics.BitmapHelper;
import app.graphics.BubbleBoardRenderer;

import app.notify.Notifier;

import view.ViewNode;

import app.widget.ImageButton;
import app.widget.PieceSlot;
import app.util.ResourceLookup;

import game.board.BoardView;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Panel deslizante del menú de juegos: fondo con borde, botón atrás y retícula 3×3 de {@link PieceSlot}
 * con el nombre de cada juego. Entra y sale deslizándose en horizontal.
 */
public final class GameMenuPanel extends ViewNode {

    // Dependencies
    public final BoardView listener;
    /**
     * Shared application host; its renderer, screen metrics, theme, activity and notifier are all
     * read through this reference.
     */
    public final AdHost app;
    public final BubbleBoardRenderer resources;

    // Concurrency controls
    public final AtomicBoolean isOpen;
    /**
     * Together with isOpen this encodes four states: closed (false, false), opening (open false,
     * moving true), open (true, false) and closing (true, true).
     */
    public final AtomicBoolean isMoving;

    // Resources
    public final SpriteData background;
    public Bitmap backgroundBitmap;
    public Bitmap shadowBitmap;
    public SpriteData titleImage;
    public Paint paint;

    // State
    public CopyOnWriteArrayList<PieceSlot> items;
    public ImageButton backButton;

    /**
     * Title position inside the panel: index 0 is the x offset before scrolling is applied, index
     * 1 is the fixed y.
     */
    public float[] titleOffset;
    
    // Geometry
    public float tileWidth;
    public float tileHeight;
    /**
     * Half the board border width, used to inset the slot grid inside the bordered background.
     */
    public final float margin;
    public float originX;
    public float originY;
    public float nextTileX;
    public float nextTileY;
    public float buttonSize;

    // Animation
    public final float slideStep;
    /**
     * Signed step applied on each animation slice: +slideStep while opening, -slideStep while
     * closing.
     */
    public float scrollSpeed; // Pixels per tick
    /**
     * Horizontal shift of all drawing: 0 when fully open, minus the panel width when fully
     * off-screen to the left.
     */
    public float scrollOffset; // relative movement
    public float elapsed; // Accumulated time for animation throttling
    
    /**
     * @param bounds [left, top, right, bottom]
     */
    public GameMenuPanel(float[] bounds, BoardView listener) {
        // bounds are converted to x, y, width and height, so a bounds of [0, 0, 720, 1280] gives a
        // node 720 wide and 1280 high.
        super(bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]);
        this.app = AdHost.getInstance();
        this.resources = app.renderer;
        
        synchronized (this) {
            this.listener = listener;
            setId(110);
            setPanelId(110);
            
            this.isOpen = new AtomicBoolean(false);
            this.isMoving = new AtomicBoolean(false);
            
            // Slide step per tick, scaled to the display
            this.slideStep = app.screenMetrics.density() * 19.0f;
            
            // Layout constants based on board border
            float borderWidth = app.boardView.getPlantilla().borderWidth;
            // With a border width of 8 px the grid is inset by 4 px on every side.
            margin = borderWidth * 0.5f;
            
            // Load background resources
            float width = getWidth() * 0.85f; // panel takes 85% of the view width
            float height = getHeight();

            // The background is built at 85% of the node width and full height; its originX is
            // later used as the panel width and originY as its height.
            background = resources.buildBorderedBubble(width, height, borderWidth * 2.0f);
            backgroundBitmap = background.bitmap;

            // Shadow logic
            shadowBitmap = resources.loadScaledResource(
                    (width * 0.05f), 
                    getHeight(), 
                    2131231084);
            // The shadow strip, 5% of the panel width and full height, is turned 180 degrees and
            // drawn just past the panel's right edge.
            shadowBitmap = BitmapHelper.rotate(
                    shadowBitmap, 
                    180.0f);

            // Fallback paint when there is no background bitmap
            if (backgroundBitmap == null) {
                // paint is only created here, when no background bitmap is available, and is used
                // by draw's rectangle fallback.
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setDither(true);
                
                app.loadTheme();
                paint.setColor(((Palette) app.theme.currentTheme.get()).highlightColor);
            }

            // Initialize view position (off-screen to the left)
            scrollOffset = 0.0f - background.originX;

            // Before this call scrollOffset is set to minus the panel width, so the panel starts
            // fully hidden on the left and startOpening slides it in.
            layoutItems();
            invalidate();

            listener.addAnimation(this);
        }
    }

    @Override
    protected boolean usesLocalCoordinates() {
        return true;
    }

    /**
     * Rebuilds the back button, title sprite and all nine slots from scratch, replacing the items
     * list each time it runs.
     */
    public final void layoutItems() {
        // Grid layout for slots inside the bordered background
        originX = background.values[0] + margin;
        originY = background.values[1] + margin;
        // values is read as left, top, right and bottom of the bordered area; width and height are
        // what remains after insetting both sides.
        float totalWidth = background.values[2] - margin - originX;
        float totalHeight = background.values[3] - margin - originY;

        // The top twelfth is kept for the title row and the other eleven twelfths are split into
        // three tile rows; for a height of 1200 this gives a 100 px title row and tiles about
        // 366.7 px high.
        float cellHeight = totalHeight / 12.0f;
        tileWidth = totalWidth / 3.0f;
        tileHeight = (totalHeight - cellHeight) / 3.0f;
        
        // The button is 30 dp but never taller than the title row; at density 3 with a 100 px row
        // it is 90 px.
        buttonSize = Math.min(app.screenMetrics.density() * 30.0f, cellHeight);

        Bitmap[] images = resources.buildBitmapPair(2131230845,
                2131230846,
                buttonSize);

        backButton = new ImageButton(originX, originY, buttonSize, buttonSize, images);
        backButton.setId(96);

        // Shrink the title font until the title fits one tile width
        float fontSize = cellHeight;
        CellData shape;
        float templateSize;
        // Starting at the title-row height, the font size drops by 1 on each pass until the
        // measured title width fits within one tile width.
        do {
            shape = resources.barShape;
            templateSize = resources.scaleProportion(
                    shape.scale,
                    shape.offset,
                    fontSize);
            fontSize -= 1.0f;
        } while (templateSize > tileWidth);

        titleImage = resources.buildArrowSprite(shape, templateSize, fontSize);
        // The title is centred horizontally in the panel; with a 612 px panel and a 300 px title
        // its x offset is 156.
        titleOffset = new float[] {
            (background.originX - titleImage.originX) * 0.5f,
            originY
        };

        // Grid of 9 game entries
        items = new CopyOnWriteArrayList<>();

        app.loadTheme();
        int textColor = ((Palette) app.theme.currentTheme.get()).accentDarkColor;

        // Localised game names, with English fallbacks
        String mastermindName = ResourceLookup.getString(2131820587, "Mastermind", app.activity);
        String classicMastermindName = ResourceLookup.getString(2131820605, "Classic Mastermind", app.activity);
        String minesweeperName = ResourceLookup.getString(2131820601, "Minesweeper", app.activity);
        String pegSolitaireName = ResourceLookup.getString(2131820846, "Peg Solitaire", app.activity);
        String classicSudokuName = ResourceLookup.getString(2131820606, "Classic Sudoku", app.activity);
        String bubbleLinesName = ResourceLookup.getString(2131820677, "Bubble Lines 98", app.activity);
        String sudokuName = ResourceLookup.getString(2131820854, "Sudoku", app.activity);
        String rubikName = ResourceLookup.getString(2131820833, "Rubik 2D", app.activity);
        String solitaireName = ResourceLookup.getString(2131820850, "Solitaire", app.activity);

        // Slots are placed row by row: x returns to originX at the start of each row and y grows
        // by tileHeight, beginning under the title row.
        nextTileX = originX;
        nextTileY = originY + cellHeight;
        // Each of the nine slots gets a distinct id in the range 111 to 119, along with an image
        // resource, its localised name and the theme text colour.
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                118,
                2131230902, mastermindName, textColor));

        nextTileX += tileWidth;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                119,
                2131230915, classicMastermindName, textColor));

        nextTileX += tileWidth;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                115,
                2131230917, minesweeperName, textColor));

        nextTileX = originX;
        nextTileY += tileHeight;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                117,
                2131230919, pegSolitaireName, textColor));

        nextTileX += tileWidth;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                116,
                2131230922, classicSudokuName, textColor));

        nextTileX += tileWidth;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                112,
                2131230916, bubbleLinesName, textColor));

        nextTileX = originX;
        nextTileY += tileHeight;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                111,
                2131230921, sudokuName, textColor));

        nextTileX += tileWidth;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                113,
                2131230918, rubikName, textColor));

        nextTileX += tileWidth;
        items.add(new PieceSlot(nextTileX, nextTileY, tileWidth, tileHeight,
                114,
                2131230920, solitaireName, textColor));
    }

    /**
     * Only acts when the panel is fully open and still; touch stays off after closing and is
     * turned on again only when an opening finishes.
     */
    public final void startClosing() {
        synchronized (this) {
            if (!isOpen.get() || isMoving.get())
                return;
            // Disable touches during animation
            setTouchable(false);
            Notifier notifier = app.notifier;
            if (notifier != null)
                notifier.notifyUser(HapticFeedbackConstants.KEYBOARD_TAP);

            // A negative speed makes update take its closing branch, because isOpen is still true.
            scrollSpeed = slideStep * -1.0f;
            elapsed = 0.0f;
            isMoving.set(true);
        }
    }

    /**
     * Starts closing the panel, also when it is still sliding open; returns false if it is already closing.
     */
    public final synchronized boolean close() {
        // True for both flags means a closing is already in progress.
        if (isMoving.get() && isOpen.get())
            return false;

        // Forcing the open state lets startClosing's guard pass, so an opening is reversed from
        // wherever scrollOffset currently is.
        isMoving.set(false);
        isOpen.set(true);
        startClosing();
        return true;
    }

    /** Inicia la animación de apertura (desde posición cerrada hacia el borde). */
    public final void startOpening() {
        // Does nothing if the panel is already open or moving; unlike closing, it gives no haptic
        // feedback.
        synchronized (this) {
            if (isOpen.get() || isMoving.get())
                return;
            setTouchable(false);
            scrollSpeed = slideStep;
            elapsed = 0.0f;
            isMoving.set(true);
        }
    }

    @Override
    public final void update(long ms) {
        synchronized (this) {
            if (!isMoving.get())
                return;
            
            // Fixed slice for animation updates to keep movement consistent across refresh rates
            elapsed += ms;
            // Movement happens only after more than 9 ms have built up, so faster refresh rates do
            // not make the slide faster.
            if (elapsed <= 9) 
                return;
            
            // Any time past the threshold is dropped instead of carried over.
            elapsed = 0.0f;
            
            if (!isOpen.get()) {
                // Opening: move right
                if ((scrollOffset + scrollSpeed) >= 0.0f) {
                    // For example, at density 2 (step 38) from -612 the offset reaches -4 after 16
                    // slices; the next slice would pass 0, so it is clamped to 0 and touch is
                    // turned back on.
                    scrollOffset = 0.0f;
                    isMoving.set(false);
                    isOpen.set(true);
                    setTouchable(true);
                } else {
                    scrollOffset += scrollSpeed;
                }
            } else {
                // Closing: move left
                if ((scrollOffset + background.originX + scrollSpeed) <= 0.0f) {
                    // Closing ends once the panel's right edge, scrollOffset plus width, would
                    // pass x 0; the offset is reset and the board view is asked to hide the panel.
                    isMoving.set(false);
                    isOpen.set(false);
                    scrollOffset = 0.0f;
                    listener.hideGamesPanel();
                } else {
                    scrollOffset += scrollSpeed;
                }
            }
            invalidate();
        }
    }

    @Override
    public final void release() {
        // The base class is released first, then the children, then each bitmap is recycled and
        // cleared while holding its own lock.
        super.release();
        synchronized (this) {
            if (backButton != null)
                backButton.release();

            if (items != null) {
                for (PieceSlot item : items)
                    item.release();
                items.clear();
            }

            if (backgroundBitmap != null) {
                synchronized (backgroundBitmap) {
                    if (!backgroundBitmap.isRecycled())
                        backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
            }
            
            if (shadowBitmap != null) {
                synchronized (shadowBitmap) {
                    if (!shadowBitmap.isRecycled())
                        shadowBitmap.recycle();
                    shadowBitmap = null;
                }
            }
            
            if (titleImage != null && titleImage.bitmap != null) {
                // This is the same lock draw holds while drawing the title, so recycling cannot
                // run during that draw call.
                synchronized (titleImage) {
                    if (!titleImage.bitmap.isRecycled())
                        titleImage.bitmap.recycle();
                    titleImage = null;
                }
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (canvas == null)
            return;
        
        // Draw background logic
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            // The background is drawn at the current scroll offset; if the bitmap is missing or
            // recycled, a rectangle of the panel's size is filled with the theme colour instead.
            canvas.drawBitmap(backgroundBitmap, scrollOffset, 0.0f, null);
        } else {
            // Fallback: plain rectangle in the panel color
            canvas.drawRect(scrollOffset,
                    0.0f,
                    scrollOffset + background.originX,
                    background.originY,
                    paint);
        }
        
        // Drawing shadow bitmap
        if (shadowBitmap != null && !shadowBitmap.isRecycled())
            canvas.drawBitmap(shadowBitmap, scrollOffset + background.originX, 0.0f, null);
        
        // Items traversal
        if (items != null) {
            // Each slot's x is recomputed from its layout position plus scrollOffset on every
            // frame, so children move with the panel without their layout changing.
            for (PieceSlot item : items) {
                if (item != null) {
                    // Update item relative to scroll offset
                    item.setX(scrollOffset + item.startX);
                    item.render(canvas);
                }
            }
        }
        
        if (backButton != null) {
            // The back button is shifted in the same way so it stays aligned with the sliding
            // background.
            backButton.setX(scrollOffset + backButton.startX);
            backButton.render(canvas);
        }
        
        // Title draw logic
        if (titleImage != null && !titleImage.bitmap.isRecycled() && titleOffset != null) {
            // Only x follows the scroll; the title's y stays at the grid's top edge.
            synchronized (titleImage) {
                canvas.drawBitmap(titleImage.bitmap,
                        scrollOffset + titleOffset[0],
                        titleOffset[1],
                        null);
            }
        }
    }
}
