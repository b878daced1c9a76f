/*
 * Holds the nine views of the profiles layout as public final fields: the root, three account-info
 * text views, a logout button, a profile-creation card, an expired-account notice, an avatar image
 * and the profile list. The constructor stores each argument as given, with no checks, so a field
 * is null exactly when null was passed.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/** Views of layout/fragment_profiles.xml. */
public final class FragmentProfilesBinding {
    public final ConstraintLayout root;
    public final TextView accountInfoDate;
    public final TextView accountInfoPackage;
    public final TextView accountInfoUser;
    public final Button accountLogout;
    public final LinearLayout createProfileCard;
    public final RelativeLayout expiredAccMessage;
    public final ImageView profileAddAvatar;
    /**
     * As a RecyclerView it shows nothing until an adapter and a layout manager are set on it.
     */
    public final RecyclerView profileList;

    public FragmentProfilesBinding(ConstraintLayout root, TextView accountInfoDate, TextView accountInfoPackage, TextView accountInfoUser, Button accountLogout, LinearLayout createProfileCard, RelativeLayout expiredAccMessage, ImageView profileAddAvatar, RecyclerView profileList) {
        this.root = root;
        this.accountInfoDate = accountInfoDate;
        this.accountInfoPackage = accountInfoPackage;
        this.accountInfoUser = accountInfoUser;
        this.accountLogout = accountLogout;
        this.createProfileCard = createProfileCard;
        this.expiredAccMessage = expiredAccMessage;
        this.profileAddAvatar = profileAddAvatar;
        this.profileList = profileList;
    }
}
