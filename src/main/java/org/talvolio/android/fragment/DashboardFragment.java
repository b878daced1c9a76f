/*
 * Dashboard page listing recent live channels as buttons, built from the live history and rebuilt
 * whenever the page or its menu becomes visible. Clicking a line passes the channel to the
 * activity's live page for playback. A static handler lets other code ask this page to take focus
 * (message 26). The static scroll view exposes the page to code outside it.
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
import android.widget.ScrollView;

import com.studio.horizonbeta.R;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.beans.ChannelBean;

import java.util.Iterator;

/** The dashboard: a line of the recent channels, newest first; a click plays one. */
public class DashboardFragment extends BaseFragment {
    /**
     * Static and replaced by each new instance's constructor, so message 26 reaches the most
     * recently constructed dashboard.
     */
    public static Handler dashboardHandler = new Handler();
    public static ScrollView linesScrollView;
    private LinearLayout recentLine;

    @SuppressLint("HandlerLeak")
    public DashboardFragment() {
        dashboardHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 26) {
                    focusDefaultView();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        linesScrollView = view.findViewById(R.id.dashboard_lines);
        recentLine = view.findViewById(R.id.dashboard_recent);
        showLines();
        return view;
    }

    /**
     * Clears and rebuilds the buttons, so repeated calls never duplicate lines.
     */
    private void showLines() {
        recentLine.removeAllViews();
        // descendingIterator walks from last to first. Because history entries are appended at the
        // end, the newest channel gets the first button.
        for (Iterator<ChannelBean> newest = BSHistory.liveHistory.descendingIterator(); newest.hasNext(); ) {
            ChannelBean cb = newest.next();
            // Looks the channel up again by chid so the current channel data is played. The stored
            // bean is used when the list is not loaded yet or the id is missing.
            addButton(recentLine, cb.name, v -> ((TalvoLio) getActivity()).liveFragment.playLive(
                    BSChannel.channelListByID == null ? cb : BSChannel.channelListByID.getOrDefault(cb.chid, cb)));
        }
    }

    /**
     * Rebuilds only when becoming visible and after the views exist, then shows or hides the root
     * view if it has been created.
     */
    public void setDashboardVisibility(int visibility) {
        if (visibility == View.VISIBLE && recentLine != null) {
            showLines();
        }
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && recentLine != null) {
            showLines();
        }
    }

    @Override
    public void focusDefaultView() {
        if (recentLine == null) {
            return;
        }
        // With no history lines the scroll view itself takes focus, so focus still lands on this
        // page.
        View first = recentLine.getChildCount() > 0 ? recentLine.getChildAt(0) : linesScrollView;
        first.requestFocus();
    }
}
