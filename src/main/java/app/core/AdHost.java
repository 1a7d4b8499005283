/*
 * Process-wide singleton that wires the Mastermind model, the board view and the sound and ad
 * services together. Touch handlers call place, swap and checkRow, which change the model's board,
 * play effects, redraw the view and save. The setup methods rebuild each panel's visibility from
 * the model. Settings editing passes through pendingStatus, which finishUpdate reads, and
 * pendingWaiter, which prepareEdit schedules. destroy nulls every view reference but keeps the
 * model, the theme and the sounds.
 */
package app.core;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.SoundManager;
import app.editor.SettingsPanel;
import app.graphics.BitmapHelper;
import app.graphics.BubbleBoardRenderer;
import app.graphics.GridSize;
import app.graphics.PlaybackCompletionListener;
import app.graphics.ThemePalette;
import app.input.BoardTouchHandler;
import app.input.ExitTouchHandler;
import app.input.SettingsTouchHandler;
import app.notify.Notifier;
import app.settings.Mastermind;
import app.ui.panel.CodePanel;
import app.view.peg.PegShape;
import game.board.BoardView;
import screen.ScreenMetrics;
import widget.Piece;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app-wide host: it outlives the activity, holds the game, the views and the services, and
 * carries out the game's actions on the views.
 */
public final class AdHost {
    /**
     * Returned by loadFont when an asset font fails to load and the caller asked for a non-null
     * font.
     */
    public static final Typeface defaultTypeface = Typeface.DEFAULT;

    public AppCompatActivity activity;
    public Mastermind mastermind;
    public ScreenMetrics screenMetrics;
    public RelativeLayout rootLayout;
    public RelativeLayout gameLayout;
    /** Where the banners go. */
    public ViewGroup adLayout;
    public SoundManager soundManager;
    public BitmapHelper bitmapHelper;
    public BubbleBoardRenderer renderer;
    public ThemePalette theme;
    public BoardView boardView;
    public AdManager adManager;
    /**
     * Holds the SettingsWaiter that prepareEdit schedules on the board view; destroy clears it.
     */
    public final AtomicReference<Runnable> pendingWaiter = new AtomicReference<>(null);
    /**
     * The settings being edited; finishUpdate applies its palette only when the status is valid
     * and names a different palette.
     */
    public AtomicReference<GameStatus> pendingStatus = new AtomicReference<>(null);
    /**
     * The peg chosen by a long press; clearSelection takes it out atomically so its highlight is
     * turned off once.
     */
    public final AtomicReference<Piece> selectedPiece = new AtomicReference<>(null);
    /**
     * Bound to the main looper, so blinkers posted here run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Notifier notifier = new Notifier(this);
    /** One pixel of the 320x480 layout on the screen. */
    public final Cell cell = new Cell();
    /** The flash of the code card, while one runs. */
    public HighlightBlinker blinker;
    /**
     * Cache of asset fonts by name. Failed loads are not stored, so a later call tries the asset
     * again.
     */
    private final Map<String, Typeface> fonts = new ConcurrentHashMap<>();

    /** The size of one layout pixel; the code card slides by one and a half of them per tick. */
    public static final class Cell {
        /**
         * Both start at 1, so scaling by them leaves sizes unchanged until real values are set.
         */
        public float width = 1f, height = 1f;

        /**
         * A stroke one layout pixel wide, measured on the horizontal scale.
         */
        public float getStrokeWidth() {
            return width;
        }
    }

    /**
     * Creates the shared instance lazily, checking a second time under the class lock before
     * building it. The instance is kept in AppStateHolder rather than in this class.
     */
    public static AdHost getInstance() {
        if (AppStateHolder.instance == null) {
            synchronized (AdHost.class) {
                if (AppStateHolder.instance == null) {
                    AppStateHolder.instance = new AdHost();
                }
            }
        }
        return AppStateHolder.instance;
    }

    public static String rowLabel(int row) {
        // Plain decimal with no padding, e.g. 3 gives "3".
        return Integer.toString(row);
    }

    public void loadTheme() {
        // The palette object is built once; selectTheme runs on every call, and finishUpdate calls
        // this after it changes the palette.
        if (theme == null) {
            theme = new ThemePalette(this);
        }
        theme.selectTheme();
    }

    /** A font from the assets, loaded once; on failure the default font, or null unless neverNull. */
    public Typeface loadFont(String name, boolean neverNull) {
        Typeface font = fonts.get(name);
        if (font == null) {
            try {
                // Needs activity to be set. A missing asset throws into the catch, which returns
                // before anything is cached.
                font = Typeface.createFromAsset(activity.getAssets(), name);
                fonts.put(name, font);
            } catch (Exception e) {
                return neverNull ? defaultTypeface : null;
            }
        }
        return font;
    }

    public String[] getStringArray(int id) {
        try {
            // Null when the id is unknown or activity is not set, so callers must check the
            // result.
            return activity.getResources().getStringArray(id);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- the game shown on the board ------------------------------------------------------

    /** Every guess row is shown; the zoom panel hides the current one again. */
    public void setupBoard() {
        // Resets visibility and enabled state on every board cell, not only the current row.
        for (PegShape cell : boardView.getPanelTablero().cells) {
            cell.setVisible(true);
            cell.setEnabled(true);
        }
        boardView.redraw();
    }

    /** Row numbers light up up to the current row. */
    public void setupRows() {
        // Example: with row 2, rows 0 to 2 are enabled and every later row up to maxGuesses is
        // disabled.
        for (int r = 0; r < mastermind.maxGuesses(); r++) {
            boardView.getPanelNumeros().setChildEnabled(r, r <= mastermind.row);
        }
    }

    /** The card covers the secret; a full row waits for its check. */
    public void setupStatus() {
        CodePanel code = boardView.getPanelCodigo();
        // Stops any running slide first, so the card ends up resting over the secret rather than
        // part-way through its animation.
        code.cancelSlide();
        code.slider.setVisible(true);
        code.innerPanel.setVisible(false);
        code.bottomButton.setVisible(false);
        mastermind.cardUp.set(false);
        // Only a full row that waits for a manual check gets its OK marker selected; with
        // autoCheck on, start checks the row instead.
        if (!mastermind.isFinished() && mastermind.isRowFilled() && !mastermind.autoCheck) {
            boardView.selectPeg(mastermind.row);
        }
    }

    public void setupControls() {
        boardView.getPanelPegs().setVisible(true);
        for (PegShape shape : boardView.getPanelPegs().pegShapes) shape.setVisible(true);
        CodePanel code = boardView.getPanelCodigo();
        code.topButton.setEnabled(true);
        code.leftButton.setEnabled(true);
        code.rightButton.setEnabled(true);
    }

    /** Clues of the checked rows: per position in Initiation mode, packed in Classic mode. */
    public void setupHints() {
        // A finished game has also scored its current row, because checkRow only advances row when
        // play goes on. Example: a game won on row 4 shows clues for rows 0 to 4, while an
        // unfinished game on row 4 shows rows 0 to 3.
        int checked = mastermind.isFinished() ? mastermind.row + 1 : mastermind.row;
        PegShape[] rows = boardView.getPanelPistas().rowPegs;
        for (int r = 0; r < rows.length; r++) {
            rows[r].setVisible(r < checked);
            rows[r].pegSet.setVisible(r < checked);
        }
    }

    public void setupScore() {
        for (PegShape shape : boardView.getPanelRecords().groupPegs) shape.setEnabled(true);
        boardView.redraw();
    }

    public void start() {
        adLayout = rootLayout;
        TouchHandler.invalidate();
        // A restored game resumes its state: an ended game shows its end again, and a full row
        // with autoCheck is checked at once.
        if (mastermind.isFinished()) {
            showEndOfGame();
        } else if (mastermind.isRowFilled() && mastermind.autoCheck) {
            autoCheckRow();
        }
        boardView.redraw();
    }

    // ---- playing ------------------------------------------------------------------------------

    public void clearSelection() {
        // getAndSet hands the old piece to one caller only, so it is unselected once even when two
        // threads clear at the same time.
        Piece piece = selectedPiece.getAndSet(null);
        if (piece != null) piece.setSelected(false);
    }

    public boolean isZoomed() {
        // True only when Zoom is on and the zoom panel exists; zoomRequested looks at the setting
        // alone.
        return mastermind.zoom && boardView != null && boardView.getPanelZoom() != null;
    }

    public boolean zoomRequested() {
        return mastermind.zoom;
    }

    /** Puts the colour of src into the empty cell dst of the current row. */
    public void place(Piece src, Piece dst) {
        Mastermind m = mastermind;
        // A missing target, a target outside the current row, a finished game or an occupied cell
        // plays effect 8 and changes nothing.
        if (dst == null || dst.group.index != m.row || m.isFinished() || !m.isEmptyCell(dst.group.index, dst.slot)) {
            playEffect(8);
            return;
        }
        // When the source's panel id is 50, the colour is read from pool at the source group's
        // index; otherwise it is copied from the board cell that the source shows.
        int colour = src.getPanelId() == 50 ? (int) m.pool.get(src.group.index) : m.board[src.group.index][src.slot];
        // setGuess reports whether the row is now full, and a full row goes on to a check or the
        // OK marker.
        boolean full = m.setGuess(dst.group.index, dst.slot, colour);
        playEffect(1);
        boardView.redraw();
        if (full) rowFilled();
    }

    private void rowFilled() {
        // With autoCheck on, the row is scored at once; otherwise the OK marker of the row is
        // selected and waits for a tap.
        if (mastermind.autoCheck) {
            autoCheckRow();
        } else {
            boardView.selectPeg(mastermind.row);
        }
    }

    /** Swaps two cells of the current row; an empty target makes it a move. */
    public void swap(Piece piece, Piece dst) {
        // A missing target or the same slot is ignored. Only the current row is changed, whatever
        // rows the pieces came from.
        if (dst == null || dst.slot == piece.slot) return;
        int[][] board = mastermind.board;
        // Holds the board array's lock across the three writes, so code that locks the same array
        // never sees one cell changed and the other not.
        synchronized (board) {
            int r = mastermind.row;
            int keep = board[r][piece.slot];
            board[r][piece.slot] = board[r][dst.slot];
            board[r][dst.slot] = keep;
        }
        playEffect(1);
        boardView.redraw();
    }

    /** The OK marker: checks the full current row and moves on to the next one. */
    public void checkRow() {
        Mastermind m = mastermind;
        // Returns without any effect on a finished game or on a row that still has empty cells.
        if (m.isFinished() || !m.isRowFilled()) return;
        boardView.hideOkPanel();
        // The row is scored and the game evaluated before row advances, so isFinished and status
        // below describe this guess.
        m.scoreRow(m.row);
        m.evaluate();
        if (m.flash) handler.post(new HighlightBlinker(this));
        if (m.isFinished()) {
            // status 1 picks effect 2; any other ending picks effect 6.
            playEffect(m.status == 1 ? 2 : 6);
            setupScore();
            showEndOfGame();
        } else {
            playEffect(11);
            // row moves on only while the game continues, so a finished game keeps row on its last
            // guess, which setupHints depends on.
            m.row++;
            // Autocomplete carries the exact hits into the next row.
            if (m.initiationMode && m.autocomplete) {
                for (int i = 0; i < m.codeLength; i++) {
                    // Only positions whose mark in the scored row is 13 copy their colour down;
                    // the other cells of the new row are left as they were.
                    if (m.marks[m.row - 1][i] == 13) m.board[m.row][i] = m.board[m.row - 1][i];
                }
            }
            setupRows();
            // With the zoom panel showing, the checked row is selected, the hint is placed, and
            // the zoom panel moves to the new row's cells.
            if (isZoomed()) {
                boardView.getPanelTablero().selectCell(m.row - 1);
                new BoardTouchHandler().placeHint();
                boardView.getPanelZoom().startMove(boardView.getPanelTablero().cells[m.row]);
            }
            // A new row that is already full is handled at once, as if its last peg had just been
            // placed.
            if (m.isRowFilled()) rowFilled();
        }
        setupHints();
        boardView.redraw();
        // Saved after every check, whether the game ended or goes on.
        m.saveAll(0);
    }

    public void autoCheckRow() {
        checkRow();
    }

    /** Shows the secret: the card slides up off the code. */
    public void revealSecret() {
        CodePanel code = boardView.getPanelCodigo();
        code.innerPanel.setVisible(true);
        code.startSlide();
        // cardUp records the revealed state; setupStatus sets it back to false when the card
        // covers the code again.
        mastermind.cardUp.set(true);
    }

    /** The end of a game: the secret shows, and the card flashes with Flash on. */
    public void showEndOfGame() {
        revealSecret();
        if (mastermind.flash) {
            blinker = new HighlightBlinker(this);
            handler.post(blinker);
        }
    }

    public boolean canUsePalette(int palette) {
        // Only palettes 0 to 3 exist; any other number is refused.
        return palette >= 0 && palette <= 3;
    }

    /** The first-run choice between Initiation and Classic mode; a new game starts. */
    public void setInitiationMode(boolean on) {
        // Copies every current option into a fresh status, so only the mode and autocomplete
        // change; autocomplete simply follows the mode.
        GameStatus status = new GameStatus();
        status.codeLength = mastermind.codeLength;
        status.repeatedColors = mastermind.repeatedColors;
        status.zoom = mastermind.zoom;
        status.extraColors = mastermind.extraColors;
        status.sound = mastermind.sound;
        status.flash = mastermind.flash;
        status.symbols = mastermind.symbols;
        status.palette = mastermind.palette;
        status.autoCheck = mastermind.autoCheck;
        status.initiationMode = on;
        status.autocomplete = on;
        // Must be set, or applySettings would not pass the status on to the game.
        status.valid = true;
        new SettingsTouchHandler().applySettings(status);
        mastermind.saveAll(0);
    }

    // ---- the settings panel -----------------------------------------------------------------

    /** Before the settings panel closes: selection, flash and sub-panels go, ads close after. */
    public void prepareEdit() {
        if (blinker != null) blinker.stop();
        clearSelection();
        boardView.hideHelpPanel();
        boardView.hideGamesPanel();
        boardView.hideStarsPanel();
        if (adManager != null) {
            // Stored before it is scheduled, so the running waiter can be found in pendingWaiter.
            // Without an ad manager, nothing is scheduled.
            pendingWaiter.set(new SettingsWaiter(this, 0));
            boardView.schedule(pendingWaiter.get(), 0L);
        }
    }

    public void clearPanels() {
        boardView.hideOkPanelAndClear();
        clearSelection();
        // Stopping the slide and hiding the inner panel leaves the secret covered again.
        boardView.getPanelCodigo().cancelSlide();
        boardView.getPanelCodigo().innerPanel.setVisible(false);
    }

    public void resetPanels() {
        boardView.relayout();
    }

    public void updateUi() {
        setupStatus();
        setupScore();
    }

    public void refreshBoard() {
        setupBoard();
        setupRows();
    }

    public void showPanels() {
        setupControls();
    }

    public void refreshHints() {
        setupHints();
    }

    /** Applies a new palette, takes the zoom panel away once Zoom is off, saves, and redraws. */
    public void finishUpdate() {
        // Runs even without a pending status, so turning Zoom off always removes the panel.
        if (!mastermind.zoom) boardView.hideZoomPanel();
        GameStatus status = pendingStatus.get();
        // The theme is reloaded only for a valid status that changes the palette. Example: going
        // from 2 to 2 skips the reload, the background and the recolouring.
        if (status != null && status.valid && status.palette != mastermind.palette) {
            mastermind.palette = status.palette;
            loadTheme();
            gameLayout.setBackgroundColor(theme.getCurrentColor());
            boardView.applyColors();
            // applyColors frees the zoom panel's pegs, so the zoom panel is built again.
            if (isZoomed()) {
                boardView.hideZoomPanel();
                new BoardTouchHandler().placeHint();
            }
        }
        // Saved and redrawn whether or not anything changed.
        mastermind.saveAll(0);
        boardView.redraw();
    }

    // ---- back key, pause, resume ----------------------------------------------------------

    /** Closes the top panel, else the settings panel, else saves and leaves. */
    public void goBack() {
        // Each close call reports whether it closed something; the first open panel in this order
        // is closed and the key goes no further.
        if (boardView.closeHelpPanel() || boardView.closeGamesPanel() || boardView.closeRatePanel()) return;
        SettingsPanel settings = boardView.getPanelSettings();
        if (settings != null) {
            prepareEdit();
            // Marked closing, so the sound and flash values taken when the panel was built are
            // restored once it has slid out.
            settings.closing = true;
            settings.animate(false);
            return;
        }
        new ExitTouchHandler().exitApp();
    }

    public void pause() {
        // A single try covers every step: an exception skips the steps after it but never leaves
        // this method.
        try {
            if (blinker != null) blinker.stop();
            mastermind.saveAll(0);
            if (soundManager != null) soundManager.pauseSounds();
            if (adManager != null && adManager.bannerManager != null) adManager.bannerManager.pause(false);
        } catch (Exception ignored) {
            // pausing must never fail
        }
    }

    public void resume() {
        try {
            // SoundPool.autoResume resumes only streams that the pool's autoPause paused.
            if (soundManager != null && soundManager.soundPool != null) ((SoundPool) soundManager.soundPool).autoResume();
            if (boardView != null) boardView.redraw();
        } catch (Exception ignored) {
            // nor resuming
        }
    }

    /** Lets go of the activity's views; the game, theme, renderer and sounds are kept. */
    public void destroy() {
        if (adManager != null) {
            // ready is cleared before the reference is dropped, so anything still holding the
            // manager sees it as not ready.
            adManager.ready.set(false);
            adManager = null;
        }
        // The view is shut down before it is forgotten; the model, theme, renderer and sounds stay
        // for the next activity.
        if (boardView != null) boardView.shutdown();
        boardView = null;
        rootLayout = null;
        gameLayout = null;
        adLayout = null;
        pendingWaiter.set(null);
        selectedPiece.set(null);
        TouchHandler.invalidate();
    }

    /** Takes a banner container off the screen. */
    public void releaseView(View view) {
        // Removal is posted to the UI thread, where views may be detached; a view with no parent
        // is left alone.
        activity.runOnUiThread(() -> {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
        });
    }

    // ---- sound --------------------------------------------------------------------------------

    /** Plays a sound effect when Sound is on; returns its stream, 0 if none. */
    public int playEffect(int id) {
        try {
            SoundManager sm = soundManager;
            // Silent unless Sound is on, a sound manager exists and its mode is 1.
            if (!mastermind.sound || sm == null || sm.mode != 1) return 0;
            GridSize sound = ((Map<Integer, GridSize>) sm.sounds).get(id);
            if (sound == null) return 0;
            // A non-zero height is used as a SoundPool sound id and played once at full volume;
            // its stream id is returned for stopEffect.
            if (sound.height != 0) return ((SoundPool) sm.soundPool).play(sound.height, 1f, 1f, 1, 0, 1f);
            // Otherwise width is used as a raw resource for a new MediaPlayer, which is kept in
            // players and handed a completion listener with the manager. It returns 0 because
            // there is no stream to stop.
            MediaPlayer player = MediaPlayer.create(activity, sound.width);
            if (player != null) {
                player.setOnCompletionListener(new PlaybackCompletionListener(sm));
                ((List<MediaPlayer>) sm.players).add(player);
                player.start();
            }
        } catch (Exception ignored) {
            // a missing sound is not worth stopping the game for
        }
        return 0;
    }

    public void stopEffect(int stream) {
        SoundManager sm = soundManager;
        // Stream 0 means there is nothing to stop, since playEffect returns 0 for anything not
        // played through the pool.
        if (stream != 0 && sm != null && sm.soundPool instanceof SoundPool) ((SoundPool) sm.soundPool).stop(stream);
    }
}
