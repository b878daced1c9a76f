/*
 * Shows each avatar drawable from a map as an image in a RecyclerView and reports the number of
 * the tapped one to a listener given at construction.
 */
package org.talvolio.android.fragment.profiles;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.studio.horizonbeta.R;

import java.util.Map;

import databinding.ChooseAvatarItemBinding;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

    /**
     * Keys are avatar numbers, and the adapter uses list positions as those keys.
     */
    private final Map<Integer, Drawable>mAvatarsByNumber;
    private OnAvatarSelectedListener listener;
    public interface OnAvatarSelectedListener {
        void onAvatarSelected(int avatarNo);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ViewHolder(ChooseAvatarItemBinding binding) {
            super(binding.root);
            imageView = binding.avatarImage;
        }
    }

    public AvatarAdapter(Map<Integer, Drawable> avatarsByNumber, OnAvatarSelectedListener listener) {
        mAvatarsByNumber = avatarsByNumber;
        this.listener = listener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // One item per map entry.
        return mAvatarsByNumber.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position is used directly as the map key, so item n shows the drawable stored under
        // n and a tap on it reports n.
        holder.imageView.setImageDrawable(mAvatarsByNumber.get(position));
        holder.imageView.setOnClickListener(view -> onAvatarClick(position, view));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_avatar_item, parent, false);
        // Inflating with attachToRoot false returns the inflated root itself, which this check
        // requires.
        if (inflate == null) {
            throw new NullPointerException("rootView");
        }
        // The item layout's root must itself be an ImageView; it serves as both the binding root
        // and its avatar image.
        ImageView imageView = (ImageView) inflate;
        return new ViewHolder(new ChooseAvatarItemBinding(imageView, imageView));
    }


    private void onAvatarClick(int no, View view) {
        // Passes the tapped position on as the avatar number.
        listener.onAvatarSelected(no);
    }
}
