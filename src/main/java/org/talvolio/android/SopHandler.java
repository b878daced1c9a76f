/*
 * Dispatches Message codes to actions on the TalvoLio activity and its fragments, so that work
 * started elsewhere reaches the UI on the looper given to the constructor. Some codes have public
 * constants for senders to use, and most are matched here as plain numbers. Several cases queue
 * further messages on TalvoLio.handler or on fragment handlers, forming chains: guide loading (20)
 * posts EVENT_VOD_CHANNEL_GET two seconds later, and that case either loads VoD groups or calls
 * onChannelDataLoaded at once. The static TalvoLio.isDataLoaded flag is shared across cases: login
 * and the case-75 reset clear it, while focusing the profile list or opening the login page set
 * it, and it decides whether stopping the player brings the menu back.
 */
package org.talvolio.android;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import org.talvolio.android.beans.AuthInfo;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.dialog.VodDialog;
import org.talvolio.android.fragment.BSUserFragment;
import org.talvolio.android.fragment.DashboardFragment;
import org.talvolio.android.fragment.SettingsFragment;
import org.talvolio.android.fragment.VodFragment;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.backend.BSUser;
import org.talvolio.android.backend.BSVodChannel;
import org.talvolio.android.utils.Utils;

import playback.PlaybackEngine;

/**
 * Routes UI and playback events by message code onto the TalvoLio activity; every case runs on the
 * looper passed in, so views may be touched directly.
 */
public class SopHandler extends Handler {
    /**
     * Codes with names are the ones given public constants for other classes to send; every other
     * code below appears only as a number literal in its case label.
     */
    public static final int DISMISS_USER_INFO_DIALOG = 406;
    public static final int EVENT_CHECK_NETWORK_DONE = 8;
    public static final int EVENT_DASHBOARD_FOCUS = 407;
    public static final int EVENT_FOCUS_DASH_BUTTON = 114;
    public static final int EVENT_FOCUS_HISTORY_BUTTON = 112;
    public static final int EVENT_FOCUS_PROFILE_LIST = 110;
    public static final int EVENT_FOCUS_SETTINGS_BUTTON = 113;
    public static final int EVENT_FOCUS_VOD_BUTTON = 105;
    public static final int EVENT_FOCUS_btn_add_profile = 115;
    public static final int EVENT_GOTO_DASHBOARD = 401;
    public static final int EVENT_GOTO_UI_LOGIN = 10;
    public static final int EVENT_LOGIN_DONE = 15;
    public static final int EVENT_RELOAD_VOD_GROUPS = 405;
    public static final int EVENT_SHOW_MENU = 101;
    public static final int EVENT_STOP_PLAYER = 83;
    public static final int EVENT_VOD_CHANNEL_DONE = 22;
    public static final int EVENT_VOD_CHANNEL_GET = 19;
    public static final int GOTO_PROFILE_SELECTION = 403;
    public static final int PROFILE_UPDATED = 402;
    public static final int TOGGLE_PIP_PLAYER = 400;

    /**
     * The looper passed here decides which thread runs handleMessage, so it must be the main
     * looper for the view calls below to be allowed.
     */
    public SopHandler(TalvoLio talvoLio, Looper lp) {
        super(lp);
        _talvoLio = talvoLio;
    }

    /**
     * Every case reads or writes views and fields through this activity reference; it is set once
     * and never replaced.
     */
    private final TalvoLio _talvoLio;

    @Override
    public void handleMessage(Message msg) {

        Bundle data;

        switch(msg.what) {
            case 94: {
                TalvoLio.fadeoutInfo(_talvoLio);
                break;
            }

            case 71: {
                // buffer is treated as a percentage: a buffer of 45 puts the seekbar at 45 and the
                // time label reads "45/100", while the download rate is formatted as bandwidth
                // text.
                _talvoLio.playerSeekbar.setProgress(_talvoLio.buffer);
                _talvoLio.playerDurationTime.setText(_talvoLio.buffer + "/100");
                _talvoLio.updateDlRate(Utils.formatBandwidth(_talvoLio.downloadRate));
                break;
            }

            case 30: {
                TalvoLio.logMemoryStats();
                _talvoLio.rootFrameLayout.setVisibility(View.VISIBLE);
                _talvoLio.liveFragment.refreshLive();
                // The bundle path is stored on the activity before playback starts, so videoPath
                // holds the last requested path.
                if(!TalvoLio.isDataLoaded) {
                    // A zero delay still queues the focus step behind the current message instead
                    // of running it inline, so the frame is visible before focus moves.
                    TalvoLio.handler.sendEmptyMessageDelayed(EVENT_FOCUS_PROFILE_LIST, 0);
                }
                break;
            }

            case 11:
            case 13: {
                TalvoLio.getSessionLogin(_talvoLio);
                break;
            }

            // Nothing runs after the switch, so the return statements in some cases end handling
            // just as break does.
            case 60: {
                _talvoLio.updateInfoHandler();
                break;
            }

            case 20: {
                TalvoLio.epgLoaded = false;
                _talvoLio.loadAllEPGs();
                // Clearing epgLoaded before loadAllEPGs lets case 32 later reload with the flag
                // set; the VoD step follows two seconds after the guide request, whether or not
                // the guide has arrived.
                TalvoLio.handler.sendEmptyMessageDelayed(EVENT_VOD_CHANNEL_GET, 2000);
                TalvoLio.logMemoryStats();
                break;
            }

            case 32:
                TalvoLio.epgLoaded = true;
                _talvoLio.loadAllEPGs();
                break;

            case 100: {
                _talvoLio.toggleMenuVisibility(false);
                _talvoLio.toggleUserDialog(false);
                break;
            }

            case 270: {
                _talvoLio.hideSubtitle();
                break;
            }
            case 271: {
                _talvoLio.switchSubtitle(msg.getData());
                break;
            }
            case EVENT_SHOW_MENU: {
                _talvoLio.toggleMenuVisibility(true);
                break;
            }

            case 250: {
                // A toast is shown only when a bundle is present and its text is not empty; arg2
                // is passed through as the second argument.
                if(msg.getData() != null && !"".equals(msg.getData().getString("text"))) {
                    _talvoLio.showToastMessage(msg.getData().getString("text"), msg.arg2);
                }
                break;
            }

            case 290: {
                 _talvoLio.toggleWatermark(false);
                break;
            }
            case 291: {
                _talvoLio.toggleWatermark(true);
                break;
            }

            case 99: {
                _talvoLio.showError(msg.arg1);
                break;
            }

            case 75: {
                // Stops playback, shows the menu and clears isDataLoaded before the network is
                // checked again, so a later stop event will not reopen the menu until data loads.
                _talvoLio.stopPlayVideo();
                _talvoLio.toggleMenuVisibility(true);
                TalvoLio.isDataLoaded = false;

                _talvoLio.checkNetworkConnection();

                return;
            }

            case 81: {
                data = msg.getData();
                _talvoLio.videoPath = data.getString("videoPath");
                _talvoLio.startPlayback(_talvoLio.videoPath);
                break;
            }

            case 84: {
                // The timestamp is set four seconds past now: 4000000000 ns is 4 s on the
                // System.nanoTime clock.
                _talvoLio.systemStartTimeVod = System.nanoTime() + 4000000000L;
                _talvoLio.resumePlayer();
                break;
            }

            case EVENT_STOP_PLAYER: {
                _talvoLio.stopPlayVideo();
                // When data has not loaded yet, the menu stays hidden after the stop.
                if(!TalvoLio.isDataLoaded) {
                    return;
                }
                _talvoLio.toggleMenuVisibility(true);
                break;
            }

            case 80: {

                data = msg.getData();
                _talvoLio.playVideo(data);
                break;
            }

            case 93: {
                // seek relative to the current position by arg1 seconds, never before the start
                if (TalvoLio.SP_PLAYER == 0) {
                    // arg1 is in seconds and converted to milliseconds: at 4000 ms with arg1 of
                    // -10 the target is -6000, which clamps to 0. The system player uses int math
                    // and the other player uses long math, keeping its current item index.
                    int position = TalvoLio.SYS_PLAYER.getCurrentPosition() + msg.arg1 * 1000;
                    TalvoLio.SYS_PLAYER.seekTo(position < 0 ? 0 : position);
                } else {
                    long position = TalvoLio.EXO_PLAYER.getCurrentPosition() + msg.arg1 * 1000L;
                    PlaybackEngine player = TalvoLio.EXO_PLAYER;
                    player.seekTo(player.getCurrentItemIndex(), position >= 0L ? position : 0L);
                }
                // Clears the pending seek amount once the seek has been issued.
                _talvoLio.seekPending = 0;
                break;
            }

            case 201: {
                _talvoLio.checkPlayer();
                break;
            }

            case 202: {
                // The channel is looked up by the activity's sid; sid is reset to 0 whether or not
                // a channel matched, and only when the map exists.
                if (BSChannel.channelListBySID != null) {
                    ChannelBean cb = BSChannel.channelListBySID.get(_talvoLio.sid);
                    if (cb != null) {
                        _talvoLio.liveFragment.playLive(cb);
                    }
                    _talvoLio.sid = 0;
                }
                break;
            }

            case TOGGLE_PIP_PLAYER: {
                // isInPictureInPictureMode only exists from API 24, so older devices skip this
                // case; on newer ones the player toggles only while in picture-in-picture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if(_talvoLio.isInPictureInPictureMode()) {
                        _talvoLio.togglePlayer();
                    }
                }
                break;
            }

            case EVENT_FOCUS_PROFILE_LIST: {
                TalvoLio.isDataLoaded = true;
                _talvoLio.loadingTextView.setVisibility(View.GONE);
                // Marks data as loaded and hides the loading text, then sends focus either to the
                // user fragment on the login page or to the dashboard handler as code 26.
                if(TalvoLio.mainVp.getCurrentItem() == BsConf.MAIN_FRAGMENT_LOGIN) {
                    TalvoLio.bsUserFragment.focusDefaultView();
                } else {
                    DashboardFragment.dashboardHandler.sendEmptyMessage(26);
                }
                break;
            }

            case EVENT_FOCUS_btn_add_profile: {
                _talvoLio.focusBtnAddProfile();
                break;
            }

            case EVENT_FOCUS_VOD_BUTTON: {
                // Each focus case moves focus to one menu radio button and checks it, so the
                // checked tab follows focus.
                _talvoLio.rbVod.requestFocus();
                _talvoLio.rbVod.setChecked(true);
                break;
            }

            case EVENT_FOCUS_SETTINGS_BUTTON: {
                _talvoLio.rbSettings.requestFocus();
                _talvoLio.rbSettings.setChecked(true);
                break;
            }

            case EVENT_FOCUS_HISTORY_BUTTON: {
                _talvoLio.rbHistory.requestFocus();
                _talvoLio.rbHistory.setChecked(true);
                break;
            }

            case EVENT_FOCUS_DASH_BUTTON: {
                _talvoLio.rbDashboard.requestFocus();
                _talvoLio.rbDashboard.setChecked(true);
                break;
            }

            case 111: {
                _talvoLio.rbLive.requestFocus();
                _talvoLio.rbLive.setChecked(true);
                break;
            }
            case 106: {
                _talvoLio.rbApps.requestFocus();
                _talvoLio.rbApps.setChecked(true);
                break;
            }
            case 107: {
                _talvoLio.vodFragment.focusSearchETfromEvent();
                break;
            }
            case 108: {
                _talvoLio.vodFragment.focusSearchButton();
                break;
            }
            case EVENT_VOD_CHANNEL_GET: {
                AuthInfo authInfo = BSUser.authInfo;
                // VoD loading needs the config switch and a service that enables VoD; a missing
                // authInfo or service counts as disabled.
                if(Config.enableVodFragment
                        && authInfo != null
                        && authInfo.service != null
                        && authInfo.service.enabledVoD) {
                    // The VoD channel object is created once and reused on later requests.
                    if(null == _talvoLio.bsVodChannel) {
                        _talvoLio.bsVodChannel = new BSVodChannel();
                    }
                    _talvoLio.bsVodChannel.getVodGroups();
                } else {
                    // With VoD skipped, onChannelDataLoaded runs here, whether or not the guide
                    // is in yet; with VoD it runs on EVENT_VOD_CHANNEL_DONE.
                    _talvoLio.onChannelDataLoaded();
                }
                return;
            }
            case EVENT_VOD_CHANNEL_DONE: {
                // Group data is loaded and the VoD menu set to groups before onChannelDataLoaded
                // is told that channel data is ready.
                TalvoLio.logMemoryStats();
                _talvoLio.vodFragment.loadGroupData();
                VodFragment.menuType = BsConf.MenuType.GROUPS; // switch to Group menu type
                _talvoLio.onChannelDataLoaded();
                break;
            }
            case EVENT_CHECK_NETWORK_DONE: {
                // Once the network check finishes, the session login runs and then the session
                // starts.
                TalvoLio.getSessionLogin(_talvoLio);
                _talvoLio.startSession();
                TalvoLio.logMemoryStats();
                break;
            }
            case 212: {
                if(null != BSChannel.channelListByID) {
                    // Unlike case 202, the channel is found by the string key channelID from the
                    // bundle; when nothing matches, nothing plays.
                    if (null != msg.getData() && !"".equals(msg.getData().getString("channelID"))) {
                        ChannelBean cb = BSChannel.channelListByID.get(msg.getData().getString("channelID"));
                        if (null != cb) {
                            _talvoLio.liveFragment.playLive(cb);
                        }
                    }
                }
                break;
            }
            case EVENT_GOTO_DASHBOARD: {
                _talvoLio.mainRb.setVisibility(View.VISIBLE);
                TalvoLio.mainVp.setCurrentItem(BsConf.MAIN_FRAGMENT_DASHBOARD);
                break;
            }
            case EVENT_DASHBOARD_FOCUS: {
                // Skipped when the dashboard fragment is not created yet; otherwise the dashboard
                // is shown and the live menu hidden.
                if(null != _talvoLio.dashboardFragment) {
                        _talvoLio.rbDashboard.setChecked(true);
                        _talvoLio.dashboardFragment.setDashboardVisibility(View.VISIBLE);
                        _talvoLio.liveFragment.setLiveMenuVisibility(View.GONE);
                        // With key navigation the scroll view takes focus directly; in touch mode
                        // the default view is focused first and focus is then taken from touch.
                        if(!DashboardFragment.linesScrollView.isInTouchMode()) {
                            DashboardFragment.linesScrollView.requestFocus();
                        } else {
                            _talvoLio.dashboardFragment.focusDefaultView();
                            DashboardFragment.linesScrollView.requestFocusFromTouch();
                        }
                        // Any open VoD dialogs are closed once the dashboard is in front.
                        VodDialog.destroyAll();
                }
                break;
            }
            case EVENT_GOTO_UI_LOGIN: {
                // The flag is set here so that a later stop of the player may show the menu again.
                TalvoLio.isDataLoaded = true;
                _talvoLio.rootFrameLayout.setVisibility(View.VISIBLE);
                // the expired page: logout is the only choice
                _talvoLio.mainRb.setVisibility(View.GONE);
                TalvoLio.mainVp.setCurrentItem(BsConf.MAIN_FRAGMENT_LOGIN);
                BSUserFragment bsUserFragment = TalvoLio.bsUserFragment;
                if(null != bsUserFragment) {
                    // The null check lets this run before the user fragment exists.
                    bsUserFragment.setUserPage(1);
                }
                break;

            }
            case EVENT_RELOAD_VOD_GROUPS: {
                // Reloading does nothing until EVENT_VOD_CHANNEL_GET has created the VoD channel
                // object.
                if(null != _talvoLio.bsVodChannel) {
                    _talvoLio.bsVodChannel.getVodGroups();
                }
                break;
            }
            case 50:
            case 651: {
                _talvoLio.getUpdateInfo();
                break;
            }
            case DISMISS_USER_INFO_DIALOG: {
                _talvoLio.toggleUserDialog(false);
                break;
            }
            case 7: {
                _talvoLio.checkNetworkConnection();
                return;
            }
            case 9: {
                // The user backend object is created on first use and then registers the device.
                if(null == _talvoLio.bsUser) {
                    _talvoLio.bsUser = new BSUser(_talvoLio);
                }
                _talvoLio.bsUser.registerDevice();
                return;
            }
            case PROFILE_UPDATED: {
                _talvoLio.toggleMenuVisibility(true);
                _talvoLio.mainRb.setVisibility(View.VISIBLE);
                // Setting the default fragment to the dashboard means a later EVENT_LOGIN_DONE,
                // which opens Config.defaultFragment, also lands on the dashboard.
                Config.defaultFragment = BsConf.MAIN_FRAGMENT_DASHBOARD;
                TalvoLio.mainVp.setCurrentItem(BsConf.MAIN_FRAGMENT_DASHBOARD);
                _talvoLio.focusDefaultMenu();
                // The settings fragment reloads for the new profile one second later, on its own
                // handler.
                SettingsFragment.settingsHandler.sendEmptyMessageDelayed(SettingsFragment.RELOAD_ON_PROFILE_CHANGE, 1000);

                _talvoLio.refreshUserInfoBindings();
                break;
            }
            case GOTO_PROFILE_SELECTION: {
                goToProfileSelection();
                break;
            }
            case 9999: {
                _talvoLio.preDestroy();
                break;
            }
            case EVENT_LOGIN_DONE: {
                // isDataLoaded is cleared while the TV core and, with VoD enabled, the extra
                // service start, and the pager opens on the configured default fragment.
                TalvoLio.isDataLoaded = false;
                _talvoLio.startTvCore();
                if(Config.enableVodFragment) {
                    _talvoLio.startTVCarService();
                }

                _talvoLio.rootFrameLayout.setVisibility(View.VISIBLE);
                _talvoLio.mainRb.setVisibility(View.VISIBLE);
                TalvoLio.mainVp.setCurrentItem(Config.defaultFragment);

                // update profile id/name/pin fields
                _talvoLio.refreshUserInfoBindings();

                // hide and show menu elements according to service data
                AuthInfo currAuth = BSUser.authInfo;
                if(null != currAuth && null != currAuth.service) {
                    // With no active profile, profile selection opens, but the menu and watermark
                    // setup below still runs.
                    if(BSProfile.getInstance().getActiveProfile() == null) {
                        goToProfileSelection();
                    }
                    AuthInfo.ServiceBean sb = currAuth.service;
                    if(!sb.enabledLive) {
                        _talvoLio.rbLive.setVisibility(View.GONE);
                    }
                    if(!BSUser.authInfo.service.enabledVoD) {
                        _talvoLio.rbVod.setVisibility(View.GONE);
                    }
                    // The history button is hidden when the history fragment is disabled in config.
                    if(!Config.enableHistoryFragment) {
                        _talvoLio.rbHistory.setVisibility(View.GONE);
                    }

                    // The watermark is set only for non-empty text; its size is applied only above
                    // 5, so 12 sets size 12 while 5 keeps the view's size. It is then toggled with
                    // false, as case 290 does.
                    String wm = BSUser.authInfo.service.wm;
                    if(null != wm && !wm.equals("")) {
                        int wmsize = BSUser.authInfo.service.wmsize;
                        if(wmsize > 5) {
                            _talvoLio.watermark.setTextSize(wmsize);
                        }
                        _talvoLio.watermark.setText(BSUser.authInfo.service.wm);
                        _talvoLio.toggleWatermark(false);
                    }
                }
                // The loading text stays visible until EVENT_FOCUS_PROFILE_LIST hides it.
                _talvoLio.loadingTextView.setVisibility(View.VISIBLE);

                TalvoLio.refreshSession(_talvoLio);
                break;
            }
            case 18: {
                TalvoLio.refreshSession(_talvoLio);
                break;
            }
            case 96: {
                _talvoLio.hideProcessBar();
                break;
            }
            case 1000: {
                _talvoLio.runPendingTask();
                break;
            }
            case 21: {
                // The fixed text and 0 fill the same two arguments as the message text and arg2 in
                // case 250.
                _talvoLio.showToastMessage("Get channel list error!", 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shared by GOTO_PROFILE_SELECTION and by login when no profile is active; it opens the login
     * fragment on user page 1 and, unlike EVENT_GOTO_UI_LOGIN, does not first check that the user
     * fragment exists.
     */
    private void goToProfileSelection() {
        TalvoLio.mainVp.setCurrentItem(BsConf.MAIN_FRAGMENT_LOGIN);
        TalvoLio.bsUserFragment.setUserPage(1);

    }
}
