/*
 * Click listener of a settings card that passes the fragment and clicked view to a static
 * SettingsFragment handler chosen by the card number.
 */
package org.talvolio.android.fragment;

import android.view.View;

/** Click listener of a settings card: 0 auto-start, 1 player switch, 2 check update. */
public class SettingsClickListener implements View.OnClickListener {
    private final SettingsFragment fragment;
    private final int card;

    public SettingsClickListener(SettingsFragment fragment, int card) {
        this.fragment = fragment;
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        // Any card number other than 0, 1 or 2 ignores the click.
        switch (card) {
            case 0:
                SettingsFragment.onAutoStartClick(fragment, view);
                break;
            case 1:
                SettingsFragment.onPlayerSwitchClick(fragment, view);
                break;
            case 2:
                SettingsFragment.onCheckUpdateClick(fragment, view);
                break;
        }
    }
}
