/*
 * Receives every touch on the board's views through onTouch, which stores the event coordinates,
 * records the node that started the gesture in pendingTouch, and dispatches by that node's panel
 * id to one handler per panel kind: sliding, record pegs, the code buttons, settings options, pegs
 * on the board, the zoom panel, and the help, rate and games panels. The handlers share the touch
 * coordinates, the drag start and offset, and the dragging, pressed and longPressed flags, and may
 * hand a gesture to a gestureState delegate that receives the remaining events. board and
 * boardState are loaded again on each onTouch, so the handlers depend on onTouch having run first.
 * After any release, cancel, outside or scroll event, reset clears the gesture state, and the next
 * gesture can then claim a new target.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import app.input.MenuActionTouchHandler;
import app.input.ScrollTouchHandler;
import app.input.SettingsTouchHandler;
import app.input.StoreLinkTouchHandler;
import app.input.SwipeTouchHandler;
import app.settings.Mastermind;
import app.settings.RecordKey;
import app.settings.RecordStore;
import view.ViewNode;
import widget.Piece;
import board.BoardColumn;
import board.BoardPanel;
import game.board.BoardView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Routes touch events on the board's views to the matching gesture handling.
 */
public final class TouchHandler {

	/**
	 * X position saved on the first move of a horizontal gesture; handleCodePanel and handleSlide
	 * compare touchX against it to detect a swipe and its direction.
	 */
	public float startX;
	/**
	 * Coordinates of the latest event, set in onTouch before dispatch; the handlers read these
	 * fields, not the MotionEvent.
	 */
	public float touchX, touchY;
	/**
	 * Distance from the finger to the dragged view's origin, so the view keeps the same grab point
	 * while it moves; handleBoardDrag sets it to half the piece size so the piece stays centred.
	 */
	public float offsetX, offsetY;

	/**
	 * Delegate that owns the rest of a gesture once a handler installs it; it receives the later
	 * events, gets the final event, and is then set to null.
	 */
	public app.input.TouchHandler gestureState;
	/**
	 * dragging becomes true on the first move of a drag; pressed records that DOWN was handled, so
	 * the first move does not play the press sound again.
	 */
	public final AtomicBoolean dragging;
	/**
	 * longPressed is cleared whenever a long-press task is scheduled or cancelled; while it is
	 * true, the peg drag code in handlePieceDrag does nothing.
	 */
	public final AtomicBoolean pressed, longPressed;
	/**
	 * Taken from AdHost.getInstance() once, in the constructor.
	 */
	public final AdHost game;

	/**
	 * Copy of an earlier guess's peg that follows the finger on layer 7; reset removes it from the
	 * board.
	 */
	public Piece draggedPiece;
	/**
	 * Node that started the current gesture, or null when idle; it is a raw reference, so readers
	 * cast the result to ViewNode.
	 */
	public AtomicReference pendingTouch;
	/**
	 * Pending long-press task, scheduled on the board 850 ms after DOWN; null when none is
	 * pending.
	 */
	public LongPressTask longPressTask;

	public BoardColumn boardPanel;
	public BoardView board;
	public Mastermind boardState;

	/**
	 * Every field starts cleared. The board references stay null until the first onTouch.
	 */
	public TouchHandler() {
		touchX = touchY = offsetX = offsetY = 0f;
		startX = 0f;
		gestureState = null;
		pendingTouch = new AtomicReference<>(null);
		game = AdHost.getInstance();
		boardPanel = null;
		dragging = new AtomicBoolean(false);
		pressed = new AtomicBoolean(false);
		longPressed = new AtomicBoolean(false);
		draggedPiece = null;
		longPressTask = null;
		board = null;
		boardState = null;
	}

	/**
	 * Marks the shared instance stale, so the next getInstance builds a new handler and drops all
	 * gesture state.
	 */
	public static void invalidate() {
		synchronized (TouchHandler.class) {
			ServiceHolder.stale = true;
		}
	}

	/**
	 * Builds the instance when it is missing or stale. The test is repeated under the class lock,
	 * so two racing callers create only one new instance; the stale flag is cleared afterwards.
	 */
	public static TouchHandler getInstance() {
		if (ServiceHolder.instance == null || ServiceHolder.stale) {
			synchronized (TouchHandler.class) {
				if (ServiceHolder.instance == null || ServiceHolder.stale) {
					ServiceHolder.instance = new TouchHandler();
				}
				ServiceHolder.stale = false;
			}
		}
        return ServiceHolder.instance;
	}

	/**
	 * Presses a code button. Id 91 plays effect 10 and hands the gesture to a
	 * SettingsTouchHandler, id 90 hands it to a MenuActionTouchHandler, and any other id, such as
	 * 97 or 98, plays effect 4 with no delegate. Setting pressed stops handleCodePanel from
	 * pressing again on later moves.
	 */
	public final void pressCodeButton(ViewNode node) {
		final var code = node.getId();
		game.clearSelection();
		// While the card is up, any running blinker is stopped before the press.
		if (game.mastermind.cardUp.get()) {
			final var blinker = game.blinker;
			if (blinker != null) {
				blinker.stop();
			}
		}
		game.playEffect(code == 91 ? 10 : 4);
		node.onDown();
		// The previous delegate is dropped before a new one may be chosen below.
		gestureState = null;
		dragging.set(false);
		pressed.set(true);

		if (code == 91) {
			gestureState = new SettingsTouchHandler();
		} else if (code == 90) {
			gestureState = new MenuActionTouchHandler();
		}
	}

	/**
	 * Must run after onTouch has stored touchX and touchY, because the MOVE branch tests them
	 * against the piece. DOWN schedules a task only when none is pending. A move off the piece
	 * cancels the task. A release while the task is still pending refreshes the piece and resets
	 * the whole handler.
	 */
	public final void trackLongPress(Piece piece, MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				if (longPressTask == null) {
					longPressed.set(false);
					longPressTask = new LongPressTask(2, this, piece);
					board.schedule(longPressTask, 850L);
				}
			}
			case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
				if (longPressTask != null) {
					piece.refresh();
					reset();
				}
			}
			case MotionEvent.ACTION_MOVE -> {
				if (longPressTask != null) {
					if (!piece.isTouching(touchX, touchY)) {
						board.unschedule(longPressTask);
						longPressTask = null;
						longPressed.set(false);
					}
				}
			}
		}
	}

	/**
	 * Synchronized on this, the same lock onTouch holds, so the pending target is not read in the
	 * middle of a dispatch.
	 */
	public final synchronized boolean isIdle() {
		return pendingTouch.get() == null;
	}

	public final void onTouch(ViewNode node, MotionEvent me) {
		/* initialize handler's state */
		board = game.boardView;
		// Loaded from the game on each event, so the board or game state may change between
		// gestures.
		boardState = game.mastermind;

		synchronized (this) {
			boardPanel = board.getPanelTablero();
			// claim the touch target unless another one is already pending
			while (!pendingTouch.compareAndSet(null, node) && pendingTouch.get() == null) {
			}
			// The target is the node that claimed the gesture, not necessarily the node under this
			// event, so later events go to the original node until reset clears pendingTouch.
			final var target = (ViewNode) pendingTouch.get();
			// Stored before dispatch because every handler reads the fields, not the event.
			touchX = me.getX();
			touchY = me.getY();

			if (target != null) {
				final var targetId = target.getPanelId();

				// Once the game is finished, touches on the row panel (22) and panel 50 are
				// dropped and the gesture ends.
				if (boardState.isFinished() && (targetId == 22 || targetId == 50)) {
					reset();
					return;
				}

				if (targetId == 55) {
					handleSlide(target, me);
				} else if (targetId == 57) {
					handleRecordDrag(target, me);
				} else if (targetId == 110) {
					handleGamesPanel(target, me);
				} else if (targetId == 100) {
					handleHelpPanel(target, me);
				} else if (targetId == 102) {
					handleRatePanel(target, me);
				} else if (targetId == 103) {
					// Panel 103 acts as a single button: DOWN presses it with effect 4, and any
					// release releases it and calls checkRow.
					if (me.getAction() == MotionEvent.ACTION_DOWN) {
						target.onDown();
						game.playEffect(4);
					} else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL || me.getAction() == MotionEvent.ACTION_OUTSIDE) {
						target.onUp();
						game.checkRow();
					}
				} else if (targetId == 59) {
					handleZoomPan(target, me);
				} else if (targetId != target.getId()) {
					switch (targetId) {
						case 22 -> handlePieceDrag(target, me);
						case 40 -> handleCodePanel(target, me);
						case 50 -> {
							// On panel 50, only pieces (id 36) can be dragged; any other child
							// ends the gesture.
							if (target.getId() == 36) {
								handleBoardDrag((Piece) target, me);
							} else {
								reset();
							}
						}
						case 60 -> handleSettingsToggle(target, me);
						default -> reset();
					}
				} else {
					reset();
				}
			}

			/* end of touch event */
			switch (me.getAction()) {
				// Runs after the handler, so each handler's release branch still sees pendingTouch
				// and the flags before they are cleared.
				case MotionEvent.ACTION_SCROLL, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
					reset();
				}
			}
		}
	}

	/**
	 * The order matters. The long press is cancelled first so it cannot fire later. The drag is
	 * cleared and any copy is removed from the board. The claimed node gets onUp so its pressed
	 * look is undone. Finally the delegate and flags are cleared.
	 */
	public final synchronized void reset() {
		if (longPressTask != null) {
			board.unschedule(longPressTask);
			longPressTask = null;
			longPressed.set(false);
		}

		// board is null until the first onTouch, so reset before any touch skips this step.
		if (board != null) {
			board.setDragged(null);
			if (draggedPiece != null) {
				final var dragged = draggedPiece;
				board.removeChild(dragged);
			}
		}

		if (pendingTouch.get() != null) {
			((ViewNode) pendingTouch.get()).onUp();
			pendingTouch.set(null);
		}

		// The delegate is cleared under its own lock, so a delegate call already running in
		// another handler finishes first.
		if (gestureState != null) {
			synchronized (gestureState) {
				gestureState = null;
			}
		}

		dragging.set(false);
		pressed.set(false);
	}

	/**
	 * DOWN creates a ScrollTouchHandler aimed at the board view with nothing selected, installs
	 * it, and passes it the DOWN. Moves are forwarded to it; the final event is forwarded and then
	 * the delegate is dropped. handleGamesPanel and handleRatePanel follow the same pattern.
	 */
	public final void handleHelpPanel(ViewNode viewNode, MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				final ScrollTouchHandler scroll = new ScrollTouchHandler();
				scroll.panel = scroll.appState.boardView;
				scroll.selected = null;
				gestureState = scroll;
				scroll.onTouch(viewNode, me);
			}
			case MotionEvent.ACTION_MOVE -> {
				if (gestureState != null) {
					synchronized (gestureState) {
						gestureState.onTouch(viewNode, me);
					}
				}
			}
			case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				if (gestureState != null) {
					synchronized (gestureState) {
						gestureState.onTouch(viewNode, me);
						gestureState = null;
					}
				}
			}
		}
	}

	/**
	 * Only buttons 90, 91, 97 and 98 respond; any other child ends the gesture. A button is
	 * pressed either by DOWN or by a horizontal swipe over it.
	 */
	public final void handleCodePanel(ViewNode node, MotionEvent me) {
		switch (node.getId()) {
			case 90, 91, 97, 98 -> {
				/* horizontal gesture triggers actions */
				switch (me.getAction()) {
					case MotionEvent.ACTION_DOWN -> {
						pressCodeButton(node);
					}
					case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
						// On release, 97 reveals the secret and records that it was shown, 98
						// lowers the card and redraws the code panel, and 90 and 91 pass the
						// release to the delegate that pressCodeButton installed.
						node.onUp();
						if (node.getId() == 97) {
							game.revealSecret();
							boardState.secretRevealed = true;
						} else if (node.getId() == 98) {
							game.mastermind.cardUp.set(false);
							game.boardView.updateCodePanel();
						} else if (gestureState != null) {
							synchronized (gestureState) {
								gestureState.onTouch(node, me);
								gestureState = null;
							}
						}
					}
					case MotionEvent.ACTION_MOVE -> {
						// pressCodeButton sets pressed, so once a button is pressed, no later move in
						// the same gesture presses it again.
						if (!pressed.get()) {
							if (!dragging.get()) {
								// The first move only records the starting x; the swipe is
								// measured from the following moves.
								startX = touchX;
								dragging.set(true);
							} else {
								// A right swipe longer than two units presses when no settings
								// panel is open or the board is unmodified. With unit 24 the
								// threshold is 48 px: startX 100 and touchX 160 give 60, which
								// presses.
								if (touchX - startX > game.screenMetrics.getUnit() * 2f) {
									if (board.getPanelSettings() == null || !board.isModified()) {
										pressCodeButton(node);
									}
								} else {
									// The left swipe is tested only when the right-swipe threshold
									// was not met, and it presses under the opposite condition: a
									// settings panel is open or the board is modified.
									if (startX - touchX > game.screenMetrics.getUnit() * 2f) {
										if (board.getPanelSettings() != null || board.isModified()) {
											pressCodeButton(node);
										}
									}
								}
							}
						}
					}
				}
			}
			default -> reset();
		}
	}

	/**
	 * DOWN always installs a fresh StoreLinkTouchHandler; moves and the final event are forwarded
	 * to it.
	 */
	public final void handleGamesPanel(ViewNode node, MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				gestureState = new StoreLinkTouchHandler();
				gestureState.onTouch(node, me);
			}
			case MotionEvent.ACTION_MOVE -> {
				if (gestureState != null) {
					synchronized (gestureState) {
						gestureState.onTouch(node, me);
					}
				}
			}
			case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				if (gestureState != null) {
					synchronized (gestureState) {
						gestureState.onTouch(node, me);
						gestureState = null;
					}
				}
			}
		}
	}

	/**
	 * A horizontal swipe of more than ten units installs a MenuActionTouchHandler, which then gets
	 * only the release event.
	 */
	public final void handleSlide(ViewNode target, MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				// DOWN clears dragging, so the next move records a new startX.
				dragging.set(false);
			}
			case MotionEvent.ACTION_MOVE -> {
				if (gestureState != null) {
					break;
				}

				if (!dragging.get()) {
					startX = touchX;
					dragging.set(true);
					gestureState = null;
				} else {
					// Same direction rule as handleCodePanel, but with ten units instead of two:
					// with unit 24 the finger must travel more than 240 px. Once the menu gesture
					// exists, the early break ignores further moves until release.
					boolean opensMenu = touchX - startX > game.screenMetrics.getUnit() * 10f
							? board.getPanelSettings() == null || !board.isModified()
							: startX - touchX > game.screenMetrics.getUnit() * 10f && (board.getPanelSettings() != null || board.isModified());

					// The delegate is created without being given this move; it first sees the
					// gesture at release.
					if (opensMenu) {
						gestureState = new MenuActionTouchHandler();
					}
				}
			}
			case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				if (gestureState != null) {
					synchronized (gestureState) {
						gestureState.onTouch(target, me);
						gestureState = null;
					}
				}
			}
		}
	}

	/**
	 * On the record panel, a piece (id 36) can be dragged only when it belongs to the best-score
	 * group and no guess has been played yet (row 0); every other case falls back to handleSlide.
	 * Dragging that peg off its group deletes the stored record.
	 */
	public final void handleRecordDrag(ViewNode target, MotionEvent me) {
		if (target.getId() == 36) {
			final Piece dragged = (Piece) target;
			final var mastermind = this.boardState;

			if (dragged.group.index == mastermind.bestScore && mastermind.row == 0) {
				switch (me.getAction()) {
					case MotionEvent.ACTION_DOWN -> {
						dragging.set(false);
						pressed.set(true);
						game.playEffect(3);
					}
					case MotionEvent.ACTION_MOVE -> {
						if (!dragging.get()) {
							if (!pressed.get()) {
								game.playEffect(3);
							}
							// The first move centres the piece under the finger, so the offset
							// equals half its size. With width 40 and touchX 200, x becomes 180
							// and offsetX becomes 20.
							dragged.setPosition(touchX - dragged.getWidth() / 2f, touchY - dragged.getHeight() / 2f);
							dragging.set(true);
							offsetX = touchX - dragged.getX();
							offsetY = touchY - dragged.getY();
							this.board.setDragged(dragged);
						}
						dragged.setPosition(touchX - offsetX, touchY - offsetY);
					}
					case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
						this.board.setDragged(null);
						if (dragging.get()) {
							// The peg group is chosen by the piece's group index, which the check
							// above made equal to bestScore.
							final var recordPegs = this.board.getPanelRecords().groupPegs[dragged.group.index];
							if (!recordPegs.overlaps(dragged.getX(), dragged.getY(), dragged.getHeight())) {
								// A bestScore of -1 means there is no record, so a drop off the
								// group then does nothing.
								if (boardState.bestScore != -1) {
									final var store = AdHost.getInstance().activity.getSharedPreferences("recordsMastermind", Context.MODE_PRIVATE);
									// The key is built from the current game's length, mode,
									// repeat and extra-color settings, so only the record for that
									// combination is removed.
									final var key = new RecordKey();
									key.size = mastermind.codeLength;
									key.initiationMode = mastermind.initiationMode;
									key.repeatedColors = mastermind.repeatedColors;
									key.allowExtra = mastermind.extraColors;

									final SharedPreferences.Editor editor = store.edit();
									if (editor != null) {
										try {
											// Errors from the preferences editor are swallowed;
											// the in-memory record is still cleared below.
											editor.remove(RecordStore.keyFor(key));
											editor.apply();
										} catch (Exception ignored) {
											/* records ignored */
										}
									}

									boardState.bestScore = -1;
									recordPegs.setEnabled(false);
									game.playEffect(7);
								}
							} else {
								// A drop back onto the record group plays effect 8 and keeps the
								// record.
								game.playEffect(8);
							}
						}

						// Called after every release of this peg, whether the record was removed
						// or kept.
						dragged.refresh();
						dragging.set(false);
						pressed.set(false);
					}
				}
			} else {
				handleSlide(target, me);
			}
		} else {
			// The record index is boxed, with null for no record. A touch inside the record's peg
			// group ends the gesture; any other touch becomes a slide.
			final var record = boardState.bestScore != -1 ? boardState.bestScore : null;

			if (record != null) {
				final var pegs = board.getPanelRecords().groupPegs[record];
				if (pegs.contains(target.getX(), target.getY())) {
					reset();
				} else {
					handleSlide(target, me);
				}
			} else {
				handleSlide(target, me);
			}
		}
	}

	/**
	 * Id 61 is ignored. Ids 91 to 95 act as buttons that hand the gesture to a
	 * MenuActionTouchHandler. Every other id edits the pending GameStatus on DOWN and marks it
	 * valid.
	 */
	public final void handleSettingsToggle(ViewNode target, MotionEvent me) {
		if (target.getId() == 61) {
			reset();
			return;
		}

		boolean touch;
		switch (target.getId()) {
			case 92, 91, 94, 93, 95 -> touch = true;
			default -> touch = false;
		}

		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				int effect = 4;
				if (touch) {
					target.onDown();

					if (target.getId() == 92) {
						// Button 92 marks the pending status invalid.
						final GameStatus status = game.pendingStatus.get();
						if (status != null) {
							status.valid = false;
						}
					}

					gestureState = new MenuActionTouchHandler();
				} else {
					final var g = game;
					final GameStatus status = g.pendingStatus.get();

					if (status != null) {
						status.valid = true;
						switch (target.getId()) {
							// Ids 62 to 67 select code lengths 4 to 9, which is the id minus 58.
							case 62 -> status.codeLength = 4;
							case 63 -> status.codeLength = 5;
							case 64 -> status.codeLength = 6;
							case 65 -> status.codeLength = 7;
							case 66 -> status.codeLength = 8;
							case 67 -> status.codeLength = 9;
							// Id 68 selects Initiation mode and switches autocomplete on; id 69
							// selects Classic mode and switches both off. The options panel's
							// autocomplete control follows each change.
							case 68 -> {
								status.initiationMode = true;
								status.autocomplete = true;
								g.boardView.getPanelSettings().options.setAutoCompleteEnabled(true);
							}
							case 69 -> {
								status.initiationMode = false;
								status.autocomplete = false;
								g.boardView.getPanelSettings().options.setAutoCompleteEnabled(false);
							}
							case 70 -> {
								// Autocomplete can be turned on only in Initiation mode; in
								// Classic mode this always leaves it off.
								status.autocomplete = status.initiationMode && !status.autocomplete;
							}
							case 71 -> {
								// Each symbol option changes labels only when it differs from the
								// current mode; the options are relabelled and the matching entry
								// is selected.
								final var valid = status.symbols != 0;
								if (valid) {
									status.symbols = 0;
								}
								if (valid) {
									g.boardView.getPanelSettings().options.setColorLabels();
									g.boardView.getPanelSettings().selectOption(0);
								}
							}
							case 72 -> {
								final var valid = status.symbols != 1;
								if (valid) {
									status.symbols = 1;
								}
								if (valid) {
									g.boardView.getPanelSettings().options.setNumberLabels();
									g.boardView.getPanelSettings().selectOption(1);
								}
							}
							case 73 -> {
								final var valid = status.symbols != 2;
								if (valid) {
									status.symbols = 2;
								}
								if (valid) {
									g.boardView.getPanelSettings().options.setEmoticonLabels();
									g.boardView.getPanelSettings().selectOption(2);
								}
							}
							case 74 -> {
								final var valid = status.symbols != 3;
								if (valid) {
									status.symbols = 3;
								}
								if (valid) {
									g.boardView.getPanelSettings().options.setAnimalLabels();
									g.boardView.getPanelSettings().selectOption(3);
								}
							}
							// Ids 75 and 76 map to symbols 5 and 4, and selectOption always
							// receives the new mode value.
							case 75 -> {
								final var valid = status.symbols != 5;
								if (valid) {
									status.symbols = 5;
								}
								if (valid) {
									g.boardView.getPanelSettings().options.setShapeLabels();
									g.boardView.getPanelSettings().selectOption(5);
								}
							}
							case 76 -> {
								final var valid = status.symbols != 4;
								if (valid) {
									status.symbols = 4;
								}
								if (valid) {
									g.boardView.getPanelSettings().options.setLetterLabels();
									g.boardView.getPanelSettings().selectOption(4);
								}
							}
							// Ids 77, 78, 79 and 85 only flip the pending flag. Ids 80 and 86 also
							// apply the new sound or flash value to the running game at once.
							case 77 -> {
								final var value = !status.repeatedColors;
								status.repeatedColors = value;
							}
							case 78 -> {
								final var value = !status.extraColors;
								status.extraColors = value;
							}
							case 79 -> {
								final var value = !status.zoom;
								status.zoom = value;
							}
							case 80 -> {
								final var value = !status.sound;
								status.sound = value;
								g.mastermind.setSound(value);
							}
							case 81 -> {
								// A palette is chosen only when canUsePalette allows it; otherwise
								// the previous palette stays.
								if (g.canUsePalette(0)) {
									status.palette = 0;
								}
							}
							case 82 -> {
								if (g.canUsePalette(1)) {
									status.palette = 1;
								}
							}
							case 83 -> {
								if (g.canUsePalette(2)) {
									status.palette = 2;
								}
							}
							case 84 -> {
								if (g.canUsePalette(3)) {
									status.palette = 3;
								}
							}
							case 85 -> {
								final var value = !status.autoCheck;
								status.autoCheck = value;
							}
							case 86 -> {
								final var value = !status.flash;
								status.flash = value;
								g.mastermind.setFlash(value);
							}
							default -> {
							}
						}
					}

					// Option taps play effect 5 even when there is no pending status to edit.
					effect = 5;
				}
				game.playEffect(effect);
			}
			// Only the button ids get a release here, which undoes the press and passes the
			// release to their delegate. An outside event is left to the reset at the end of
			// onTouch.
			case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				if (touch) {
					target.onUp();
					if (gestureState != null) {
						synchronized (gestureState) {
							gestureState.onTouch(target, me);
							gestureState = null;
						}
					}
				}
			}
		}
	}

	/**
	 * DOWN creates a SwipeTouchHandler aimed at the board view with nothing selected, installs it,
	 * and passes it the DOWN.
	 */
	public final void handleRatePanel(ViewNode target, MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				final SwipeTouchHandler swipe = new SwipeTouchHandler();
				swipe.panel = swipe.appState.boardView;
				swipe.selected = null;
				gestureState = swipe;
				swipe.onTouch(target, me);
			}
			case MotionEvent.ACTION_MOVE -> {
				if (gestureState != null) {
					synchronized (gestureState) {
						gestureState.onTouch(target, me);
					}
				}
			}
			case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				if (gestureState != null) {
					synchronized (gestureState) {
						gestureState.onTouch(target, me);
						gestureState = null;
					}
				}
			}
		}
	}

	/**
	 * Handles a peg in the board's row panel. A peg from an earlier guess is copied and the copy
	 * is dragged. In the current row, a filled peg is moved by handleBoardDrag, and an empty cell
	 * takes the selected piece. A touch on any other row, or on a node that is not a piece, ends
	 * the gesture.
	 */
	public final void handlePieceDrag(ViewNode node, MotionEvent me) {
		if (node.getId() != 36) {
			reset();
			return;
		}
		Piece piece = (Piece) node;
		final var group = piece.group;
		final int slot = piece.slot;
		final boolean empty = boardState.isEmptyCell(group.index, slot);
		final int row = group.index;

		if (!empty && row >= 0 && row < boardState.row) {
			/* a peg of an earlier guess: drag a copy of it into the current row */
			trackLongPress(piece, me);

			// Once a long press has fired, the drag code below is skipped for the rest of the
			// gesture.
			if (!longPressed.get()) {
				final int fromRow = group.index;
				if (!boardState.isEmptyCell(fromRow, slot) && fromRow >= 0 && fromRow <= boardState.row) {
					switch (me.getAction()) {
						case MotionEvent.ACTION_DOWN -> {
							dragging.set(false);
							pressed.set(true);
							game.playEffect(3);
							game.clearSelection();
						}
						case MotionEvent.ACTION_MOVE -> {
							if (!dragging.get()) {
								if (!pressed.get()) {
									game.playEffect(3);
								}

								// The copy is made on the first move, not on DOWN. It becomes the
								// claimed node, so later events of this gesture are dispatched
								// with the copy as the target and reset calls onUp on it.
								final Piece copy = new Piece(piece.getX(), piece.getY(), piece.getWidth(), piece.getHeight(), piece.slot, piece.group);
								copy.isCopy = true;
								draggedPiece = copy;
								dragging.set(true);
								pendingTouch.set(draggedPiece);
								draggedPiece.setPosition(touchX - draggedPiece.getWidth() / 2f, touchY - draggedPiece.getHeight() / 2f);
								board.addLayer(7, draggedPiece);
								board.setDragged(draggedPiece);
								piece.refresh();
							}

							final Piece moving = draggedPiece;
							if (moving != null) {
								moving.setPosition(touchX - moving.getWidth() / 2f, touchY - draggedPiece.getHeight() / 2f);
							}
						}
						// The copy is removed before placing. When the overlap test against the
						// zoom panel (if zoomed) or the current row passes, place gets the
						// original peg and the cell under the finger; otherwise effect 8 plays.
						case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
							if (dragging.get()) {
								board.setDragged(null);
								board.removeChild(draggedPiece);
								draggedPiece = null;

								final int currentRow = boardState.row;
								final var panelZoom = board.getPanelZoom();
								if (game.isZoomed()
										? panelZoom.overlaps(piece.getX(), piece.getY(), piece.getHeight())
										: boardPanel.cells[currentRow].overlaps(piece.getX(), piece.getY(), piece.getHeight())) {
									game.place(piece, game.isZoomed() ? panelZoom.hitTest(touchX, touchY) : boardPanel.findCell(touchX, touchY, currentRow));
								} else {
									game.playEffect(8);
								}

								dragging.set(false);
								pressed.set(false);
							}
						}
					}
				}
			}
		} else {
			final int currentRow = boardState.row;

			if (row == currentRow) {
				trackLongPress(piece, me);

				if (!longPressed.get()) {
					if (empty) {
						// This repeats the test on the current board, which may have changed since
						// empty was read at the top.
						if (boardState.isEmptyCell(group.index, slot)) {
							if (group.index == boardState.row) {
								final Piece selected = game.selectedPiece.get();
								if (selected != null) {
									switch (me.getAction()) {
										case MotionEvent.ACTION_DOWN -> {
											dragging.set(false);
										}
										case MotionEvent.ACTION_MOVE -> {
											if (!piece.contains(touchX, touchY)) {
												dragging.set(true);
											}
										}
										// After a plain tap, the selected piece goes into this
										// cell. If the finger moved off the cell, the target is
										// found again under the finger in the row panel (22) or
										// the zoom panel (59). The selection is cleared afterwards
										// either way.
										case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
											Piece dropAt = piece;
											if (dragging.get()) {
												if (dropAt.getPanelId() == 22) {
													dropAt = boardPanel.findCell(touchX, touchY, boardState.row);
												} else if (dropAt.getPanelId() == 59) {
													dropAt = board.getPanelZoom().hitTest(touchX, touchY);
												}
												dragging.set(false);
											}

											game.place(selected, dropAt);
											game.clearSelection();
										}
									}
								}
							}
						}
					} else {
						/* from a position in the game board */
						handleBoardDrag(piece, me);
					}
				}
			} else if (row != currentRow || empty && game.selectedPiece.get() == null) {
				// In this branch the row always differs from the current row, so any touch on a
				// peg outside the current row ends the gesture.
				reset();
			}
		}
	}

	/**
	 * Pieces inside the zoom panel are forwarded to handlePieceDrag while the game is running, and
	 * other children are ignored. The zoom panel itself, id 56, or any node once the game is
	 * finished drags the zoom panel vertically.
	 */
	public final void handleZoomPan(ViewNode zoom, MotionEvent me) {
		final int id = zoom.getId();
		if (id != 56 && id != 59 && !boardState.isFinished()) {
			if (id == 36) {
				handlePieceDrag(zoom, me);
			}
		} else {
			final var panelZoom = board.getPanelZoom();

			switch (me.getAction()) {
				case MotionEvent.ACTION_DOWN -> {
					dragging.set(false);
				}
				case MotionEvent.ACTION_MOVE -> {
					if (!dragging.get()) {
						dragging.set(true);
						// The grab offset is taken once, on the first move, which also plays
						// effect 9.
						offsetX = touchX - zoom.getX();
						offsetY = touchY - zoom.getY();
						game.playEffect(9);
					}

					/* update the view, keeping the zoom inside the template */
					final float nY = touchY - offsetY;
					final var template = board.getPlantilla();
					final float width = template.getWidth();
					final float left = template.getX();
					final float height = template.getHeight();
					final float top = template.getY();
					final float[] bounds = {left, top, width + left, height + top};
					// The move is applied only when the whole panel stays within the template's
					// vertical bounds. With top 100 and height 800 the bounds are 100 to 900; a
					// 200 px panel at nY 750 would reach 950, so it does not move.
					if (nY >= bounds[1] && panelZoom.getHeight() + nY <= bounds[3]) {
						panelZoom.setPosition(panelZoom.getX(), nY);
					}
				}
				case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
					dragging.set(false);
				}
			}
		}
	}

	public final void handleBoardDrag(Piece piece, MotionEvent me) {
		switch (me.getAction()) {
			case MotionEvent.ACTION_DOWN -> {
				dragging.set(false);
				pressed.set(true);
				game.playEffect(3);
				// Only the selected piece's highlight is removed here; selectedPiece itself is not
				// cleared.
				if (game.selectedPiece.get() != null) {
					game.selectedPiece.get().setSelected(false);
				}
			}
			case MotionEvent.ACTION_MOVE -> {
				if (!dragging.get()) {
					if (!pressed.get()) {
						game.playEffect(3);
						if (game.selectedPiece.get() != null) {
							game.selectedPiece.get().setSelected(false);
						}
					}

					// The piece is centred under the finger for the whole drag.
					offsetX = piece.getWidth() * 0.5f;
					offsetY = piece.getHeight() * 0.5f;
					board.setDragged(piece);
					dragging.set(true);
				}

				/* update the view */
				piece.setPosition(touchX - offsetX, touchY - offsetY);
			}
			case MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
				board.setDragged(null);

				Piece dropAt = null;
				final int row = boardState.row;
				final var panelZoom = board.getPanelZoom();

				// For a palette piece (panel 50), a release still over the piece is a tap and
				// never places anything. A release elsewhere clears the selection and looks for
				// the drop cell under the finger, in the zoom panel or the current row.
				if (piece.getPanelId() == 50) {
					if (piece.isTouching(touchX, touchY)) {
						/* a tap toggles the selection */
						if (game.selectedPiece.get() == null) {
							game.selectedPiece.set(piece);
							game.selectedPiece.get().setSelected(true);
						} else if (game.selectedPiece.get().equals(piece)) {
							game.selectedPiece.get().setSelected(false);
							game.selectedPiece.set(null);
						} else {
							game.selectedPiece.get().setSelected(false);
							game.selectedPiece.set(piece);
							game.selectedPiece.get().setSelected(true);
						}
						dragging.set(false);
					} else {
						game.clearSelection();

						if (game.isZoomed()) {
							dropAt = panelZoom.hitTest(touchX, touchY);
						} else {
							dropAt = boardPanel.findCell(touchX, touchY, row);
						}
					}
				} else {
					game.clearSelection();

					// For a board peg, the drop target is the peg under the finger in the current
					// row, but only when that row is enabled and contains the finger. In the zoom
					// panel, the finger must be inside the panel. Otherwise dropAt stays null.
					if (piece.getPanelId() == 22) {
						if (boardPanel.isValidIndex(row)) {
							final var cells = boardPanel.cells;
							if (cells[row].enabled.get()) {
								final var cell = cells[row];
								if (cell.contains(touchX, touchY)) {
									dropAt = ((BoardPanel) cell.pegSet).pieceAt(touchX);
								}
							}
						}
					} else if (piece.getPanelId() == 59) {
						if (panelZoom.contains(touchX, touchY)) {
							dropAt = ((BoardPanel) panelZoom.cellView.pegSet).pieceAt(touchX);
						}
					}
				}

				// Only a real drag changes the board: a palette piece is placed at dropAt, which
				// may be null, and a board peg is either cleared or swapped.
				if (dragging.get()) {
					if (piece.getPanelId() == 50) {
						game.place(piece, dropAt);
					} else if (piece.getPanelId() == 22 || piece.getPanelId() == 59) {
						if (game.isZoomed()
								? !panelZoom.overlaps(piece.getX(), piece.getY(), piece.getHeight())
								: !boardPanel.cells[row].overlaps(piece.getX(), piece.getY(), piece.getHeight())) {
							/* dropped outside the row: clear the peg's cell */
							final Mastermind mastermind = game.mastermind;
							final int fromRow = piece.group.index;
							final int fromSlot = piece.slot;

							if (mastermind.board != null && mastermind.isInBounds(fromRow, fromSlot)) {
								// The cell is written while holding the board array's lock, which
								// any other code synchronizing on the same array also uses.
								synchronized (mastermind.board) {
									mastermind.board[fromRow][fromSlot] = 0;
								}
								game.playEffect(7);
								if (!game.mastermind.isFinished()) {
									game.boardView.redraw();
								}
							}
						} else {
							game.swap(piece, dropAt);
						}
					}
				}

				// Runs after every release, after any place, swap or clear, and the flags are
				// cleared for the next gesture.
				piece.refresh();
				dragging.set(false);
				pressed.set(false);
			}
		}
	}
}
