/*
 * Handles touches on the games menu panel and opens store pages. A press selects the back button
 * or the first item under the finger. A leftward swipe lifts the visual press, and the release
 * either closes the games panel or passes the item's id to openInStore. openInStore maps the id to
 * a package name and checks for an active network, warning the user when offline. It then tries a
 * Google Play web intent, with a market-scheme intent as fallback. SwipeTouchHandler also calls
 * openInStore.
 */
package app.input;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AdHost;
import app.menu.GameMenuPanel;
import app.message.Toast;
import app.notify.Notifier;
import view.ViewNode;
import app.widget.PieceSlot;
import app.util.ResourceLookup;
import game.board.BoardView;

import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * Touch handler for the game store panel.
 * Handles tapping game cards to open them in the Play Store.
 */
public final class StoreLinkTouchHandler extends TouchHandler {

    public final AppCompatActivity activity;
    public final BoardView board;
    /**
     * selectedPiece persists across the gesture; touching marks whether the first move has
     * recorded lastX; swiped is recomputed on every later move.
     */
    public ViewNode selectedPiece;
    public float lastX;
    public boolean touching;
    public boolean swiped;

    public StoreLinkTouchHandler() {
        AdHost app = appState;
        this.activity = app.activity;
        this.board = app.boardView;
        this.selectedPiece = null;
    }

    /**
     * A press picks the back button or the first item hit. A leftward drag past the threshold
     * releases it, and the release then calls closeGamesPanel instead of acting on the item.
     */
    @Override
    public void onTouch(ViewNode component, MotionEvent event) {
        GameMenuPanel menuPanel = (GameMenuPanel) component;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (selectedPiece == null) {
                    float touchX = event.getX();
                    float touchY = event.getY();
                    float menuOffsetX = menuPanel.getOffsetX();
                    float menuOffsetY = menuPanel.getOffsetY();
                    float relX = touchX - menuOffsetX;
                    float relY = touchY - menuOffsetY;

                    // Coordinates are taken relative to the panel offset; a point left of or above
                    // it selects nothing, and otherwise the back button is tested before the
                    // items.
                    if (relX < 0.0F || relY < 0.0F) {
                        selectedPiece = null;
                    } else if (menuPanel.backButton.contains(relX, relY)) {
                        selectedPiece = menuPanel.backButton;
                    } else {
                        // Items are tested in iteration order and the first that contains the
                        // point wins; no hit leaves nothing selected.
                        Iterator<PieceSlot> iterator = menuPanel.items.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                selectedPiece = null;
                                break;
                            }
                            PieceSlot piece = iterator.next();
                            if (piece.contains(relX, relY)) {
                                selectedPiece = piece;
                                break;
                            }
                        } while (true);
                    }
                }

                if (selectedPiece != null) {
                    selectedPiece.onDown();
                    appState.playEffect(4);
                    menuPanel.invalidate();
                }
                // Resetting touching makes the first move of each gesture only record lastX.
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                if (!touching) {
                    lastX = moveX;
                    touching = true;
                } else {
                    // lastX stays at the first move's position, so delta is the total leftward
                    // travel since then. With density 2.0 the threshold is 40 px: moving from 300
                    // to 250 gives 50 and sets swiped, while drifting back to 270 gives 30 and
                    // clears it.
                    float delta = lastX - moveX;
                    AdHost app = appState;
                    if (delta > app.screenMetrics.density() * 20.0F)
                        swiped = true;
                    else
                        swiped = false;

                    if (swiped && selectedPiece != null) {
                        selectedPiece.onUp();
                        menuPanel.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                BoardView boardView = this.board;
                if (swiped) {
                    boardView.closeGamesPanel();
                } else if (selectedPiece != null) {
                    selectedPiece.onUp();
                    menuPanel.invalidate();
                    // Key 96 closes through closeGamesPanel. Any other key is looked up as a store
                    // entry.
                    int keyCode = selectedPiece.getId();
                    if (keyCode == 96) {
                        boardView.closeGamesPanel();
                    } else {
                        openInStore(keyCode);
                    }
                }
        }
    }

    /**
     * Opens the game's Play Store page based on its key code.
     *
     * @return true if the store was opened successfully
     */
    public boolean openInStore(int keyCode) {
        Context ctx = activity;

        String packageName;
        // Ids 111 to 119 each select one package name; any other id yields an empty name and
        // returns false with no user feedback.
        if (keyCode == 111) {
            packageName = "com.example.androidsudoku";
        } else if (keyCode == 112) {
            packageName = "com.example.android.bubbleLines";
        } else if (keyCode == 113) {
            packageName = "com.example.android.rubik2d";
        } else if (keyCode == 114) {
            packageName = "com.example.android.solitario";
        } else if (keyCode == 115) {
            packageName = "com.example.android.minesweeper";
        } else if (keyCode == 116) {
            packageName = "com.example.android.classicSudoku";
        } else if (keyCode == 117) {
            packageName = "com.example.android.senku";
        } else if (keyCode == 118) {
            packageName = "com.example.android.mastermind";
        } else if (keyCode == 119) {
            packageName = "com.example.android.classicmastermind";
        } else {
            packageName = "";
        }

        if (packageName.equals("")) {
            return false;
        }

        // Check for network connectivity
        boolean connected;
        // A null service, a null active network or any exception counts as offline.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            connected = network != null && network.isConnected();
        } catch (Exception ignored) {
            connected = false;
        }

        if (!connected) {
            // Offline: the notifier, if present, gives keyboard-tap haptic feedback, and a Toast
            // built with the looked-up message is posted on app.handler 100 ms later.
            AdHost app = appState;
            String message = ResourceLookup.getString(2131820784,
                    "Could not connect to Google Play.", app.activity);
            Notifier notifier = app.notifier;
            if (notifier != null) {
                notifier.notifyUser(HapticFeedbackConstants.KEYBOARD_TAP);
            }
            app.handler.postDelayed(new Toast(app, -1, 2, message), 100L);
            return false;
        }

        try {
            // setFollowRedirects changes a process-wide default for later HttpURLConnection
            // instances; it is written only when currently off.
            if (!HttpURLConnection.getFollowRedirects()) {
                HttpURLConnection.setFollowRedirects(true);
            }
        } catch (Exception ignored) {
        }

        boolean opened = false;
        boolean tryMarketFallback = true;

        // The web details URL is tried first. The flag is cleared once that try block finishes, so
        // the market fallback runs only when ActivityNotFoundException escapes it. An intent that
        // resolves to no activity returns false without trying the fallback.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
                opened = true;
            }
            tryMarketFallback = false;
        } catch (ActivityNotFoundException ignored) {
        }

        if (tryMarketFallback) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                // setPackage limits the market intent to the Play Store app package.
                intent.setPackage("com.android.vending");
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent);
                    opened = true;
                }
            } catch (ActivityNotFoundException ignored) {
            }
        }

        // True only when a startActivity call returned normally; exceptions other than
        // ActivityNotFoundException are not caught here.
        return opened;
    }
}
