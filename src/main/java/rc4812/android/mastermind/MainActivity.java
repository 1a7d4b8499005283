/*
 * Runs the game screen. On creation it sets fullscreen-style window flags, fits a 320 by 480
 * layout into the display around any cutout, builds the root and game layouts with the board view,
 * and wires the shared AdHost to this activity. It then starts the game, requests ad consent and
 * may show the rules dialog. Delayed tasks are posted to a handler after creation and after the
 * action bar is hidden. Lifecycle calls forward pause, resume and destroy to the host, and
 * regaining focus reapplies the window flags.
 */
package rc4812.android.mastermind;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import app.ui.BackPressHandler;
import app.ui.CutoutHelper;
import app.ui.HideBarsTask;
import app.ui.ToggleBarsListener;
import app.ui.UiVisibilityTask;

import app.ads.SoundManager;

import app.core.AdHost;

import app.input.BoardTouchHandler;

import app.graphics.BitmapHelper;
import app.graphics.BubbleBoardRenderer;

import game.rules.RulesDialog;

import game.board.BoardView;
import screen.ScreenInfo;
import screen.ScreenMetrics;

import java.util.Objects;

import app.settings.Mastermind;

import view.ViewNode;

public class MainActivity extends AppCompatActivity {
    public static final int MODE_NONE = 0;
    public final HideBarsTask firstHideRunnable;
    public final Handler handler;
    public final UiVisibilityTask fullscreenRunnable;
    public final UiVisibilityTask showBarsRunnable;
    public SoundManager consentManager = null;
    public RulesDialog rulesManager = null;
    public AdHost game;
    public View decorView;
    /**
     * Set true at the end of onCreate and false by hideActionBar.
     */
    public boolean fullscreen;

    public MainActivity() {
        Looper looper;
        // Uses the constructing thread's looper when it has one, otherwise the main looper, so
        // posted tasks run on that thread.
        if (Looper.myLooper() != null) {
            Looper myLooper = Looper.myLooper();
            Objects.requireNonNull(myLooper);
            looper = myLooper;
        } else {
            looper = Looper.getMainLooper();
        }

        this.handler = new Handler(looper);
        this.fullscreenRunnable = new UiVisibilityTask(this, 0);
        this.showBarsRunnable = new UiVisibilityTask(this, 1);
        this.firstHideRunnable = new HideBarsTask(this, 11);
    }

    /**
     * Marks the activity as not fullscreen and queues fullscreenRunnable to run after 300 ms. If
     * showBarsRunnable cannot be removed, nothing is posted. Every exception is swallowed.
     */
    public final void hideActionBar() {
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }
            this.fullscreen = false;

            Handler handler;
            try {
                handler = this.handler;
                handler.removeCallbacks(this.showBarsRunnable);
            } catch (Exception ignored) {
                return;
            }

            try {
                handler.postDelayed(this.fullscreenRunnable, 300L);
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from onCreate and on every focus gain. On API 28 and up it also passes the window
     * attributes to CutoutHelper. hideActionBar runs between the translucent-status and
     * keep-screen-on flags, which also queues the delayed fullscreen task.
     */
    public final void setImmersive() {
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CutoutHelper.useShortEdges(window.getAttributes());
            }

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            hideActionBar();
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate, and the no-title feature must be requested
        // before any content view is set.
        this.setTheme(2131886829);
        super.onCreate(bundle);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setImmersive();

        // Each new activity replaces the host's activity reference before anything else reads it.
        this.game = AdHost.getInstance();

        AdHost host = this.game;
        host.activity = this;
        host.mastermind = Mastermind.getInstance();

        // Fit the 320x480 layout into the screen and keep it clear of display cutouts.
        AppCompatActivity activity = host.activity;
        ScreenInfo si = new ScreenInfo(activity);
        ScreenMetrics metrics = new ScreenMetrics();
        metrics.landscape = null;

        int[] sz = si.getScreenSize();
        int[] laySz = si.getLayoutSize();
        boolean landscape = si.isLandscape();
        // In landscape the local flag is reused to mean the layout size changed, and si.layoutSize
        // is written back only then. Example: a 2400x1080 screen with a taller layout gives width
        // 1080*320/480 = 720 and height 1080; a shorter layout is stretched to 1080 high with its
        // width kept.
        if (landscape) {
            if (laySz[1] > sz[1]) {
                int w = (sz[1] * 320) / 480;
                laySz[0] = w;
                laySz[1] = sz[1];
                if (w > sz[0]) {
                    laySz[0] = sz[0];
                }
                landscape = true;
            } else {
                landscape = laySz[1] < sz[1];
                if (landscape) {
                    laySz[1] = sz[1];
                }
            }
            if (landscape) {
                si.layoutSize = laySz;
            }
        } else {
            // Portrait always uses the screen height with a 2:3 width and no clamp: a 1080x2400
            // screen gives a 1600-wide layout, whose negative centering gap is clamped to 0 below.
            laySz[0] = (sz[1] * 320) / 480;
            laySz[1] = sz[1];
            si.layoutSize = laySz;
        }

        // Below API 28 there is no DisplayCutout API, so insets are reset; any error while reading
        // the cutout falls back to the same reset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            si.resetInsets();
        } else {
            si.safeTop = 0;
            si.safeBottom = 0;
            si.safeLeft = 0;
            si.safeRight = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    DisplayCutout cutout;
                    // API 30 and up reads the cutout from the activity's display, API 29 from the
                    // default display, and API 28 from the decor view's root insets. Those root
                    // insets can be null before the view is attached, which ends in the catch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        cutout = activity.getDisplay().getCutout();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
                    } else {
                        cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    }

                    if (cutout != null) {
                        si.safeTop = cutout.getSafeInsetTop();
                        si.safeBottom = cutout.getSafeInsetBottom();
                        si.safeLeft = cutout.getSafeInsetLeft();
                        si.safeRight = cutout.getSafeInsetRight();

                        // Landscape shrinks both dimensions by the insets; portrait shrinks only
                        // the height, so a 2400-high layout with a 100 top inset becomes 2300.
                        if (si.isLandscape()) {
                            si.layoutSize[0] = si.layoutSize[0] - (si.safeLeft + si.safeRight);
                            si.layoutSize[1] = si.layoutSize[1] - (si.safeTop + si.safeBottom);
                        } else if (si.safeTop > 0 || si.safeBottom > 0) {
                            si.layoutSize[1] = si.layoutSize[1] - (si.safeTop + si.safeBottom);
                        }
                    }
                } catch (Exception ignored) {
                    si.resetInsets();
                }
            }
        }

        // Centers the layout in the screen, and a layout larger than the screen gets offset 0
        // instead of a negative one. Example: a 1080-wide screen and a 720-wide layout give 180.
        int hGap = (sz[0] - si.layoutSize[0]) / 2;
        int vGap = (sz[1] - si.layoutSize[1]) / 2;
        si.offsets[0] = hGap;
        si.offsets[1] = vGap;
        if (hGap < 0) {
            si.offsets[0] = 0;
        }
        if (vGap < 0) {
            si.offsets[1] = 0;
        }
        // Scale is the layout size over the design size, with the axes swapped when not portrait:
        // a 720x1080 portrait layout scales by 720/320 = 2.25 on both axes.
        int base = si.portrait.booleanValue() ? 320 : 480;
        si.scaleX = (float) si.layoutSize[0] / base;
        base = si.portrait.booleanValue() ? 480 : 320;
        si.scaleY = (float) si.layoutSize[1] / base;
        si.applyScale();
        si.applyOffsets();
        si.getScreenSize();

        metrics.screenSize = si.getLayoutSize();
        metrics.landscape = si.isLandscape();
        // A zero scale is replaced by 1, so the metrics never carry a zero factor.
        metrics.scaleX = si.scaleX == 0.0F ? 1.0F : si.scaleX;
        metrics.scaleY = si.scaleY != 0.0F ? si.scaleY : 1.0F;
        metrics.topInset = si.safeTop;
        metrics.bottomInset = si.safeBottom;
        metrics.leftInset = si.safeLeft;
        metrics.rightInset = si.safeRight;
        // Everything later code uses is read into metrics before si is disposed.
        si.dispose();
        host.screenMetrics = metrics;

        // Creates the application's root layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.alignWithParent = true;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        host.rootLayout = new RelativeLayout(host.activity);
        host.rootLayout.setLayoutParams(params);
        host.rootLayout.setBackgroundColor(Color.BLACK);

        // The host outlives the activity. An existing sound manager, bitmap helper and renderer
        // are reused, and the first two get the new activity attached.
        SoundManager soundManager = host.soundManager;
        // A new SoundManager reloads its sounds right after creation. If construction throws,
        // whatever manager the host already holds reloads its sounds and the error still
        // propagates.
        if (soundManager == null) {
            try {
                soundManager = new SoundManager(host.activity);
                host.soundManager = soundManager;
            } catch (Throwable th) {
                soundManager = host.soundManager;
                if (soundManager != null) {
                    soundManager.reloadSounds();
                }
                throw th;
            }
            host.soundManager.reloadSounds();
        } else {
            // A reused manager is pointed at this activity, and the volume keys are bound to the
            // music stream.
            soundManager.activity = host.activity;
            soundManager.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        // The theme is loaded before the game layout reads its background colour from it.
        host.loadTheme();

        BitmapHelper bitmapHelper = host.bitmapHelper;
        if (bitmapHelper == null) {
            host.bitmapHelper = new BitmapHelper(host.activity);
        } else {
            bitmapHelper.activity = host.activity;
        }

        if (host.renderer == null) {
            host.renderer = new BubbleBoardRenderer(host);
        }

        // The game layout and the board view both get the fitted layout size, not the full screen
        // size.
        int[] parentRect = new int[]{
                host.screenMetrics.screenSize[0],
                host.screenMetrics.screenSize[1]
        };

        params = new RelativeLayout.LayoutParams(parentRect[0], parentRect[1]);
        params.alignWithParent = true;
        ScreenMetrics appInfo = host.screenMetrics;
        // With any cutout inset, landscape pins the layout to the top with side margins and
        // centers horizontally only when both side insets are 0. Portrait centers horizontally,
        // and vertically only when there are no top and bottom insets. In both cases the top and
        // bottom margins equal the insets. With no inset the layout is simply centered.
        if (appInfo.topInset > 0 || appInfo.bottomInset > 0 || appInfo.leftInset > 0 || appInfo.rightInset > 0) {
            if (appInfo.landscape) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.leftMargin = host.screenMetrics.leftInset;
                params.rightMargin = host.screenMetrics.rightInset;
                if (params.leftMargin == 0 && params.rightMargin == 0) {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                appInfo = host.screenMetrics;
                if (appInfo.topInset == 0 && appInfo.bottomInset == 0) {
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                }
            }
            appInfo = host.screenMetrics;
            params.topMargin = appInfo.topInset;
            params.bottomMargin = appInfo.bottomInset;
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        host.gameLayout = new RelativeLayout(host.activity);
        host.gameLayout.setBackgroundColor(host.theme.getCurrentColor());
        host.gameLayout.setLayoutParams(params);

        host.boardView = new BoardView(host, parentRect);
        host.boardView.updatePanels(true);
        host.gameLayout.addView(host.boardView);

        host.rootLayout.addView(host.gameLayout);
        host.activity.setContentView(host.rootLayout);
        // The pegs panel node is fetched before setupBoard and made visible right after it, ahead
        // of rows, status, controls, hints and score; start runs last.
        ViewNode node = host.boardView.getPanelPegs();
        host.setupBoard();
        node.setVisible(true);
        host.setupRows();
        host.setupStatus();
        host.setupControls();
        host.setupHints();
        host.setupScore();
        // Zoom mode also places the hint through a fresh touch handler before the game starts.
        if (host.mastermind.zoom) {
            new BoardTouchHandler().placeHint();
        }
        host.start();

        // The consent step runs on a second SoundManager built from the host, separate from
        // host.soundManager. Its activity, players and sounds fields carry the activity, the host
        // and the ConsentInformation.
        this.consentManager = new SoundManager(this.game);
        SoundManager consent = this.consentManager;
        try {
            ConsentDebugSettings.Builder debugBuilder = new ConsentDebugSettings.Builder(consent.activity);
            String[] v = ((AdHost) consent.players).getStringArray(2130903041);
            // Each non-null, non-empty entry of the string array is registered as a test device; a
            // null or empty array adds none.
            if (v != null && v.length > 0) {
                for (String str : v) {
                    if (str != null) {
                        if (!str.isEmpty()) {
                            debugBuilder.addTestDeviceHashedId(str);
                        }
                    }
                }
            }
            debugBuilder.setDebugGeography(1);
            ConsentDebugSettings settings = debugBuilder.build();
            ConsentRequestParameters.Builder requestBuilder = new ConsentRequestParameters.Builder();
            requestBuilder.setConsentDebugSettings(settings);
            ConsentRequestParameters request = requestBuilder.build();
            consent.sounds = UserMessagingPlatform.getConsentInformation(consent.activity);
            ((ConsentInformation) consent.sounds).requestConsentInfoUpdate(consent.activity, request,
                    new app.ads.ConsentBridge(consent), new app.consent.ConsentFailureListener(3));
            // Ads are initialized at once when consent gathered earlier already allows them, and
            // the passed listeners receive the update result. Any exception in this block is
            // swallowed so setup continues.
            if (((ConsentInformation) consent.sounds).canRequestAds()) {
                consent.initAds();
            }
        } catch (Exception unused) {
        }

        this.rulesManager = new RulesDialog(this.game);
        RulesDialog rulesDialog = this.rulesManager;
        // The dialog shows when the isFirstRun preference is true or absent; errors while loading
        // or showing it are ignored.
        if (rulesDialog.activity.getSharedPreferences("RulesGame", Context.MODE_PRIVATE).getBoolean("isFirstRun", true)) {
            try {
                rulesDialog.loadRuleTexts();
                rulesDialog.showDialog();
            } catch (Exception unused) {
            }
        }

        this.fullscreen = true;
        Window window2 = this.getWindow();
        if (window2 != null) {
            View decorView = window2.getDecorView();
            this.decorView = decorView;
            decorView.setOnClickListener(new ToggleBarsListener(this, 4));
        }

        this.getOnBackPressedDispatcher().addCallback(new BackPressHandler(this));
    }

    @Override
    public final void onDestroy() {
        try {
            // Cleanup sits in finally so the consent manager, rules dialog and host are released
            // even if super.onDestroy throws. Fields left null by a failed onCreate are skipped.
            super.onDestroy();
        } finally {
            SoundManager soundManager = this.consentManager;
            if (soundManager != null) {
                soundManager.release();
            }
            RulesDialog rulesDialog = this.rulesManager;
            if (rulesDialog != null) {
                rulesDialog.dismissDialog();
            }
            AdHost host = this.game;
            if (host != null) {
                host.destroy();
            }
        }
    }

    @Override
    public final void onPause() {
        Window window;
        // Every exit path clears the keep-screen-on flag when a window exists and pauses the game.
        // An Exception from super.onPause is swallowed, while any other Throwable is rethrown
        // after that cleanup.
        try {
            super.onPause();
        } catch (Exception ignored) {
            window = this.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.game.pause();
                return;
            }
            this.game.pause();
            return;
        } catch (Throwable th) {
            window = this.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            this.game.pause();
            throw th;
        }
        window = this.getWindow();
        if (window == null) {
            this.game.pause();
            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.game.pause();
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Removing the callback before posting keeps at most one firstHideRunnable pending.
        this.handler.removeCallbacks(this.firstHideRunnable);
        this.handler.postDelayed(this.firstHideRunnable, 100);
    }

    @Override
    public final void onResume() {
        // game.resume runs in finally, so the game resumes even when super.onResume throws; such
        // an Exception is swallowed.
        try {
            super.onResume();
        } catch (Exception ignored) {
        } finally {
            this.game.resume();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus reapplies the window flags; losing focus changes nothing.
        if (hasFocus) {
            this.setImmersive();
        }
    }
}
