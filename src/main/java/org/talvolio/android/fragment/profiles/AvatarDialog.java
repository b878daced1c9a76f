/*
 * Full-screen picker that lists avatar drawables in a four-column grid, previews the one tapped
 * and passes its number to the listener it was built with. The two-argument constructor builds the
 * adapter, the grid layout manager and the pick callback, and onCreateView attaches them to the
 * views. Each tap updates the preview and forwards the number immediately; OK only closes the
 * dialog.
 */
package org.talvolio.android.fragment.profiles;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.studio.horizonbeta.R;

import java.util.HashMap;
import java.util.Map;

import databinding.ProfileChooseAvatarBinding;

public class AvatarDialog extends DialogFragment  {
    public static final String TAG = AvatarDialog.class.getSimpleName();

    /**
     * Prepared only by the two-argument constructor; the no-argument constructor leaves this
     * field, layoutManager and listener unset.
     */
    private AvatarAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private ProfileChooseAvatarBinding binding;
    private Map<Integer, Drawable> avatars = new HashMap<>();
    private AvatarAdapter.OnAvatarSelectedListener listener;
    /**
     * Number of grid columns, read only when the constructor builds the layout manager.
     */
    private int columnCount = 4;

    public AvatarDialog() {
    }

    public AvatarDialog(AvatarAdapter.OnAvatarSelectedListener listener, Map<Integer, Drawable> avatarsData) {
        this.listener = listener;
        this.avatars = avatarsData;

        // Wraps the caller's listener so that each pick first updates the preview and then reaches
        // the caller.
        AvatarAdapter.OnAvatarSelectedListener onAvatarSelectedListener = no -> onAvatarPicked(avatarsData, listener, no);
        adapter = new AvatarAdapter(avatarsData, onAvatarSelectedListener);
        layoutManager = new GridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);

    }
    @Override // androidx.fragment.app.DialogFragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override // androidx.fragment.app.DialogFragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View layoutView = layoutInflater.inflate(R.layout.profile_choose_avatar, viewGroup, false);
        int missingId = R.id._cut_off;
        // missingId tracks the ID being looked up, so the exception at the end names the first missing
        // view.
        if (ViewBindings.findChildViewById(layoutView, R.id._cut_off)!=null) {
            missingId = R.id._ll2;
            if (ViewBindings.findChildViewById(layoutView, R.id._ll2) != null) {
                missingId = R.id.avatar_list;
                RecyclerView recyclerView = ViewBindings.findChildViewById(layoutView, R.id.avatar_list);
                if (recyclerView != null) {
                    missingId = R.id.choose_avatar_ok_btn;
                    RelativeLayout relativeLayout = ViewBindings.findChildViewById(layoutView, R.id.choose_avatar_ok_btn);
                    if (relativeLayout != null) {
                        missingId = R.id.choose_avatar_preview;
                        ImageView imageView = ViewBindings.findChildViewById(layoutView, R.id.choose_avatar_preview);
                        if (imageView != null) {
                            // Only the list, the OK button and the preview are kept. _cut_off and
                            // _ll2 are checked for presence only, and the root must be a
                            // ConstraintLayout for the cast.
                            binding = new ProfileChooseAvatarBinding(
                                (ConstraintLayout) layoutView,
                                recyclerView,
                                relativeLayout,
                                imageView
                            );

                            // The layout manager and adapter come from the constructor, so the
                            // same objects are attached again if the view is recreated.
                            recyclerView.setLayoutManager(layoutManager);
                            binding.avatarList.setAdapter(adapter);
                            binding.chooseAvatarOkBtn.setOnClickListener(this::onOkClicked);
                            // When the root gains focus, focus is passed on to the avatar list.
                            binding.root.setOnFocusChangeListener(this::onListFocusChange);

                            return binding.root;
                        }
                    }
                }
            }
        }
        // Reached when any lookup fails; the message names the resource held in missingId.
        throw new NullPointerException("Missing required view with ID: ".concat(layoutView.getResources().getResourceName(missingId)));
    }


    /**
     * Runs on each tap: the preview changes first, then the outer listener records the number. It
     * reads binding, so it relies on the view existing, which it does while the tapped list is on
     * screen.
     */
    private void onAvatarPicked(final Map<Integer, Drawable> map, AvatarAdapter.OnAvatarSelectedListener listener, int no) {
        binding.chooseAvatarPreview.setImageDrawable(map.get(no));
        listener.onAvatarSelected(no);
    }

    /**
     * Only closes the dialog. Each tap has already been forwarded, so the last avatar tapped stays
     * chosen however the dialog is closed.
     */
    private void onOkClicked(View view) {
        dismiss();
    }
    private void onListFocusChange(View view, boolean selectList) {
        if (selectList) {
            binding.avatarList.requestFocus();
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references; the adapter and layout manager fields are kept for a later
        // view.
        binding = null;
    }
}
