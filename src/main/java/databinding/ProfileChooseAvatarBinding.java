/*
 * Holds the avatar picker's root, avatar list, OK control and preview image as final fields, and
 * the constructor stores the four references as given.
 */
package databinding;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/** Views of layout/profile_choose_avatar.xml. */
public final class ProfileChooseAvatarBinding {
    public final ConstraintLayout root;
    /**
     * This list is empty until an adapter is attached.
     */
    public final RecyclerView avatarList;
    public final RelativeLayout chooseAvatarOkBtn;
    public final ImageView chooseAvatarPreview;

    public ProfileChooseAvatarBinding(ConstraintLayout root, RecyclerView avatarList, RelativeLayout chooseAvatarOkBtn, ImageView chooseAvatarPreview) {
        this.root = root;
        this.avatarList = avatarList;
        this.chooseAvatarOkBtn = chooseAvatarOkBtn;
        this.chooseAvatarPreview = chooseAvatarPreview;
    }
}
