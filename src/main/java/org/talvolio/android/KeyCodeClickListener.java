package org.talvolio.android;

import android.view.View;

import org.talvolio.android.fragment.SettingsFragment;

/** Click listener chosen by code: 2 clears the app's data. */
public class KeyCodeClickListener implements View.OnClickListener {
    private final int code;

    public KeyCodeClickListener(int code) {
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        // Codes other than 2 make the click do nothing.
        if (code == 2) {
            SettingsFragment.onClearDataClick(view);
        }
    }
}
