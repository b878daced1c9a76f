/*
 * Runs the main TV screen: a five-page pager (indexes 0 to 4: account, dashboard, live, VoD,
 * settings) under a radio-button menu, laid over a video surface. Playback goes to Android's
 * MediaPlayer when SP_PLAYER is 0 and to a PlaybackEngine otherwise; both players are created in
 * onCreate and stopped together. Player callbacks, key presses and network replies post numbered
 * messages to the static SopHandler on the main looper rather than acting directly. Static fields
 * keep the handler, players and latest instance so that static helpers can reach them, which means
 * onCreate must run before any of those helpers.
 */
package org.talvolio.android;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.studio.horizonbeta.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.backend.BSProfile;
import org.talvolio.android.backend.BSUpdate;
import org.talvolio.android.backend.BSUser;
import org.talvolio.android.backend.BSVodChannel;
import org.talvolio.android.beans.AuthInfo;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.beans.ProfileInfo;
import org.talvolio.android.beans.UpdateInfo;
import org.talvolio.android.dialog.NormalDialog;
import org.talvolio.android.fragment.BSUserFragment;
import org.talvolio.android.fragment.DashboardFragment;
import org.talvolio.android.fragment.LiveFragment;
import org.talvolio.android.fragment.SettingsFragment;
import org.talvolio.android.fragment.VodFragment;
import org.talvolio.android.utils.CacheManager;
import org.talvolio.android.utils.CustomQueue;
import org.talvolio.android.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import playback.PlaybackEngine;

/** The main screen: the menu and its pages over the video, joined by SopHandler's messages. */
public class TalvoLio extends FragmentActivity {
    private static final String TAG = "TalvoLio";
    /**
     * 5 × 60 × 1000 = 300000 ms between the session refreshes that startSession schedules.
     */
    private static final long SESSION_REFRESH_MS = 5 * 60 * 1000;
    /**
     * Set in onCreate on the main looper. The static helpers below post through it and throw a
     * NullPointerException if they are called earlier.
     */
    public static SopHandler handler;
    /**
     * While this is false, playVideo stores the request in pendingTask instead of playing it.
     */
    public static boolean isDataLoaded;
    /**
     * When true, loadAllEPGs skips the request and only refreshes the live page.
     */
    public static boolean epgLoaded;
    /**
     * getUpdateInfo reads this to decide whether to toast "latest installed" when there is no
     * newer release, and then clears it.
     */
    public static boolean isUpdating;
    public static ViewPager mainVp;
    public static BSUserFragment bsUserFragment;
    public static CacheManager cacheManager;
    /**
     * 0 selects SYS_PLAYER and any other value selects EXO_PLAYER. It is read from preferences in
     * onCreate and in switchPlayer.
     */
    public static int SP_PLAYER;
    /**
     * Both players exist at the same time. stopPlayer resets both, whichever one SP_PLAYER picks.
     */
    public static MediaPlayer SYS_PLAYER;
    public static PlaybackEngine EXO_PLAYER;
    /**
     * The most recently created instance. onDestroy releases the shared players only when the
     * destroyed activity is still current, so an older instance finishing after a newer one was
     * created leaves the newer one's players alone.
     */
    private static TalvoLio current;

    /**
     * Holds the menu and pages. Its visibility is what onBackPressed and toggleMenuVisibility
     * treat as "menu shown".
     */
    public FrameLayout rootFrameLayout;
    public RadioGroup mainRb;
    public RadioButton rbDashboard;
    public RadioButton rbLive;
    public RadioButton rbVod;
    public RadioButton rbHistory;
    public RadioButton rbSettings;
    public RadioButton rbApps;
    public TextView loadingTextView;
    public TextView watermark;
    public SeekBar playerSeekbar;
    public TextView playerDurationTime;
    private TextView rateText;
    private View infoOverlay;
    private TextView infoText;
    private TextView subtitleText;
    public TextView errorText;
    private ProgressBar progressBar;
    private TextView profileName;
    private NormalDialog userDialog;

    /**
     * Percent, 0 to 100, from the system player's buffering callback.
     */
    public int buffer;
    /**
     * Bytes per second, derived from the device-wide received-byte counter.
     */
    public long downloadRate;
    /**
     * Null means no video. play sets it, stopPlayVideo clears it, and stopPlayer leaves it alone.
     */
    public String videoPath;
    private String videoName;
    /** Paused by the user: the player check leaves it alone. */
    private boolean paused;
    /**
     * True only between onPrepared and the next reset or error. resumePlayer won't start the
     * MediaPlayer while this is false.
     */
    private boolean sysPlayerPrepared;
    /**
     * Previous counter sample, kept to compute downloadRate from the difference.
     */
    private long lastRxBytes;
    private long lastRxTime;
    /**
     * In System.nanoTime units; checkPlayer won't restart playback before this moment.
     */
    public long systemStartTimeVod;
    /**
     * Running sum of +10 and -10 steps from the fast-forward and rewind keys; it is not reset in
     * this class.
     */
    public int seekPending;
    /**
     * Channel digits typed on the remote, built up by onKeyDown.
     */
    public int sid;
    public BSVodChannel bsVodChannel;
    public BSUser bsUser;
    public LiveFragment liveFragment;
    public VodFragment vodFragment;
    public DashboardFragment dashboardFragment;
    public SettingsFragment settingsFragment;
    /**
     * Holds at most one deferred play request, run by runPendingTask.
     */
    public Runnable pendingTask;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // new pages and a reload each create: no saved fragments
        super.onCreate(null);
        setContentView(R.layout.activity_talvolio);
        // Set before the handler and players exist, so onDestroy and the static helpers see this
        // instance.
        current = this;
        handler = new SopHandler(this, Looper.getMainLooper());
        cacheManager = new CacheManager(this);
        // A null read keeps BSHistory's existing queues. The cast to CustomQueue is unchecked,
        // which is why the warning is suppressed.
        Object live = cacheManager.readObject("liveHistory");
        if (live != null) {
            BSHistory.liveHistory = (CustomQueue<ChannelBean>) live;
        }
        Object vod = cacheManager.readObject("vodHistory");
        if (vod != null) {
            BSHistory.vodHistory = (CustomQueue<ChannelBean>) vod;
        }

        rootFrameLayout = findViewById(R.id.root_frame_layout);
        mainRb = findViewById(R.id.main_rb);
        rbDashboard = findViewById(R.id.rb_dashboard);
        rbLive = findViewById(R.id.rb_live);
        rbVod = findViewById(R.id.rb_vod);
        rbHistory = findViewById(R.id.rb_history);
        rbSettings = findViewById(R.id.rb_settings);
        rbApps = findViewById(R.id.rb_apps);
        loadingTextView = findViewById(R.id.loading_text);
        watermark = findViewById(R.id.watermark);
        playerSeekbar = findViewById(R.id.player_seekbar);
        playerDurationTime = findViewById(R.id.player_duration_time);
        rateText = findViewById(R.id.rate_text);
        infoOverlay = findViewById(R.id.info_overlay);
        infoText = findViewById(R.id.info_text);
        subtitleText = findViewById(R.id.subtitle_text);
        errorText = findViewById(R.id.error_text);
        progressBar = findViewById(R.id.progress_bar);
        profileName = findViewById(R.id.menu_profile_name);
        profileName.setOnClickListener(v -> toggleUserDialog(true));

        // If the preference is missing, Config.DEFAULT_PLAYER is used.
        SP_PLAYER = Utils.getIntegerValue(BsConf.SP_PLAYER, Config.DEFAULT_PLAYER);
        SYS_PLAYER = new MediaPlayer();
        EXO_PLAYER = new PlaybackEngine();
        // Wires the MediaPlayer callbacks once per create, on the new SYS_PLAYER.
        setUpSystemPlayer();

        bsUserFragment = new BSUserFragment();
        dashboardFragment = new DashboardFragment();
        liveFragment = new LiveFragment();
        vodFragment = new VodFragment();
        settingsFragment = new SettingsFragment(this);
        // The array order sets the pager indexes: 0 account, 1 dashboard, 2 live, 3 VoD, 4
        // settings.
        final Fragment[] pages = {bsUserFragment, dashboardFragment, liveFragment, vodFragment, settingsFragment};
        mainVp = findViewById(R.id.main_vp);
        // A limit of 5 keeps every page alive, so moving between pages never recreates a fragment.
        mainVp.setOffscreenPageLimit(pages.length);
        mainVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same fragment instances created above rather than new ones.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // pages 1 to 4 and their menu buttons; history and apps have no page here
        final RadioButton[] menuButtons = {rbDashboard, rbLive, rbVod, rbSettings};
        mainRb.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < menuButtons.length; i++) {
                if (menuButtons[i].getId() == checkedId) {
                    // Button index i maps to page i + 1, for example rbLive at index 1 maps to
                    // page 2. Page 0 has no button.
                    mainVp.setCurrentItem(i + 1);
                }
            }
        });

        mainVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 has no button, so showing it leaves the menu's checked state unchanged.
                // Checking a button fires the listener above, which asks for the same page again.
                if (position > 0) {
                    menuButtons[position - 1].setChecked(true);
                }
            }
        });
        // The menu starts hidden. Message 7 is the same one checkNetworkConnection re-posts every
        // 5 s while offline.
        rootFrameLayout.setVisibility(View.INVISIBLE);
        loadingTextView.setVisibility(View.GONE);
        handler.sendEmptyMessage(7);
    }

    /**
     * Attaches the surface to SYS_PLAYER for as long as the surface exists, and turns each
     * MediaPlayer callback into handler messages or field updates.
     */
    private void setUpSystemPlayer() {
        ((SurfaceView) findViewById(R.id.video_surface)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                SYS_PLAYER.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the display when the surface goes away, so the player doesn't keep
                // drawing to a destroyed surface.
                SYS_PLAYER.setDisplay(null);
            }
        });
        SYS_PLAYER.setOnPreparedListener(mp -> {
            sysPlayerPrepared = true;
            // If the user paused while preparing, the player stays prepared but idle. Message 96
            // is posted either way.
            if (!paused) {
                mp.start();
            }
            handler.sendEmptyMessage(96);
        });
        SYS_PLAYER.setOnBufferingUpdateListener((mp, percent) -> {
            long rx = TrafficStats.getTotalRxBytes();
            long now = SystemClock.elapsedRealtime();
            // The first sample (lastRxTime 0), a zero interval and a counter that went down are
            // skipped. Example: 500000 new bytes over 2000 ms gives 500000 × 1000 / 2000 = 250000
            // bytes/s. The counter covers all traffic on the device, not only this stream.
            if (lastRxTime > 0 && now > lastRxTime && rx >= lastRxBytes) {
                downloadRate = (rx - lastRxBytes) * 1000 / (now - lastRxTime);
            }
            lastRxBytes = rx;
            lastRxTime = now;
            buffer = percent;
            handler.sendEmptyMessage(71);
        });
        SYS_PLAYER.setOnErrorListener((mp, what, extra) -> {
            sysPlayerPrepared = false;
            handler.sendEmptyMessageDelayed(201, 3000);
            // Marks the player unprepared and asks for a retry through message 201 after 3 s.
            // Returning true marks the error as handled, so MediaPlayer doesn't also call the
            // completion listener.
            return true;
        });
        // When a stream ends, the same retry message 201 is posted after 1 s.
        SYS_PLAYER.setOnCompletionListener(mp -> handler.sendEmptyMessageDelayed(201, 1000));
    }

    @Override
    protected void onDestroy() {
        // Only the current instance releases the shared players and clears the shared handler.
        if (current == this) {
            preDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digits build a number, for example pressing 1 then 2 gives 1 and then 12. Each digit
            // restarts the 1.5 s wait, so message 202 fires only after typing pauses.
            sid = sid * 10 + keyCode - KeyEvent.KEYCODE_0;
            handler.removeMessages(202);
            handler.sendEmptyMessageDelayed(202, 1500);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            // Example: fast-forward twice and rewind once, each within 0.5 s of the last, gives
            // one message 93 with arg1 = 10, because each press replaces the pending message.
            seekPending += keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? 10 : -10;
            handler.removeMessages(93);
            handler.sendMessageDelayed(handler.obtainMessage(93, seekPending, 0), 500);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Play/pause is routed to the handler's TOGGLE_PIP_PLAYER message and is not handled
            // here.
            handler.sendEmptyMessage(SopHandler.TOGGLE_PIP_PLAYER);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** BACK over a playing video brings the menu back, and with the menu shown stops the video. */
    @Override
    public void onBackPressed() {
        // With no video, the default back handling applies and finishes the activity.
        if (videoPath == null) {
            super.onBackPressed();
        } else {
            handler.sendEmptyMessage(rootFrameLayout.getVisibility() == View.VISIBLE ? SopHandler.EVENT_STOP_PLAYER : SopHandler.EVENT_SHOW_MENU);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Picture-in-picture is entered only while playing and on API 26 or later, where
        // PictureInPictureParams exists.
        if (isPlaying() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    /** The main pager: its pages change through the menu and the app's messages, not arrow keys. */
    public static class MenuPager extends ViewPager {
        public MenuPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean executeKeyEvent(KeyEvent event) {
            // Returning false means the pager never consumes a key, so keys fall through to normal
            // focus handling.
            return false;
        }
    }

    // ---- static members ----

    public static void fadeoutInfo(TalvoLio talvoLio) {
        talvoLio.infoOverlay.setVisibility(View.GONE);
    }

    public static void logMemoryStats() {
        Runtime rt = Runtime.getRuntime();
        // Used memory is total minus free of the current heap, divided by 1024 to give KB.
        Log.d(TAG, "memory used " + (rt.totalMemory() - rt.freeMemory()) / 1024 + " KB of " + rt.maxMemory() / 1024 + " KB");
    }

    public static void getSessionLogin(TalvoLio talvoLio) {
        // The argument is not used; only message 9 is posted.
        handler.sendEmptyMessage(9);
    }

    /** Asks the backend again and schedules the next refresh. */
    public static void refreshSession(TalvoLio talvoLio) {
        // Refreshes only when a user object exists, but reschedules in every case, so the cycle
        // keeps running.
        if (talvoLio.bsUser != null) {
            talvoLio.bsUser.refresh();
        }
        talvoLio.startSession();
    }

    public static void sendShowToastEvent(String text, int duration) {
        // Message 250 carries the text in the Bundle under "text" and the duration in arg2.
        Message msg = handler.obtainMessage(250);
        Bundle data = new Bundle();
        data.putString("text", text);
        msg.setData(data);
        msg.arg2 = duration;
        msg.sendToTarget();
    }

    public static void prepareToast(int resId) {
        // Resolves the string through current, so an instance must already have been created.
        sendShowToastEvent(current.getString(resId), Toast.LENGTH_SHORT);
    }

    /** Asks the main screen to play a channel or VoD item (message 80). */
    public static void requestPlay(ChannelBean item) {
        Bundle data = new Bundle();
        // The keys "url" and "name" are the ones play reads back.
        data.putString("url", item.url);
        data.putString("name", item.name);
        Message msg = handler.obtainMessage(80);
        msg.setData(data);
        msg.sendToTarget();
    }

    /** Reads SP_PLAYER again; a playing video goes on in the other player. */
    public static void switchPlayer() {
        int player = Utils.getIntegerValue(BsConf.SP_PLAYER, Config.DEFAULT_PLAYER);
        // If the preference is unchanged, nothing is stopped or restarted.
        if (player == SP_PLAYER) {
            return;
        }
        // This is computed before stopPlayer, because stopPlayer resets both players. videoPath
        // survives stopPlayer, so the same URL restarts on the newly chosen player with no
        // position carried over.
        boolean wasPlaying = current != null && current.videoPath != null && current.isPlaying();
        if (current != null) {
            current.stopPlayer();
        }
        SP_PLAYER = player;
        if (wasPlaying) {
            current.startPlayback(current.videoPath);
        }
    }

    public static void logOutApp() {
        // Clears the login and the active profile first, then stops the video, posts 9999 and
        // finishes the activity.
        BSUser.authInfo = null;
        BSProfile.getInstance().setActiveProfile(null);
        current.stopPlayVideo();
        handler.sendEmptyMessage(9999);
        current.finish();
    }

    // ---- instance members ----

    public void updateDlRate(String rate) {
        rateText.setText(rate);
    }

    public void updateInfoHandler() {
        // Prefers the name and falls back to the URL. Any pending 94 is removed, so repeated calls
        // keep a single 5 s timer that counts from the latest call.
        infoText.setText(videoName != null ? videoName : videoPath);
        infoOverlay.setVisibility(View.VISIBLE);
        handler.removeMessages(94);
        handler.sendEmptyMessageDelayed(94, 5000);
    }

    /** Asks the backend for the guide once; when it is in, the live page shows it. */
    public void loadAllEPGs() {
        // Once epgLoaded is true, no request is sent and the live page only refreshes.
        if (epgLoaded) {
            liveFragment.refreshLive();
            return;
        }
        new GetRequest(Config.serverUrl + "guide.json").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Expects an object keyed by channel id, where each value is an array of
                    // entries with long start and end values and a title.
                    JSONObject guide = new JSONObject(response.body());
                    // Local time shifted by the Utils.DELTA_TIME offset.
                    long now = System.currentTimeMillis() + Utils.DELTA_TIME;
                    for (Iterator<String> it = guide.keys(); it.hasNext(); ) {
                        String chid = it.next();
                        // An unknown id or a missing channel map gives a null cb and skips the
                        // inner loop. getJSONArray still runs first, though, so a value that isn't
                        // an array aborts the whole guide.
                        ChannelBean cb = BSChannel.channelListByID == null ? null : BSChannel.channelListByID.get(chid);
                        JSONArray programmes = guide.getJSONArray(chid);
                        for (int i = 0; cb != null && i < programmes.length(); i++) {
                            JSONObject p = programmes.getJSONObject(i);
                            // This is a half-open range: with start 1000 and end 2000, now 2000
                            // doesn't match. If several entries match, the last one wins. A
                            // channel with no match keeps its previous programme.
                            if (p.getLong("start") <= now && now < p.getLong("end")) {
                                cb.programme = p.getString("title");
                            }
                        }
                    }
                    // Message 32 is posted only after the whole guide has parsed. epgLoaded isn't
                    // set here.
                    handler.sendEmptyMessage(32);
                } catch (JSONException e) {
                    // An unreadable guide is only logged; no retry is scheduled.
                    Log.w(TAG, "guide unreadable", e);
                }
            }
        });
    }

    public void toggleMenuVisibility(boolean show) {
        if (show && rootFrameLayout.getVisibility() != View.VISIBLE) {
            // the recent line is current whenever the menu comes back
            dashboardFragment.setDashboardVisibility(View.VISIBLE);
        }
        // Hiding uses INVISIBLE rather than GONE, so the menu keeps its layout space.
        rootFrameLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows or hides the account's package, user and end date. */
    public void toggleUserDialog(boolean show) {
        // Hiding dismisses the dialog and drops the reference, so the next show builds a fresh
        // one.
        if (!show) {
            if (userDialog != null) {
                userDialog.dismiss();
                userDialog = null;
            }
            return;
        }
        AuthInfo auth = BSUser.authInfo;
        // Shows nothing without full account data, or while a dialog is already showing. Because
        // && binds tighter than ||, the last test means "a dialog exists and is showing".
        if (auth == null || auth.service == null || auth.user == null || userDialog != null && userDialog.isShowing()) {
            return;
        }
        // An EndTime of 0 or less shows the "no limit" text. Otherwise the milliseconds are
        // formatted as day-month-year joined with dashes.
        String end = auth.user.EndTime > 0
                ? new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(auth.user.EndTime) : getString(R.string.nolimit);
        NormalDialog.Builder builder = new NormalDialog.Builder(this).setTitle(R.string.user_info)
                .setMessage(auth.service.name + "\n" + auth.user.user_name.replace(Config.domain, "") + "\n" + end);
        builder.positiveText = getString(android.R.string.ok);
        builder.negativeText = getString(R.string.switch_profile);
        // The negative button closes the dialog and moves to profile selection through the
        // handler.
        builder.negativeListener = (dialog, which) -> {
            dialog.dismiss();
            handler.sendEmptyMessage(SopHandler.GOTO_PROFILE_SELECTION);
        };
        userDialog = builder.build();
        userDialog.show();
    }

    public void hideSubtitle() {
        subtitleText.setVisibility(View.GONE);
    }

    public void switchSubtitle(Bundle data) {
        // A missing "text" key shows an empty subtitle line.
        subtitleText.setText(data.getString("text"));
        subtitleText.setVisibility(View.VISIBLE);
    }

    public void showToastMessage(String text, int duration) {
        // a missing text shows an empty toast
        Toast.makeText(this, text != null ? text : "", duration).show();
    }

    public void toggleWatermark(boolean hide) {
        // The parameter means hide: true removes the watermark.
        watermark.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void showError(int code) {
        // Code 1 is tested first, then BSUser.ERROR_SIGN_IN, and every other code gets the generic
        // text. The code is also passed as a format argument.
        int text = code == 1 ? R.string.error_no_network : code == BSUser.ERROR_SIGN_IN ? R.string.error_sign_in : R.string.error_other;
        errorText.setText(getString(text, code));
        errorText.setVisibility(View.VISIBLE);
    }

    public void hideProcessBar() {
        progressBar.setVisibility(View.GONE);
    }

    private boolean isPlaying() {
        // Asks only the player that SP_PLAYER selects.
        return SP_PLAYER == 0 ? SYS_PLAYER.isPlaying() : EXO_PLAYER.isPlaying();
    }

    private void stopPlayer() {
        // reset returns the MediaPlayer to its idle state, where a new data source can be set.
        // Both players are stopped whichever one is active.
        SYS_PLAYER.reset();
        sysPlayerPrepared = false;
        EXO_PLAYER.stop();
    }

    public void stopPlayVideo() {
        stopPlayer();
        // Clearing videoPath makes checkPlayer and onBackPressed treat the screen as having no
        // video.
        videoPath = null;
        paused = false;
        hideProcessBar();
    }

    /** Plays url on the player SP_PLAYER picks; the progress bar shows until it plays. */
    public void startPlayback(String url) {
        paused = false;
        progressBar.setVisibility(View.VISIBLE);
        // MediaPlayer accepts a data source only when idle, hence the reset first. prepareAsync
        // returns at once, and onPrepared starts playback.
        if (SP_PLAYER == 0) {
            try {
                SYS_PLAYER.reset();
                sysPlayerPrepared = false;
                SYS_PLAYER.setDataSource(url);
                SYS_PLAYER.prepareAsync();
            } catch (IOException | IllegalStateException | IllegalArgumentException e) {
                // Any setup failure schedules the same message 201 retry after 3 s as the error
                // callback does.
                handler.sendEmptyMessageDelayed(201, 3000);
            }
        } else {
            EXO_PLAYER.setMediaUrl(url);
            EXO_PLAYER.play();
            // The engine path posts 96 straight away, while the system path posts it from
            // onPrepared.
            handler.sendEmptyMessage(96);
        }
    }

    public void resumePlayer() {
        paused = false;
        if (SP_PLAYER != 0) {
            EXO_PLAYER.play();
        } else if (sysPlayerPrepared) {
            SYS_PLAYER.start();
        }
    }

    public void playVideo(Bundle data) {
        if (!isDataLoaded) {
            // Before the data is loaded only the latest request is kept; a second call replaces
            // the first.
            pendingTask = () -> play(data);
            return;
        }
        play(data);
    }

    private void play(Bundle data) {
        // videoPath is set before playback starts, so checkPlayer and onBackPressed see the new
        // video.
        videoPath = data.getString("url");
        videoName = data.getString("name");
        startPlayback(videoPath);
        toggleMenuVisibility(false);
        handler.sendEmptyMessage(60);
    }

    /** Starts videoPath again when it should play and doesn't, not before systemStartTimeVod. */
    public void checkPlayer() {
        // Nothing to do when there is no video, the user paused, or the video is already playing.
        if (videoPath == null || paused || isPlaying()) {
            return;
        }
        // Nanoseconds to milliseconds. Example: a start 2.5 s ahead gives 2500000000 / 1000000 =
        // 2500 ms, so 201 is re-posted for then and any pending 201 is replaced. While the field
        // is still 0, the wait is negative and playback restarts at once.
        long wait = (systemStartTimeVod - System.nanoTime()) / 1000000;
        if (wait > 0) {
            handler.removeMessages(201);
            handler.sendEmptyMessageDelayed(201, wait);
            return;
        }
        startPlayback(videoPath);
    }

    public void togglePlayer() {
        // If not playing, this resumes and clears paused. If playing, it pauses and sets paused,
        // so checkPlayer won't restart the video.
        if (!isPlaying()) {
            resumePlayer();
            return;
        }
        paused = true;
        if (SP_PLAYER == 0) {
            SYS_PLAYER.pause();
        } else {
            EXO_PLAYER.pause();
        }
    }

    public void checkNetworkConnection() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network counts as offline. Offline shows error 1 and re-posts message 7 in
        // 5 s, while online hides the error and reports EVENT_CHECK_NETWORK_DONE.
        if (network != null && network.isConnected()) {
            errorText.setVisibility(View.GONE);
            handler.sendEmptyMessage(SopHandler.EVENT_CHECK_NETWORK_DONE);
        } else {
            showError(1);
            handler.sendEmptyMessageDelayed(7, 5000);
        }
    }

    /** Schedules the next session refresh; one is pending at a time. */
    public void startSession() {
        // Removing first means repeated calls leave exactly one pending message 18.
        handler.removeMessages(18);
        handler.sendEmptyMessageDelayed(18, SESSION_REFRESH_MS);
    }

    public void onChannelDataLoaded() {
        // Messages 30 and then 1000 are handled in that order on the same handler.
        handler.sendEmptyMessage(30);
        handler.sendEmptyMessage(1000);
    }

    public void runPendingTask() {
        // The field is cleared before the task runs, so the task never runs twice, and a task that
        // defers a new play keeps that new request.
        Runnable task = pendingTask;
        pendingTask = null;
        if (task != null) {
            task.run();
        }
    }

    public void startTvCore() {
        BSChannel.loadChannelList();
    }

    public void startTVCarService() {
        // Created once and reused on later calls.
        if (bsVodChannel == null) {
            bsVodChannel = new BSVodChannel();
        }
    }

    public void getUpdateInfo() {
        UpdateInfo info = BSUpdate.updateInfo;
        // A release with a higher versionCode than the installed one shows the dialog, for example
        // 42 against 41. Otherwise a toast appears only while isUpdating is set. isUpdating is
        // cleared in every case.
        if (info != null && info.release != null && info.release.versionCode > BSCF.appVersionCode) {
            settingsFragment.showUpdateDialog(this);
        } else if (isUpdating) {
            prepareToast(R.string.latest_version_installed);
        }
        isUpdating = false;
    }

    public void focusBtnAddProfile() {
        findViewById(R.id.create_profile_card).requestFocus();
    }

    public void focusDefaultMenu() {
        // With nothing checked, the id is View.NO_ID, findViewById returns null, and focus goes to
        // rbDashboard.
        View checked = findViewById(mainRb.getCheckedRadioButtonId());
        (checked != null ? checked : rbDashboard).requestFocus();
    }

    public void refreshUserInfoBindings() {
        ProfileInfo.Profile profile = BSProfile.getInstance().getActiveProfile();
        // With no active profile, the name is cleared.
        profileName.setText(profile != null ? profile.username : "");
    }

    /** Stops and releases the players and drops pending messages. */
    public void preDestroy() {
        // Drops every message and callback on the shared handler, then releases both players.
        // Released players can't be reused, so the next onCreate builds new ones.
        handler.removeCallbacksAndMessages(null);
        SYS_PLAYER.release();
        EXO_PLAYER.release();
    }
}
