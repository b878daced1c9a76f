/*
 * Shows a profile picker screen for D-pad navigation. It inflates the layout, checks that each
 * required view exists, builds the binding, and fills a horizontal list (or a grid) with profiles
 * from BSProfile. Key handling moves focus between the profile list, the add-profile card, the
 * logout button and the expired-account message. The handler created in the constructor lets other
 * code post messages that focus a default view, or that rebuild the list and switch expired mode.
 * The binding, adapter and listener are static, so the static helpers depend on onCreateView
 * having run.
 */
package org.talvolio.android.fragment.profiles;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.studio.horizonbeta.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.talvolio.android.BsConf;
import org.talvolio.android.Config;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.adapter.HorizontalProfileAdapter;
import org.talvolio.android.adapter.NavigationListener;
import org.talvolio.android.beans.AuthInfo;
import org.talvolio.android.fragment.BaseFragment;
import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.backend.BSUser;
import org.talvolio.android.utils.Utils;

import databinding.FragmentProfilesBinding;

/**
 * Fragment whose views are shared through static fields, so the latest created view is the one
 * that every static helper and handler message acts on.
 */
public class ProfilesFragment extends BaseFragment {
    /**
     * Argument key read in onCreate to pick the column count for the profile list.
     */
    private static final String ARG_COLUMN_COUNT = "profiles-count";

    /**
     * Message code that makes profilesHandler call focusDefaultView.
     */
    public static final int MSG_FOCUS_DEFAULT_VIEW = 11;
    /**
     * Message code that makes profilesHandler rebuild the list and set expired mode, using the
     * message's arg1 as the login state.
     */
    public static final int MSG_REFRESH_CHECK_EXPIRED = 22;
    public static final String TAG = "ProfilesFragment";

    /**
     * A value of 1 or less gives a horizontal linear list; for example, 3 gives a grid with three
     * columns.
     */
    private int mColumnCount = 1;

    /**
     * Static so that the static helpers can reach the views; it stays null until onCreateView
     * succeeds.
     */
    private static FragmentProfilesBinding binding;

    private static HorizontalProfileAdapter profileAdapter;
    private static HorizontalProfileAdapter.OnProfileSelectedListener profileClickListener;

    /**
     * Replaced by each constructor call, so messages reach the handler of the most recently
     * constructed fragment.
     */
    public static Handler profilesHandler = new Handler();
    /**
     * Replaced in onCreate with the avatars loaded by BSProfile.
     */
    public static Map<Integer, Drawable> avatarMap = new HashMap<>();

    @SuppressLint("HandlerLeak")
    public ProfilesFragment() {
        // The handler is bound to the looper of the thread that constructs the fragment, so its
        // messages run on that thread.
        profilesHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FOCUS_DEFAULT_VIEW:
                        focusDefaultView();
                        break;
                    case MSG_REFRESH_CHECK_EXPIRED:
                        // The adapter is rebuilt first, so the list already shows current profiles
                        // when expired mode is switched on or off.
                        ProfilesFragment.refreshProfiles();
                        toggleExpiredMessage(msg.arg1 == BsConf.LOGIN_DISABLED_OR_EXPIRED);
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profiles, container, false);

        // look up every required view; the first one missing is reported by its resource name
        int missingId = R.id._ll1;
        if (ViewBindings.findChildViewById(v, R.id._ll1) != null) {
            missingId = R.id.account_info;
            if (ViewBindings.findChildViewById(v, R.id.account_info) != null) {
                missingId = R.id.account_info_date;
                TextView accountInfoDate = ViewBindings.findChildViewById(v, R.id.account_info_date);
                if (accountInfoDate != null) {
                    missingId = R.id.account_info_package;
                    TextView accountInfoPackage = ViewBindings.findChildViewById(v, R.id.account_info_package);
                    if (accountInfoPackage != null) {
                        missingId = R.id.account_info_user;
                        TextView accountInfoUser = ViewBindings.findChildViewById(v, R.id.account_info_user);
                        if (accountInfoUser != null) {
                            missingId = R.id.account_logout;
                            Button accountLogout = ViewBindings.findChildViewById(v, R.id.account_logout);
                            if (accountLogout != null) {
                                missingId = R.id.create_profile_card;
                                LinearLayout createProfileCard = ViewBindings.findChildViewById(v, R.id.create_profile_card);
                                if (createProfileCard != null) {
                                    missingId = R.id.expired_acc_message;
                                    RelativeLayout expiredAccMessage = ViewBindings.findChildViewById(v, R.id.expired_acc_message);
                                    if (expiredAccMessage != null) {
                                        missingId = R.id.profile_add_avatar;
                                        ImageView profileAddAvatar = ViewBindings.findChildViewById(v, R.id.profile_add_avatar);
                                        if (profileAddAvatar != null) {
                                            missingId = R.id.profile_list;
                                            RecyclerView profileList = ViewBindings.findChildViewById(v, R.id.profile_list);
                                            if (profileList != null) {
                                                // Built only after every lookup above returned a
                                                // view, so the binding never holds a null field.
                                                binding = new FragmentProfilesBinding((ConstraintLayout) v, accountInfoDate,
                                                        accountInfoPackage, accountInfoUser, accountLogout, createProfileCard,
                                                        expiredAccMessage, profileAddAvatar, profileList);

                                                // A column count of 1 or less uses a horizontal
                                                // linear list; any larger count uses a grid with
                                                // that many columns.
                                                if (mColumnCount <= 1) {
                                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                                                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    binding.profileList.setLayoutManager(linearLayoutManager);
                                                } else {
                                                    binding.profileList.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
                                                }

                                                // The listener and adapter are kept in statics so
                                                // that refreshProfiles can build a new adapter with
                                                // the same listener.
                                                profileClickListener = new DefaultProfileSelectedListener(getContext());
                                                binding.profileList.setAdapter(profileAdapter = new HorizontalProfileAdapter(BSProfile.getInstance().getProfiles(), profileClickListener, profileListNavListener));

                                                // One dialog instance is captured by the click
                                                // lambda and shown on every click of the add-profile
                                                // card.
                                                AddProfileDialog dialog = AddProfileDialog.getInstance();

                                                binding.createProfileCard.setOnClickListener(view -> dialog.show(getChildFragmentManager(), AddProfileDialog.TAG));

                                                // Highlights the add-avatar image while the
                                                // add-profile card has focus.
                                                binding.createProfileCard.setOnFocusChangeListener(ProfilesFragment::onHighlightFocusChange);

                                                // Both views send their keys to onKey, which decides
                                                // where focus moves.
                                                binding.profileList.setOnKeyListener(this);
                                                binding.createProfileCard.setOnKeyListener(this);

                                                // refreshProfiles later swaps this handler for
                                                // onLogoutButtonClick, and both of them log out.
                                                binding.accountLogout.setOnClickListener(ProfilesFragment::onLogoutViewClick);

                                                // focus on first load
                                                binding.createProfileCard.requestFocus();

                                                return binding.root;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; missingId then holds the first view that was
        // not found.
        throw new NullPointerException("Missing required view with ID: ".concat(v.getResources().getResourceName(missingId)));
    }

    /**
     * Follows the same moves as onKey for the list: left and up do nothing, right goes to the
     * add-profile card and down goes to logout. Each method returns true.
     */
    private static final NavigationListener profileListNavListener = new NavigationListener() {
        @Override
        public boolean navigateLeft() {
            return true;
        }

        @Override
        public boolean navigateRight() {
            binding.createProfileCard.requestFocus();
            return true;
        }

        @Override
        public boolean navigateAbove() {
            return true;
        }

        @Override
        public boolean navigateBelow() {
            binding.accountLogout.requestFocus();
            return true;
        }
    };

    public static void onLogoutViewClick(View view) {
        TalvoLio.logOutApp();
    }

    public static void onLogoutButtonClick(View view) {
        TalvoLio.logOutApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mColumnCount keeps its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // The avatars are loaded again on every onCreate, replacing the shared map.
        ProfilesFragment.avatarMap = BSProfile.loadProfileAvatars(getContext());
    }

    /**
     * Replaces the adapter with a new one over the current profile list instead of updating the
     * old one. Does nothing before the view exists.
     */
    public static void refreshProfiles() {
        if (binding == null) {
            return;
        }

        binding.accountLogout.setOnClickListener(ProfilesFragment::onLogoutButtonClick);

        profileAdapter = new HorizontalProfileAdapter(BSProfile.getInstance().getProfiles(), profileClickListener, profileListNavListener);
        binding.profileList.setAdapter(profileAdapter);
    }

    @Override
    public void focusDefaultView() {
        // profileAdapter is set together with binding in onCreateView, so once binding is non-null
        // the adapter can be read here.
        if (binding == null) return;

        View defaultFocusView;

        // A non-empty list is scrolled to its first item and focused; an empty list sends focus to
        // the add-profile card.
        if (profileAdapter.getItemCount() > 0) {
            binding.profileList.scrollToPosition(0);
            binding.profileList.requestFocus();
            defaultFocusView = binding.profileList;
        } else {
            binding.createProfileCard.requestFocus();
            defaultFocusView = binding.createProfileCard;
        }

        // Also takes focus when the device is in touch mode, where plain requestFocus can fail.
        defaultFocusView.requestFocusFromTouch();
    }

    /**
     * Sets a white background on the avatar image while the card is focused; resource 0 clears the
     * background.
     */
    public static void onHighlightFocusChange(View view, boolean hasFocused) {
        binding.profileAddAvatar.setBackgroundResource(hasFocused ? R.color.white : 0);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final int id = v.getId();
        final int action = event.getAction();

        // Only the first key-down is handled here; repeats and key-ups go to the base class.
        if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
            if (id == binding.profileList.getId()) { // focus on `list`
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return true;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Returns whether focus actually moved, so the key is not consumed if the
                        // card cannot take focus.
                        return binding.createProfileCard.requestFocus();

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        binding.accountLogout.requestFocus();

                        return true;
                }
            } else if (id == binding.createProfileCard.getId()) { // focus on `add-profile-card`
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        binding.accountLogout.requestFocus();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Moves focus back into the profile list.
                        binding.profileList.requestFocus(4);
                        return true;
                }
            } else if (id == binding.expiredAccMessage.getId()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;

                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up tries the list first and falls back to the card, for example when
                        // toggleExpiredMessage has hidden the list and it cannot take focus.
                        if (!binding.profileList.requestFocus()) {
                            binding.createProfileCard.requestFocus();
                        }
                        return true;

                }
            }
        }

        // Keys not handled above are passed to BaseFragment's handling.
        return super.onKey(v, keyCode, event);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // When the page becomes visible, focus goes to the list, or to the avatar image if the
        // list cannot take it. showUserInfo runs either way.
        if (menuVisible && binding != null) {
            if (!binding.profileList.requestFocus()) binding.profileAddAvatar.requestFocus();
        }

        showUserInfo();
    }

    public void showUserInfo() {
        AuthInfo authInfo = BSUser.authInfo;

        // Without auth info, a service or a view, nothing is shown and the labels keep their
        // previous text.
        if (authInfo == null || authInfo.service == null || binding == null) return;

        // The package label is set even when there is no user.
        binding.accountInfoPackage.setText(authInfo.service.name);
        if (BSUser.authInfo.user == null) {
            return;
        }

        if (BSUser.authInfo.user.user_name != null) {
            // Removes Config.domain from the user name; for example, "user1" followed by the
            // domain shows as "user1".
            binding.accountInfoUser.setText(BSUser.authInfo.user.user_name.replace(Config.domain, ""));
        }

        // Sets the selected state, which a TextView needs for marquee scrolling when its layout
        // uses marquee.
        binding.accountInfoUser.setSelected(true);

        // A positive EndTime is read as an expiry time in milliseconds; zero or less shows the
        // no-limit text.
        if (BSUser.authInfo.user.EndTime > 0) {
            // The formatted date is written first. It stays when more than one day is left,
            // because only 0 or 1 day replaces it below.
            binding.accountInfoDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(BSUser.authInfo.user.EndTime));
            // The current time is shifted by Utils.DELTA_TIME before the remaining time is worked
            // out.
            long now = System.currentTimeMillis() + Utils.DELTA_TIME;
            // Milliseconds are turned into whole hours by truncating division; for example,
            // 90,000,000 ms gives 25 hours, which is 1 day and 1 hour.
            long duration = (BSUser.authInfo.user.EndTime - now) / 3600 / 1000;
            int days = (int) (duration / 24);
            int hours = (int) (duration % 24);
            // A past expiry gives negative values, which are clamped so the text shows 0 hours.
            days = days < 0 ? 0 : days;
            hours = hours < 0 ? 0 : hours;

            if (days != 0) {
                if (days == 1) {
                    binding.accountInfoDate.setText(String.format(getString(R.string.service_expire_info), days));
                }
            } else {
                binding.accountInfoDate.setText(String.format(getString(R.string.service_expire_info_hours), hours));
            }
        } else {
            binding.accountInfoDate.setText(getResources().getString(R.string.nolimit));
        }
    }

    /**
     * Called through MSG_REFRESH_CHECK_EXPIRED with true when arg1 equals
     * BsConf.LOGIN_DISABLED_OR_EXPIRED.
     */
    public void toggleExpiredMessage(boolean show) {
        if (binding == null) return;

        // In expired mode the message and logout button are shown and the profile list and the
        // add-profile card are hidden; otherwise the reverse.
        binding.expiredAccMessage.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.profileList.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.createProfileCard.setVisibility(show ? View.GONE : View.VISIBLE);
        binding.accountLogout.setVisibility(show ? View.VISIBLE : View.GONE);

        // In expired mode the logout button is the only focus target, so it takes focus.
        if (binding.accountLogout.getVisibility() == View.VISIBLE) {
            binding.accountLogout.requestFocus();
        }
    }
}
