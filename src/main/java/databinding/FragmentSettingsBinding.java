/*
 * Holds the eleven views of the settings layout as public final fields: four cards (auto-start,
 * clear data, player switch, update), the auto-start switch, the current profile's avatar, name
 * and type, and the player and update texts. Unlike the other bindings here, its root field is
 * named rootView. The constructor stores each argument unchanged.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

/** Views of layout/fragment_settings.xml. */
public final class FragmentSettingsBinding {
    public final ConstraintLayout rootView;
    public final CardView autoStartCard;
    public final SwitchCompat autoStartSwitch;
    public final CardView clearDataCard;
    public final ImageView currentProfileAvatar;
    public final TextView currentProfileName;
    public final TextView currentProfileType;
    public final CardView playerSwitchCard;
    public final TextView playerText;
    public final CardView updateCard;
    public final TextView updateText;

    /**
     * Argument order must match the field order. Swapping two views of the same type, such as two
     * TextViews, would still compile but would bind the wrong view.
     */
    public FragmentSettingsBinding(ConstraintLayout rootView, CardView autoStartCard, SwitchCompat autoStartSwitch, CardView clearDataCard, ImageView currentProfileAvatar, TextView currentProfileName, TextView currentProfileType, CardView playerSwitchCard, TextView playerText, CardView updateCard, TextView updateText) {
        this.rootView = rootView;
        this.autoStartCard = autoStartCard;
        this.autoStartSwitch = autoStartSwitch;
        this.clearDataCard = clearDataCard;
        this.currentProfileAvatar = currentProfileAvatar;
        this.currentProfileName = currentProfileName;
        this.currentProfileType = currentProfileType;
        this.playerSwitchCard = playerSwitchCard;
        this.playerText = playerText;
        this.updateCard = updateCard;
        this.updateText = updateText;
    }
}
