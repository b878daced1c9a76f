/*
 * Live page listing channel groups as buttons and the channels of the chosen group. refreshLive
 * rebuilds both from BSChannel.channelGroups and keeps the previously shown group when it still
 * exists. Playing a channel records it in the live history, regroups the channels, redraws and
 * then asks the main screen to play. A static handler lets other code request a refresh with
 * message 1.
 */
package org.talvolio.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.studio.horizonbeta.R;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.beans.ChannelBean;

import java.util.List;

/** The live page: the channel groups, and the channels of the chosen group with their programme. */
public class LiveFragment extends BaseFragment {
    /**
     * Static and replaced in each constructor, so message 1 refreshes the most recently
     * constructed instance.
     */
    public static Handler handler = new Handler();
    private View liveMenu;
    private LinearLayout groupsView;
    private LinearLayout channelsView;
    /**
     * Survives refreshes so regrouping does not jump away from the group the user picked.
     */
    private String shownGroup;

    @SuppressLint("HandlerLeak")
    public LiveFragment() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    refreshLive();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        liveMenu = view.findViewById(R.id.live_menu);
        groupsView = view.findViewById(R.id.live_groups);
        channelsView = view.findViewById(R.id.live_channels);
        refreshLive();
        return view;
    }

    public void refreshLive() {
        // Before onCreateView there are no views to fill, so refreshes are ignored.
        if (groupsView == null) {
            return;
        }
        groupsView.removeAllViews();
        for (String group : BSChannel.channelGroups.keySet()) {
            addButton(groupsView, group, v -> showChannels(group));
        }
        // Keeps shownGroup if it still exists. With no groups, shownGroup is passed on and
        // showChannels finds nothing. Otherwise the first group in key order is used: shownGroup
        // null with groups Recent then News gives Recent.
        showChannels(BSChannel.channelGroups.containsKey(shownGroup) || BSChannel.channelGroups.isEmpty()
                ? shownGroup : BSChannel.channelGroups.keySet().iterator().next());
    }

    private void showChannels(String group) {
        // Set before the lookup, so even a group without a list is remembered and the channel list
        // is left empty.
        shownGroup = group;
        channelsView.removeAllViews();
        List<ChannelBean> channels = BSChannel.channelGroups.get(group);
        if (channels == null) {
            return;
        }
        for (ChannelBean cb : channels) {
            // Example: sid 7, name A and programme B give "7  A  -  B". Without a programme the
            // text ends after the name.
            String text = cb.sid + "  " + cb.name + (cb.programme != null ? "  -  " + cb.programme : "");
            addButton(channelsView, text, v -> playLive(cb));
        }
    }

    /** Adds the channel to the live history and asks the main screen to play it. */
    public void playLive(ChannelBean cb) {
        // Order matters: the history is updated first so regrouping can see the new entry, and the
        // page is redrawn before playback is requested.
        BSHistory.remember("liveHistory", BSHistory.liveHistory, cb);
        BSChannel.channelGrouping();
        refreshLive();
        TalvoLio.requestPlay(cb);
    }

    public void setLiveMenuVisibility(int visibility) {
        if (liveMenu != null) {
            liveMenu.setVisibility(visibility);
        }
    }
}
