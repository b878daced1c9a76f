/*
 * End-to-end tests of the app's data path on top of AppTestBase. Each test starts the app against
 * its own backend files, drives it with clicks, keys and main-handler messages, and checks the
 * backend statics and the player path. Several tests change a backend file, a history entry or a
 * Config flag before starting, so the change takes effect during the startup load. find, a
 * recursive view search, is how tests reach buttons by their text.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.studio.horizonbeta.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talvolio.android.backend.BSChannel;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.backend.BSVodChannel;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.fragment.DashboardFragment;
import org.talvolio.android.fragment.VodFragment;
import org.talvolio.android.utils.CustomQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataTest extends AppTestBase {
    /** The clickable views under group whose text contains part. */
    static List<View> find(View group, String part) {
        // Walks depth-first with parents before children, so results follow layout order. Buttons
        // count because they are TextViews, and a view that is not a group ends the loop at once
        // through the instanceof test.
        List<View> found = new ArrayList<>();
        if (group instanceof TextView && ((TextView) group).getText().toString().contains(part) && group.isClickable()) {
            found.add(group);
        }
        for (int i = 0; group instanceof ViewGroup && i < ((ViewGroup) group).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) group).getChildAt(i), part));
        }
        return found;
    }

    private void loaded() {
        assertTrue(host.runUntil(() -> TalvoLio.handler != null && !TalvoLio.handler.hasMessages(1000) && TalvoLio.isDataLoaded, 5000));
    }

    @Test
    public void loadChainShowsMainScreen() throws Exception {
        TalvoLio main = startSignedIn();
        assertEquals(BsConf.MAIN_FRAGMENT_DASHBOARD, TalvoLio.mainVp.getCurrentItem());
        assertEquals(4, BSChannel.channelListBySID.size());
        assertEquals(2, BSVodChannel.vodGroups.size());
        assertEquals(BsConf.MenuType.GROUPS, VodFragment.menuType);
        // showChannels builds the text from sid, two spaces and the name, then two spaces, a dash
        // and two spaces before the programme. So this matches only a channel whose guide entry
        // loaded.
        assertEquals(1, find(main.liveFragment.getView(), "News One  -  Morning News").size());
    }

    @Test
    public void livePlaysByClickNumberAndId() throws Exception {
        TalvoLio main = startSignedIn();
        find(main.liveFragment.getView(), "News Two").get(0).performClick();
        idle();
        assertEquals("http://localhost:8089/streams/news2.m3u8", main.videoPath);
        assertEquals("news2", BSHistory.liveHistory.getLast().chid);
        // onKeyDown is called directly, without going through focus. The digits 2, 0, 1 should
        // select sport1, but only once the entry commits, which the assertions place after 1000 ms
        // and by 1600 ms.
        for (int key : new int[]{KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1}) {
            main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        advance(1000);
        assertTrue(main.videoPath.endsWith("news2.m3u8"));
        advance(600);
        assertTrue(main.videoPath.endsWith("sport1.m3u8"));
        // A lone 9 names no channel. After it commits, sid falls back to 0 and the stream already
        // playing stays.
        main.onKeyDown(KeyEvent.KEYCODE_9, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        advance(2000);
        assertEquals(0, main.sid);
        assertTrue(main.videoPath.endsWith("sport1.m3u8"));
        // Message 212 carries a channel id in its data. An unknown id leaves the stream unchanged,
        // and a known one plays it.
        for (String id : new String[]{"nope", "kids1"}) {
            Message msg = TalvoLio.handler.obtainMessage(212);
            Bundle data = new Bundle();
            data.putString("channelID", id);
            msg.setData(data);
            msg.sendToTarget();
            idle();
            assertTrue(main.videoPath.endsWith(id.equals("nope") ? "sport1.m3u8" : "kids1.m3u8"));
        }
    }

    @Test
    public void vodItemPlaysAndDialogsClose() throws Exception {
        TalvoLio main = startSignedIn();
        find(main.vodFragment.getView(), "Night Train").get(0).performClick();
        // The latest dialog is the VodDialog opened by the click, since each item click builds and
        // shows a new one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.vod_dialog_play).performClick();
        idle();
        assertTrue(main.videoPath.endsWith("night-train.mp4"));
        assertEquals("Night Train", BSHistory.vodHistory.getLast().name);
        find(main.vodFragment.getView(), "The Long Road").get(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After message 407 the test expects the open dialog to be closed.
        TalvoLio.handler.sendEmptyMessage(407);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vodSearchFiltersItems() throws Exception {
        TalvoLio main = startSignedIn();
        View page = main.vodFragment.getView();
        ((EditText) page.findViewById(R.id.vod_search)).setText("night");
        // The search lowercases both sides, so "night" matches Night Train and drops The Long
        // Road.
        page.findViewById(R.id.vod_search_button).performClick();
        assertEquals(0, find(page, "Long Road").size());
        assertEquals(1, find(page, "Night Train").size());
        // Message 405 is expected to bring back the full list. runUntil allows the reload to
        // arrive later.
        TalvoLio.handler.sendEmptyMessage(405);
        assertTrue(host.runUntil(() -> find(page, "The Long Road").size() == 1, 5000));
    }

    @Test
    public void dashboardLinePlaysRecentChannel() throws Exception {
        // Stored in the history before start with an outdated url. The dashboard click must play
        // the freshly loaded channel with the same chid instead.
        ChannelBean stored = new ChannelBean();
        stored.chid = "news1";
        stored.name = "News One";
        stored.url = "http://old/news1";
        BSHistory.liveHistory.add(stored);
        TalvoLio main = startSignedIn();
        // Keys 1, 0, 2 go through the window. Advancing 1600 ms commits the number entry, and Back
        // then returns to the dashboard.
        press(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        advance(1600);
        press(KeyEvent.KEYCODE_BACK);
        List<View> lines = find(main.dashboardFragment.getView(), "News ");
        // Dashboard lines run newest first, so the channel just picked by number comes first and
        // the stored News One second.
        assertEquals("News Two", ((TextView) lines.get(0)).getText().toString());
        TalvoLio.handler.sendEmptyMessage(407);
        idle();
        assertTrue(DashboardFragment.linesScrollView.hasFocus());
        // Down then Left moves focus out of the dashboard onto mainRb.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(main.mainRb.hasFocus());
        lines.get(1).performClick();
        idle();
        // The url comes from channelListByID, not from the outdated one stored before start.
        assertTrue(main.videoPath.endsWith("news1.m3u8"));
        assertEquals("news1", BSHistory.liveHistory.getLast().chid);
    }

    @Test
    public void chainSkipsVodByConfigAndDoesNotWaitForGuide() throws Exception {
        // Both changes happen before start. The load must then skip VoD and finish without the
        // guide, leaving programme null.
        Config.enableVodFragment = false;
        new File(data, "guide.json").delete();
        startSignedIn();
        assertTrue(BSVodChannel.vodGroups.isEmpty());
        assertNull(BSChannel.channelListByID.get("news1").programme);
    }

    @Test
    public void failingChannelListShowsError() throws Exception {
        new File(data, "channels.json").delete();
        activeAccount();
        // Launched directly rather than through startApp, because startApp throws when the main
        // screen never finishes loading.
        host.launch(SplashActivity.class, null);
        assertTrue(host.runUntil(() -> "Get channel list error!".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(TalvoLio.isDataLoaded);
    }

    @Test
    public void historyKeepsNewestLastWithinCapacity() {
        CustomQueue<ChannelBean> history = new CustomQueue<>(2);
        // Whatever remember does with the repeated a, a capacity of 2 must leave a first and c
        // last.
        for (String url : new String[]{"a", "b", "a", "c"}) {
            ChannelBean cb = new ChannelBean();
            cb.url = url;
            BSHistory.remember("test", history, cb);
        }
        assertEquals(2, history.size());
        assertEquals("a", history.getFirst().url);
        assertEquals("c", history.getLast().url);
    }

    @Test
    public void groupingPutsRecentGroupFirst() throws Exception {
        TalvoLio main = startSignedIn();
        // sport1 then news2 are added, so news2 is newest. Regrouping should put a Recent group
        // ahead of the ordinary groups, with its newest entry first.
        BSHistory.liveHistory.add(BSChannel.channelListByID.get("sport1"));
        BSHistory.liveHistory.add(BSChannel.channelListByID.get("news2"));
        BSChannel.channelGrouping();
        assertEquals("[Recent, News, Sport, Kids]", BSChannel.channelGroups.keySet().toString());
        assertEquals("news2", BSChannel.channelGroups.get("Recent").get(0).chid);
        assertEquals(2, BSChannel.channelGroups.get("News").size());
    }
}
