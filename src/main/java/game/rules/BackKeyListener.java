package game.rules;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final RulesDialog owner;

    public BackKeyListener(RulesDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK, which records the first run and closes the dialog. Other
        // keys, such as volume and navigation, are left to the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RulesDialog.saveFirstRunFlag(this.owner);
            this.owner.dismissDialog();
            return true;
        }
        return false;
    }
}
