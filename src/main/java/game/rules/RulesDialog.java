/*
 * Builds and shows the first-run rules dialog and records that it was seen. loadRuleTexts must run
 * before showDialog, because it fills the title, button labels and HTML message that are otherwise
 * empty strings. showDialog attaches a DialogButtonListener to each button and a BackKeyListener
 * for the back key, and all of them call saveFirstRunFlag. It also hides the system bars and
 * action bar, and dismissDialog cancels the stored dialog.
 */
package game.rules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import app.core.AdHost;
import app.util.ResourceLookup;
import util.MathUtil;

public final class RulesDialog {

    public AlertDialog dialog = null;
    public String positiveText = "";
    public String negativeText = "";
    public String title = "";
    public String message = "";
    public final AdHost settings;
    public final AppCompatActivity activity;

    public RulesDialog(AdHost settings) {
        this.settings = settings;
        this.activity = settings.activity;
    }

    /**
     * Writes isFirstRun = false to the private RulesGame preferences with apply, which returns
     * before the disk write. If putBoolean throws, clear marks every RulesGame key for removal and
     * the apply in finally still commits that.
     */
    public static void saveFirstRunFlag(RulesDialog owner) {
        SharedPreferences preferences = owner.activity.getSharedPreferences("RulesGame", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) {
            return;
        }

        try {
            editor.putBoolean("isFirstRun", false);
        } catch (Exception ignored) {
            editor.clear();
        } finally {
            try {
                editor.apply();
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * Does nothing before showDialog has set dialog; cancel failures are ignored.
     */
    public final void dismissDialog() {
        AlertDialog dialog = this.dialog;
        if (dialog == null) {
            return;
        }

        try {
            synchronized (dialog) {
                this.dialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each text comes from ResourceLookup.getString with a resource id, an English default string
     * and the activity.
     */
    public final void loadRuleTexts() {
        AdHost settings = this.settings;

        String initiation = ResourceLookup.getString(2131820717, "Initiation Mode", settings.activity);
        String classic = ResourceLookup.getString(2131820716, "Classic Mode", settings.activity);

        String continueText = ResourceLookup.getString(2131820544, "Continue", settings.activity);
        // Both button labels start with the continue text, then a line break and the name of the
        // mode that button picks.
        this.positiveText = MathUtil.join(continueText, "\n", initiation);
        this.negativeText = MathUtil.join(continueText, "\n", classic);

        this.title = ResourceLookup.getString(2131820832, "Game rules.", settings.activity);
        // The features text is wrapped in an anchor that showDialog makes tappable through
        // LinkMovementMethod.
        String link = MathUtil.join("<a href='https://play.google.com/store/apps/details?id=com.example.codebreaker'>", ResourceLookup.getString(2131820642, "Features and video on Google Play.", settings.activity), "</a>");
        String warning = ResourceLookup.getString(2131820629, "You can also check the rules in the help included in the game.", settings.activity);

        String initiationRule = "<b>" + initiation + ": " + "</b><br>" + ResourceLookup.getString(2131820593, "the position of each clue corresponds to the position of each color.", settings.activity);
        String classicRule = "<br>" + "<b>" + classic + ": " + "</b><br>" + ResourceLookup.getString(2131820592, "the position of each clue does not correspond to the position of each color. This is the default game mode, much more difficult.", settings.activity);

        String blank;
        synchronized (ResourceLookup.class) {
            blank = ResourceLookup.getString(2131820594, " ", settings.activity);
        }
        // Message order is blank-line text, initiation rule, classic rule, optional array entry,
        // link and warning, separated by <br> tags for HtmlCompat.
        this.message = "<br>" + blank;
        this.message += "<br>";
        this.message += initiationRule;
        this.message += "<br>";
        this.message += classicRule;

        // If the array lookup fails or has fewer than two entries, the exception is swallowed and
        // only that paragraph is left out.
        try {
            String[] rules = settings.getStringArray(2130903040);
            this.message = this.message.concat("<br><br>").concat(rules[1]);
        } catch (Exception ignored) {
        }

        this.message += "<br><br>";
        this.message += link;
        this.message += "<br><br>";
        this.message += warning;
        this.message += "<br>";
    }

    public final void showDialog() {
        AppCompatActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is not cancelable and, below, not closed by outside touches; the back key
        // still reaches BackKeyListener, which saves the flag and cancels it.
        builder.setTitle(this.title).setMessage(HtmlCompat.fromHtml(this.message, HtmlCompat.FROM_HTML_MODE_LEGACY)).setCancelable(false);
        builder.setPositiveButton(this.positiveText, new DialogButtonListener(this, 0));
        builder.setNegativeButton(this.negativeText, new DialogButtonListener(this, 1));
        // show builds and displays the dialog; storing it here lets dismissDialog cancel it later.
        this.dialog = builder.show();
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new BackKeyListener(this));
        // Failures while hiding bars are ignored, so the dialog stays shown with the bars as they
        // were.
        try {
            Window window = this.dialog.getWindow();
            if (window != null) {
                int sdk = Build.VERSION.SDK_INT;
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // API 30 and up hide status and navigation bars through
                    // WindowInsetsController; older versions OR immersive-sticky fullscreen flags
                    // onto the current visibility.
                    if (sdk >= Build.VERSION_CODES.R) {
                        decorView.getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                    } else {
                        int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
                    }
                }
            }
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } catch (Exception ignored) {
        }
        try {
            // Links in the message become tappable, the font sans-serif and both button labels 12
            // sp; any failure leaves the defaults.
            TextView textView = (AppCompatTextView)this.dialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setTypeface(Typeface.SANS_SERIF);
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(12.0f);
                this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(12.0f);
            }
        } catch (Exception ignored) {
        }
    }
}
