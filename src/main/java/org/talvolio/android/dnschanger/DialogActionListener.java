/*
 * Passes a dialog button click, with its fragment, to a static handler of SettingsFragment chosen
 * by the action code given at construction. Only code 2 is handled; any other code ignores the
 * click.
 */
package org.talvolio.android.dnschanger;

import android.content.DialogInterface;

import org.talvolio.android.fragment.SettingsFragment;

/** Dialog button listener chosen by code: 2 closes the update dialog for later. */
public class DialogActionListener implements DialogInterface.OnClickListener {
    private final SettingsFragment fragment;
    private final int action;

    public DialogActionListener(SettingsFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action == 2) {
            SettingsFragment.onUpdateLaterClick(fragment, dialog, which);
        }
    }
}
