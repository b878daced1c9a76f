/*
 * Holds one avatar-list item's root ImageView and its avatarImage ImageView, both stored unchanged
 * by the constructor.
 */
package databinding;

import android.widget.ImageView;

/** Views of layout/choose_avatar_item.xml. */
public final class ChooseAvatarItemBinding {
    public final ImageView root;
    public final ImageView avatarImage;

    public ChooseAvatarItemBinding(ImageView root, ImageView avatarImage) {
        this.root = root;
        this.avatarImage = avatarImage;
    }
}
