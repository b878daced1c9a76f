/*
 * Fetches the VoD catalogue and turns each group object into a list of ChannelBean items. The
 * lists are keyed by group name in backend order and published in the static vodGroups. Whether
 * the load succeeds or fails, EVENT_VOD_CHANNEL_DONE is sent, so waiting screens can go on; a
 * failure adds a toast and keeps the old groups.
 */
package org.talvolio.android.backend;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talvolio.android.Config;
import org.talvolio.android.SopHandler;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ChannelBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The VoD groups, each with its items (name, url). */
public class BSVodChannel {
    /**
     * Starts empty and is replaced whole, only by a fully parsed answer.
     */
    public static Map<String, List<ChannelBean>> vodGroups = new LinkedHashMap<>();

    /** Loads the groups, then EVENT_VOD_CHANNEL_DONE; on failure the groups stay as they were. */
    public void getVodGroups() {
        new GetRequest(Config.serverUrl + "vod.json").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONArray array = new JSONArray(response.body());
                    // Built apart from vodGroups, so an error halfway through leaves the published
                    // groups intact.
                    Map<String, List<ChannelBean>> groups = new LinkedHashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject group = array.getJSONObject(i);
                        List<ChannelBean> items = new ArrayList<>();
                        JSONArray jsonItems = group.getJSONArray("items");
                        for (int j = 0; j < jsonItems.length(); j++) {
                            ChannelBean item = new ChannelBean();
                            item.name = jsonItems.getJSONObject(j).getString("title");
                            item.url = jsonItems.getJSONObject(j).getString("url");
                            // Each item records its group's name, the same string used as the map
                            // key.
                            item.group = group.getString("name");
                            items.add(item);
                        }
                        // A repeated group name replaces the earlier list but keeps the first
                        // one's position, as LinkedHashMap does.
                        groups.put(group.getString("name"), items);
                    }
                    vodGroups = groups;
                } catch (JSONException e) {
                    TalvoLio.sendShowToastEvent("VoD list error!", 0);
                }
                // Sent after a parse error as well as after success.
                TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_VOD_CHANNEL_DONE);
            }

            @Override
            public void onError(Response<String> response) {
                TalvoLio.sendShowToastEvent("VoD list error!", 0);
                TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_VOD_CHANNEL_DONE);
            }
        });
    }
}
