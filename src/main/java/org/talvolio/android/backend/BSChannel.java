/*
 * Fetches the live channel list from the backend, indexes it by sid and chid, and builds the
 * ordered groups the live page shows. loadChannelList parses the whole array into new lists and
 * maps, swaps them into the static fields, then calls channelGrouping before messaging the
 * handler, so receivers see groups that match the new list. channelGrouping also reads
 * BSHistory.liveHistory and can be called again by itself to rebuild the recent group.
 */
package org.talvolio.android.backend;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talvolio.android.Config;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ChannelBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The live channel list and the groups the live page shows. */
public class BSChannel {
    public static final String RECENT_GROUP = "Recent";
    /**
     * Null until the first successful load, then replaced whole; with duplicate sids the later
     * channel wins, as HashMap.put overwrites.
     */
    public static Map<Integer, ChannelBean> channelListBySID;
    /**
     * Same rules keyed by chid; channelGrouping uses it to find played channels in the current
     * list.
     */
    public static Map<String, ChannelBean> channelListByID;
    /** Group name to channels in list order; the recent group first, newest first. */
    public static Map<String, List<ChannelBean>> channelGroups = new LinkedHashMap<>();
    private static List<ChannelBean> channels = new ArrayList<>();

    /** Loads the list, then message 20; a failure sends 21. */
    public static void loadChannelList() {
        new GetRequest(Config.serverUrl + "channels.json").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A malformed body, or an entry without chid, sid, name or url, throws before
                    // anything is assigned, so the previous list stays and message 21 is sent.
                    JSONArray array = new JSONArray(response.body());
                    List<ChannelBean> list = new ArrayList<>();
                    Map<Integer, ChannelBean> bySid = new HashMap<>();
                    Map<String, ChannelBean> byId = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        ChannelBean cb = new ChannelBean();
                        cb.chid = o.getString("chid");
                        cb.sid = o.getInt("sid");
                        cb.name = o.getString("name");
                        cb.url = o.getString("url");
                        // Group is optional, unlike the four fields read above.
                        cb.group = o.optString("group");
                        list.add(cb);
                        bySid.put(cb.sid, cb);
                        byId.put(cb.chid, cb);
                    }
                    // The three fields are set together only after every entry has parsed.
                    channels = list;
                    channelListBySID = bySid;
                    channelListByID = byId;
                    channelGrouping();
                    TalvoLio.handler.sendEmptyMessage(20);
                } catch (JSONException e) {
                    TalvoLio.handler.sendEmptyMessage(21);
                }
            }

            @Override
            public void onError(Response<String> response) {
                TalvoLio.handler.sendEmptyMessage(21);
            }
        });
    }

    public static void channelGrouping() {
        Map<String, List<ChannelBean>> groups = new LinkedHashMap<>();
        List<ChannelBean> recent = new ArrayList<>();
        for (ChannelBean played : BSHistory.liveHistory) {
            // Looks each played channel up by chid in the current list, so channels no longer
            // listed are dropped and fields come from the fresh data; before any load the map is
            // null and recent stays empty.
            ChannelBean cb = channelListByID == null ? null : channelListByID.get(played.chid);
            if (cb != null) {
                // Inserting at the front turns the history's newest-last order into newest-first;
                // history A, B, C gives C, B, A.
                recent.add(0, cb);
            }
        }
        // Added before any other group, so in the LinkedHashMap the recent group comes first, and
        // only when it has channels.
        if (!recent.isEmpty()) {
            groups.put(RECENT_GROUP, recent);
        }
        for (ChannelBean cb : channels) {
            // Groups keep the order in which each group's first channel appears in the list.
            groups.computeIfAbsent(cb.group, g -> new ArrayList<>()).add(cb);
        }
        // Assigned in one step, so readers never see a half-built map.
        channelGroups = groups;
    }
}
