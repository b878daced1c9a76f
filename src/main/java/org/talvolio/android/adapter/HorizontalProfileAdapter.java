/*
 * Shows profiles as a row of avatar-and-name items and turns input on them into callbacks. Each
 * bound item sends a click to the OnProfileSelectedListener with its profile. D-pad presses go to
 * the NavigationListener: left and right only from the first and last item, up and down from any
 * item. The list is kept by reference, so its size is read again at each key press.
 */
package org.talvolio.android.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.studio.horizonbeta.R;

import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.beans.ProfileInfo;

import java.util.List;

/** The profiles in a row: avatar and name each; a click selects, D-pad moves off the edges go to the NavigationListener. */
public class HorizontalProfileAdapter extends RecyclerView.Adapter<HorizontalProfileAdapter.ViewHolder> {
    /**
     * Kept as given; getItemCount and the right-edge check both read its current size, so a change
     * to it must be reported to the adapter before the row is redrawn.
     */
    private final List<ProfileInfo.Profile> profiles;
    private final OnProfileSelectedListener listener;
    private final NavigationListener navigationListener;

    public interface OnProfileSelectedListener {
        void onProfileSelected(ProfileInfo.Profile profile);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.profile_item_avatar);
            name = view.findViewById(R.id.profile_item_name);
        }
    }

    public HorizontalProfileAdapter(List<ProfileInfo.Profile> profiles, OnProfileSelectedListener listener, NavigationListener navigationListener) {
        this.profiles = profiles;
        this.listener = listener;
        this.navigationListener = navigationListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProfileInfo.Profile profile = profiles.get(position);
        // An avatar number outside the avatars array falls back to the default avatar drawable.
        holder.avatar.setImageDrawable(BSProfile.getInstance().getAvatarDrawableOrDefault(profile.image, holder.itemView.getContext()));
        holder.name.setText(profile.username);
        holder.itemView.setOnClickListener(v -> listener.onProfileSelected(profile));
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events are acted on; key-up returns false, so it stays unconsumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // The position is read when the key is pressed rather than captured at bind time,
            // because the holder can be rebound or the list can shift after binding.
            int at = holder.getAdapterPosition();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // On a non-edge item this returns false, so the RecyclerView moves focus to
                    // the neighbour. With 3 profiles, LEFT on position 1 is not consumed, and LEFT
                    // on position 0 is consumed only if navigateLeft returns true.
                    return at == 0 && navigationListener.navigateLeft();
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return at == profiles.size() - 1 && navigationListener.navigateRight();
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up and down go to the listener from every position, since the row has a
                    // single line.
                    return navigationListener.navigateAbove();
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return navigationListener.navigateBelow();
            }
            // Keys other than the four D-pad directions are left unconsumed.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }
}
