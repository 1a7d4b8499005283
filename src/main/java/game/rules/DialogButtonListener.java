/*
 * Handles the two rules-dialog buttons: action 0 switches to initiation mode, action 1 to classic,
 * and every action saves the first-run flag.
 */
package game.rules;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int action;
    public final RulesDialog owner;

    public DialogButtonListener(RulesDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        RulesDialog owner = this.owner;
        // setInitiationMode runs only when the mode actually changes; an unknown action just saves
        // the flag.
        switch (action) {
        case 0:
            if (!owner.settings.mastermind.initiationMode) {
                owner.settings.setInitiationMode(true);
            }
            RulesDialog.saveFirstRunFlag(owner);
            break;
        case 1:
            if (owner.settings.mastermind.initiationMode) {
                owner.settings.setInitiationMode(false);
            }
            RulesDialog.saveFirstRunFlag(owner);
            break;
        default:
            RulesDialog.saveFirstRunFlag(owner);
        }
    }
}
