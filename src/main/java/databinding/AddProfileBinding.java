/*
 * Holds references to the views of the add-profile layout as public final fields, so callers reach
 * each view by name instead of looking it up. Nothing here creates views. The constructor only
 * stores the thirteen references it is given, in the same order as the fields and without checks,
 * so a null argument leaves a null field.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

/** Views of layout/add_profile.xml. */
public final class AddProfileBinding {
    /**
     * The layout's top-level view, passed in like all the others.
     */
    public final ConstraintLayout root;
    public final ImageView addProfileCurrentAvatar;
    public final LinearLayout addProfilePinLayout;
    public final SwitchCompat childAccountSwitch;
    public final FrameLayout chooseNewAvatarButton;
    /**
     * The PIN uses four separate text fields, pinDigit1 to pinDigit4, rather than a single field.
     */
    public final EditText pinDigit1;
    public final EditText pinDigit2;
    public final EditText pinDigit3;
    public final EditText pinDigit4;
    public final SwitchCompat pinSwitch;
    public final TextView profileChildLabel;
    public final EditText profileName;
    public final Button saveButton;

    /**
     * Arguments map one to one onto the fields in declaration order.
     */
    public AddProfileBinding(ConstraintLayout root, ImageView addProfileCurrentAvatar, LinearLayout addProfilePinLayout, SwitchCompat childAccountSwitch, FrameLayout chooseNewAvatarButton, EditText pinDigit1, EditText pinDigit2, EditText pinDigit3, EditText pinDigit4, SwitchCompat pinSwitch, TextView profileChildLabel, EditText profileName, Button saveButton) {
        this.root = root;
        this.addProfileCurrentAvatar = addProfileCurrentAvatar;
        this.addProfilePinLayout = addProfilePinLayout;
        this.childAccountSwitch = childAccountSwitch;
        this.chooseNewAvatarButton = chooseNewAvatarButton;
        this.pinDigit1 = pinDigit1;
        this.pinDigit2 = pinDigit2;
        this.pinDigit3 = pinDigit3;
        this.pinDigit4 = pinDigit4;
        this.pinSwitch = pinSwitch;
        this.profileChildLabel = profileChildLabel;
        this.profileName = profileName;
        this.saveButton = saveButton;
    }
}
