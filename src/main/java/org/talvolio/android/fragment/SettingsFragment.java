/*
 * Runs the TV settings screen: it builds and checks the settings layout, wires click, key and
 * focus listeners, and shows the active profile. Auto-start and player choice are kept in fields
 * and written back through Utils whenever a card toggles them. The update flow goes from
 * showUpdateDialog to confirmUpdate, then downloadApk, then startApkInstall, with the UpdateIsShow
 * flag guarding against a second dialog. clearData is static and resets the caches and histories,
 * then messages the live, VOD and main handlers so they reload. Profile refreshes come from
 * setMenuVisibility and from RELOAD_ON_PROFILE_CHANGE messages on the static settingsHandler.
 */
package org.talvolio.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewbinding.ViewBindings;

import fileprovider.ProviderConfig;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.studio.horizonbeta.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.talvolio.android.BSCF;
import org.talvolio.android.BsConf;
import org.talvolio.android.Config;
import org.talvolio.android.KeyCodeClickListener;
import org.talvolio.android.SopHandler;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ProfileInfo;
import org.talvolio.android.beans.UpdateInfo;
import org.talvolio.android.dialog.NormalDialog;
import org.talvolio.android.dnschanger.DialogActionListener;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.backend.BSUpdate;
import org.talvolio.android.utils.CustomQueue;
import org.talvolio.android.utils.Utils;

import databinding.FragmentSettingsBinding;

/**
 * Settings page fragment; key navigation is handled in onKey and the cards' clicks go through the
 * static on*Click wrappers and listener objects.
 */
public class SettingsFragment extends BaseFragment
{
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Set by the one-argument constructor, or later from getActivity() in onCreateView or from
     * showUpdateDialog; it supplies resources, the external files directory and the context for
     * starting the installer.
     */
    private Activity       activity;
    private FragmentSettingsBinding binding;
    /**
     * In-memory copies of the stored preferences, loaded in onCreateView and flipped by
     * toggleAutoStart and switchPlayer before being saved.
     */
    private boolean        isAutoStart      = false;
    private boolean        useSystemPlayer  = true;
    /**
     * Static and reassigned by every constructor call, so messages posted here reach the handler
     * of the most recently constructed fragment.
     */
    public static  Handler settingsHandler  = new Handler();
    public static final int DISMISS_USER_INFO_DIALOG = 100;
    public static final int RELOAD_ON_PROFILE_CHANGE = 102;
    /**
     * True while the update dialog is up; showUpdateDialog returns early while it is set, and
     * dismiss, "later" and a finished download clear it.
     */
    public Boolean          UpdateIsShow     = false;
    /**
     * Holds the checker created by the last checkForUpdate call.
     */
    private BSUpdate        bsUpdate;

    /**
     * Opens the system installer for the downloaded APK: below API 24 it passes a file URI, and
     * from 24 on it rebuilds the content URI by hand from the provider's configured roots.
     */
    private void startApkInstall(File file) {
        Uri data = Uri.fromFile(file);
        // From API 24 on, the APK is handed over through a FileProvider content URI
        if (Build.VERSION.SDK_INT >= 24) {
            ProviderConfig providerConfig = ProviderConfig.getProviderConfig(this.activity, "com.studio.horizonbeta.provider");
            try {
                String canonicalPath = file.getCanonicalPath();
                Map.Entry<String, File> entry = null;
                // Keeps the root with the longest path that prefixes the canonical path, so a
                // nested root wins over its parent.
                for (Map.Entry<String, File> rootEntry : providerConfig.roots.entrySet()) {
                    String path = rootEntry.getValue().getPath();
                    if (canonicalPath.startsWith(path)) {
                        if (entry == null || path.length() > entry.getValue().getPath().length()) {
                            entry = rootEntry;
                        }
                    }
                }
                if (entry != null) {
                    String rootPath = entry.getValue().getPath();
                    String rootName = entry.getKey();
                    int length = rootPath.length();
                    // Skips the separator after the root; for root "/data/files" (length 11) and
                    // file "/data/files/app.apk", length becomes 12 and the relative path is
                    // "app.apk".
                    if (!rootPath.endsWith("/")) {
                        length++;
                    }
                    String relativePath = canonicalPath.substring(length);
                    StringBuilder sb = new StringBuilder();
                    sb.append(Uri.encode(rootName));
                    sb.append('/');
                    // Slashes stay literal so subfolders remain path segments; the root name
                    // itself is fully encoded. With a root named "downloads" the path is
                    // "downloads/app.apk".
                    sb.append(Uri.encode(relativePath, "/"));
                    data = new Uri.Builder().scheme("content").authority(providerConfig.authority).encodedPath(sb.toString()).build();
                } else {
                    // Neither exception is caught in this method, so it propagates to the caller,
                    // here the download success callback.
                    throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        // Asks the installer not to treat the package as coming from an unknown source.
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE,true);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // setFlags replaces all flags, so the read-permission grant must be added after it or the
        // installer could not open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.activity.startActivity(intent);
    }

    /**
     * Validates the inflated layout in sequence: missingId always holds the ID being checked, so
     * the final exception names the first view that is absent.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater,  ViewGroup viewGroup, Bundle bundle) {
        if(this.activity == null){ this.activity = getActivity(); }
        View view = layoutInflater.inflate(R.layout.fragment_settings, null, false);
        int missingId = R.id._anchor;
        if (ViewBindings.findChildViewById(view, R.id._anchor) != null) {
            missingId = R.id.auto_start_card;
            CardView autoStartCard = ViewBindings.findChildViewById(view, R.id.auto_start_card);
            if (autoStartCard != null) {
                missingId = R.id.auto_start_switch;
                SwitchCompat autoStartSwitch = ViewBindings.findChildViewById(view, R.id.auto_start_switch);
                if (autoStartSwitch != null) {
                    missingId = R.id.clear_data_card;
                    CardView clearDataCard = ViewBindings.findChildViewById(view, R.id.clear_data_card);
                    if (clearDataCard != null) {
                        missingId = R.id.current_profile_avatar;
                        ImageView currentProfileAvatar = ViewBindings.findChildViewById(view, R.id.current_profile_avatar);
                        if (currentProfileAvatar != null) {
                            missingId = R.id.current_profile_card;
                            if (ViewBindings.findChildViewById(view, R.id.current_profile_card) != null) {
                                missingId = R.id.current_profile_name;
                                TextView currentProfileName = ViewBindings.findChildViewById(view, R.id.current_profile_name);
                                if (currentProfileName != null) {
                                    missingId = R.id.current_profile_type;
                                    TextView currentProfileType = ViewBindings.findChildViewById(view, R.id.current_profile_type);
                                    if (currentProfileType != null) {
                                        missingId = R.id.player_switch_card;
                                        CardView playerSwitchCard = ViewBindings.findChildViewById(view, R.id.player_switch_card);
                                        if (playerSwitchCard != null) {
                                            missingId = R.id.player_text;
                                            TextView playerText = ViewBindings.findChildViewById(view, R.id.player_text);
                                            if (playerText != null) {
                                                // The root must be a ConstraintLayout; any other
                                                // root type throws ClassCastException here.
                                                ConstraintLayout constraintLayout = (ConstraintLayout) view;
                                                missingId = R.id.update_card;
                                                CardView updateCard = ViewBindings.findChildViewById(view, R.id.update_card);
                                                if (updateCard != null) {
                                                    missingId = R.id.update_text;
                                                    TextView updateText = ViewBindings.findChildViewById(view, R.id.update_text);
                                                    if (updateText != null) {
                                                        missingId = R.id.x_settings_cut_off;
                                                        if (ViewBindings.findChildViewById(view, R.id.x_settings_cut_off) != null) {
                                                            missingId = R.id.x_title;
                                                            if (ViewBindings.findChildViewById(view, R.id.x_title) != null) {
                                                                // The binding is created only once every lookup has
                                                                // succeeded; _anchor, current_profile_card,
                                                                // x_settings_cut_off and x_title are checked for
                                                                // presence but not kept.
                                                                binding = new FragmentSettingsBinding(constraintLayout, autoStartCard, autoStartSwitch, clearDataCard, currentProfileAvatar, currentProfileName, currentProfileType, playerSwitchCard, playerText, updateCard, updateText);
                                                                isAutoStart = Utils.getBooleanValue(BsConf.SP_IS_AUTO_START, Config.defaultAutoStart);
                                                                // A stored value of 0 means the system player,
                                                                // matching the value switchPlayer writes.
                                                                useSystemPlayer = Utils.getIntegerValue(BsConf.SP_PLAYER, Config.DEFAULT_PLAYER) == 0;
                                                                binding.autoStartSwitch.setChecked(isAutoStart);
                                                                binding.autoStartCard.setOnClickListener(new SettingsClickListener(this, 0));
                                                                if (useSystemPlayer) {
                                                                    binding.playerText.setText(getString(R.string.player_system));
                                                                } else {
                                                                    binding.playerText.setText(getString(R.string.player_exo));
                                                                }
                                                                binding.playerSwitchCard.setOnClickListener(new SettingsClickListener(this, 1));
                                                                binding.updateText.setText(binding.rootView.getContext().getString(R.string.current_version) + ": " + BSCF.appVersionName);
                                                                binding.updateCard.setOnClickListener(new SettingsClickListener(this, 2));
                                                                // Runs after the binding exists; showProfileDetails
                                                                // does nothing while binding is null.
                                                                showProfileDetails();
                                                                binding.clearDataCard.setOnClickListener(new KeyCodeClickListener(2));
                                                                // Route key events of all settings cards and the root layout to onKey.
                                                                binding.autoStartCard.setOnKeyListener(this);      // Auto-start card
                                                                binding.clearDataCard.setOnKeyListener(this);      // Clear data
                                                                binding.playerSwitchCard.setOnKeyListener(this);      // Player switch
                                                                binding.updateCard.setOnKeyListener(this);      // Update card
                                                                binding.rootView.setOnKeyListener(this);      // Root layout
                                                                // Entering the page from the menu focuses its default view.
                                                                binding.rootView.setOnFocusChangeListener((v, hasFocus) -> { if (hasFocus) focusDefaultView(); });
                                                                return binding.rootView;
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
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Handles directional keypad and Back key events on the Settings screen.
     * Back, and Left or Up on the edge elements, send message 113 to the main handler;
     * other edge movements are consumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the first key-down; repeats and key-ups go straight to the superclass.
        boolean down = (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN);
        if (down){
            int viewId = v.getId();

            // Back is handled regardless of focus
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_FOCUS_SETTINGS_BUTTON);
                return true;
            }

            // On the root layout, Up and Left hand focus back to the menu, while Down and Right
            // are consumed so focus cannot leave the page.
            if (viewId == binding.rootView.getId()) { // Root layout
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_FOCUS_SETTINGS_BUTTON);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                }
            } else if (viewId == binding.autoStartCard.getId()) {
                // Auto-start card
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return true; // handled
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_FOCUS_SETTINGS_BUTTON);
                    return true;
                }
            } else if (viewId == binding.playerSwitchCard.getId()) {
                // Player switch card
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return true; // handled
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left is routed explicitly: from the player card to the auto-start card, and
                    // from the update card to the clear-data card.
                    binding.autoStartCard.requestFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true; // handled
                }
            } else if (viewId == binding.clearDataCard.getId()) {
                // Clear data
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true; // handled
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_FOCUS_SETTINGS_BUTTON);
                    return true;
                }
            } else if (viewId == binding.updateCard.getId()) {
                // Update card
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true; // handled
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        binding.clearDataCard.requestFocus();
                        return true;
                }
            }
        }
        // Keys not consumed above, and everything that is not an initial key-down, are passed on
        // unchanged.
        return super.onKey(v, keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    public SettingsFragment() {
        // Only RELOAD_ON_PROFILE_CHANGE is acted on; any other message code is ignored.
        settingsHandler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                if (message.what == RELOAD_ON_PROFILE_CHANGE) {
                    showProfileDetails();
                }
            }
        };
    }

    /**
     * Stores the activity up front so resource and install calls work before onCreateView runs.
     */
    public SettingsFragment(Activity activity) {
        this();
        this.activity = activity;
    }

    /**
     * Downloads the APK without caching into the app's external files directory, named after the
     * URL text following the last '/'; "a/b/app.apk" gives "app.apk", and a URL with no '/' keeps
     * the whole string.
     */
    private void downloadApk(final String url, final NormalDialog.Builder builder, final DialogInterface dialogInterface) {

        new GetRequest(url)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new FileCallback(activity.getExternalFilesDir(null).getAbsolutePath(),
                        url.substring(url.lastIndexOf("/") + 1)) {

                    @Override
                    public void downloadProgress(Progress progress) {
                        // Swaps the dialog icon for a progress bar once bytes arrive and keeps
                        // focus on the icon so the disabled buttons are not selected.
                        builder.dialogIcon.setVisibility(View.GONE);
                        builder.dialogProgress.setVisibility(View.VISIBLE);
                        builder.dialogProgress.setMax(100);
                        // fraction runs from 0 to 1, so 0.42 shows as 42 on the 0 to 100 bar.
                        builder.dialogProgress.setProgress((int) (progress.fraction * 100));
                        builder.dialogIcon.requestFocus();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        TalvoLio.sendShowToastEvent("Download error, retry later!", Toast.LENGTH_SHORT);
                        // The "later" button is re-enabled only when this version is above
                        // incompatibleVersion, the only case in which showUpdateDialog creates
                        // that button.
                        if (BSCF.appVersionCode > BSUpdate.updateInfo.incompatibleVersion) {
                            builder.positiveButton.setTextColor(activity.getResources().getColor(R.color.dialog_btn_text));
                            builder.positiveButton.setFocusable(true);
                            builder.positiveButton.setClickable(true);
                            builder.positiveButton.setFocusableInTouchMode(true);
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // Rebuilds the same directory and file name that the FileCallback was
                        // given.
                        File apkFile = new File(activity.getExternalFilesDir(null), url.substring(url.lastIndexOf("/") + 1));
                        dialogInterface.dismiss();
                        UpdateIsShow = false;
                        startApkInstall(apkFile);
                    }
                });
    }

    /**
     * Static entry points that let listener objects reach the private click handlers on a fragment
     * instance.
     */
    public static void onClearDataClick(View view) {
        clearData(view);
    }

    /**
     * Used for the "later" button; it closes the dialog and clears UpdateIsShow.
     */
    public static void onUpdateLaterClick(SettingsFragment fragment, DialogInterface dialogInterface, int i) {
        fragment.dismissUpdateDialog(dialogInterface, i);
    }

    public static void onCheckUpdateClick(SettingsFragment fragment, View view) {
        fragment.checkForUpdate(view);
    }

    public static void onPlayerSwitchClick(SettingsFragment fragment, View view) {
        fragment.switchPlayer(view);
    }

    public static void onAutoStartClick(SettingsFragment fragment, View view) {
        fragment.toggleAutoStart(view);
    }

    // Click handlers for the settings cards
    private void toggleAutoStart(View view) {
        // Focuses the clicked card first so touch clicks leave D-pad focus where the user tapped.
        view.requestFocus();
        isAutoStart = !isAutoStart;
        binding.autoStartSwitch.setChecked(isAutoStart);
        Utils.setBooleanValue(BsConf.SP_IS_AUTO_START, isAutoStart);
    }
    
    /**
     * Flips the player choice, saves it, updates the label and tells TalvoLio to switch players.
     */
    private void switchPlayer(View view) {
        view.requestFocus();
        useSystemPlayer = !useSystemPlayer;  // Toggle state
        int playerCode = useSystemPlayer ? 1 : 0;  // Flipped on saving: 0=system, 1=exo
        
        // XOR with 1 inverts playerCode: choosing the system player gives playerCode 1 and stores
        // 0, which onCreateView reads back as the system player.
        Utils.setIntegerValue(BsConf.SP_PLAYER, playerCode ^ 1);
        
        // Update display text
        binding.playerText.setText(useSystemPlayer ? R.string.player_system : R.string.player_exo);
        TalvoLio.switchPlayer();
    }
    
    /**
     * Sets TalvoLio.isUpdating before starting the refresh, then delegates the check to a new
     * BSUpdate.
     */
    private void checkForUpdate(View view) {
        view.requestFocus();
        TalvoLio.isUpdating = true;
        bsUpdate = new BSUpdate();
        bsUpdate.refreshUpdateInfo();
    }
    
    /**
     * Static so click listeners can call it without a fragment; it clears the network cache and
     * both histories, then makes the other screens reload.
     */
    private static void clearData(final View view) {
        view.requestFocus();
        // Clear cache by removing all cached data
        CacheManager.getInstance().clear();
        
        // The histories are replaced with new empty queues, created with arguments 100 and 1000.
        BSHistory.liveHistory = new CustomQueue<>(100);
        BSHistory.vodHistory = new CustomQueue<>(1000);
        
        // The empty histories are saved under their keys with the lifetime argument 10 * 365 * 24
        // * 60 * 60 = 315,360,000.
        TalvoLio.cacheManager.saveObject("liveHistory", BSHistory.liveHistory, 10 * 365 * 24 * 60 * 60);
        TalvoLio.cacheManager.saveObject("vodHistory", BSHistory.vodHistory, 10 * 365 * 24 * 60 * 60);
        TalvoLio.cacheManager.clearCache();
        // Regroups channels before the live and VOD handlers receive message 1, so their reload
        // sees the regrouped channels.
        BSChannel.channelGrouping();
        
        Message message = new Message();
        message.what = 1;
        LiveFragment.handler.sendMessage(message);
        // The main handler reloads the VOD groups in addition to the direct messages sent to each
        // fragment.
        TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_RELOAD_VOD_GROUPS);
        Message message1 = new Message();
        message1.what = 1;
        VodFragment.handler.sendMessage(message1);
        TalvoLio.prepareToast(R.string.done);
    }
    
    private void dismissUpdateDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        UpdateIsShow = false;
    }
    
    /**
     * Starts the download, then locks the dialog buttons so a second download or an early close
     * cannot begin while it runs.
     */
    private void confirmUpdate(final NormalDialog.Builder builder, final DialogInterface dialogInterface, final int i) {
        downloadApk(BSUpdate.updateInfo.release.url, builder, dialogInterface);
        // The negative button is "update now"; it stays disabled, and only a failed download
        // re-enables the "later" button.
        builder.negativeButton.setClickable(false);
        builder.negativeButton.setFocusable(false);
        builder.negativeButton.setFocusableInTouchMode(false);
        // Same condition that created the "later" button, so this only touches a button that
        // exists.
        if (BSCF.appVersionCode > BSUpdate.updateInfo.incompatibleVersion) {
            builder.positiveButton.setTextColor(activity.getResources().getColor(R.color.dialog_btn_text));
            builder.positiveButton.setFocusable(false);
            builder.positiveButton.setClickable(false);
            builder.positiveButton.setFocusableInTouchMode(false);
        }
    }

    /**
     * Shows the active profile's avatar, name and type; with no active profile it falls back to an
     * empty name, "-.-" and the default avatar, and it does nothing while binding is null.
     */
    private void showProfileDetails(){
        ProfileInfo.Profile profile = BSProfile.getInstance().getActiveProfile();
        if(profile == null || binding == null){
            // No active profile: show the defaults.
            if(profile == null && binding != null){
                binding.currentProfileName.setText("");
                binding.currentProfileType.setText("-.-");
                Drawable d = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_default_avatar, null);
                binding.currentProfileAvatar.setImageDrawable(d);
            }
        }else{
            Drawable profileImage = BSProfile.getInstance().getAvatarDrawableOrDefault(profile.image, activity);
            binding.currentProfileAvatar.setImageDrawable(profileImage);
            binding.currentProfileName.setText(profile.username);
            // The type label depends only on the children flag.
            binding.currentProfileType.setText(profile.children ? R.string.child_profile:R.string.personal_profile);
        }
    }

    /**
     * requestFocusFromTouch also leaves touch mode, so the auto-start card is focused even after
     * touch input; nothing happens before the view is built.
     */
    @Override
    public void focusDefaultView() {
        if(binding != null){
            binding.autoStartCard.requestFocus();
            binding.autoStartCard.requestFocusFromTouch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility( boolean menuVisible) {
        // Refreshes the profile each time the page becomes visible, since the profile can change
        // while it is hidden.
        if(menuVisible){
            showProfileDetails();
        }
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Builds and shows the update dialog from BSUpdate.updateInfo, keeping the given activity only
     * when none is stored yet.
     */
    public void showUpdateDialog(Activity activity){
        if(this.activity == null){ this.activity = activity; }
        if(this.UpdateIsShow){
            return;
        }
        UpdateInfo.ReleaseBean rb = BSUpdate.updateInfo.release;
        // The message is the localized "latest version" label, the version name, a newline and the
        // change log.
        String message = activity.getResources().getString(R.string.latest_version) +": " + rb.versionName + "\n" + rb.changeLog;
        final NormalDialog.Builder builder = new NormalDialog.Builder(activity)
                .setTitle(R.string.update_info)
                .setMessage(message);
        // When this version is at or below incompatibleVersion the update is mandatory, so no
        // "later" button is added.
        if (BSCF.appVersionCode > BSUpdate.updateInfo.incompatibleVersion) {
            builder.positiveText = activity.getResources().getString(R.string.update_later);
            builder.positiveListener = new DialogActionListener(this, 2);
        }
        builder.negativeText = activity.getResources().getString(R.string.update_now);
        // The negative slot is "update now" and starts the download through confirmUpdate.
        builder.negativeListener = (dialog, which) -> confirmUpdate(builder, dialog, which);
        NormalDialog normalDialog = builder.build();
        // Closing the dialog by any route clears the flag, allowing the dialog to be shown again.
        normalDialog.setOnDismissListener(dialog -> UpdateIsShow = false);
        normalDialog.show();
        // Focuses "update now" by default; this runs after show() so the button exists.
        builder.negativeButton.requestFocus();
        this.UpdateIsShow = true;
    }
}
