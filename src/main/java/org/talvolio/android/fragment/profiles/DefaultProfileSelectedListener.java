/*
 * Handles a profile chosen in the profile list. A profile without a PIN is activated at once.
 * Otherwise a numeric password dialog asks for the PIN and activates the profile only on an exact
 * match. Activation sets the active profile in BSProfile and then tells the main screen through
 * its handler.
 */
package org.talvolio.android.fragment.profiles;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.studio.horizonbeta.R;

import org.talvolio.android.SopHandler;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.adapter.HorizontalProfileAdapter;
import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.beans.ProfileInfo;

/** Makes the chosen profile active, after its PIN when it has one. */
public class DefaultProfileSelectedListener implements HorizontalProfileAdapter.OnProfileSelectedListener {
    private final Context context;

    public DefaultProfileSelectedListener(Context context) {
        this.context = context;
    }

    @Override
    public void onProfileSelected(ProfileInfo.Profile profile) {
        // A null PIN means no check. An empty PIN still goes through the dialog.
        if (profile.pin == null) {
            select(profile);
            return;
        }
        EditText pinField = new EditText(context);
        // Digits only, shown masked like a password.
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(R.string.enter_pin)
                .setView(pinField)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Exact string comparison: an empty entry matches only an empty PIN. A
                    // mismatch shows a toast and leaves the previous profile active.
                    if (profile.pin.equals(pinField.getText().toString())) {
                        select(profile);
                    } else {
                        Toast.makeText(context, R.string.wrong_pin, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void select(ProfileInfo.Profile profile) {
        // The profile is set before the message is sent, so the main screen reads the new one when
        // it handles PROFILE_UPDATED.
        BSProfile.getInstance().setActiveProfile(profile);
        TalvoLio.handler.sendEmptyMessage(SopHandler.PROFILE_UPDATED);
    }
}
