/*
 * Fetches the backend's update info without the cache, parses it into a new UpdateInfo, publishes
 * it in the static updateInfo, then sends message 651 to the app handler. A parse failure takes
 * the same path as a network error: TalvoLio.isUpdating is cleared, a toast is shown, and the
 * previous updateInfo stays as it was.
 */
package org.talvolio.android.backend;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.talvolio.android.Config;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.UpdateInfo;

import java.net.MalformedURLException;
import java.net.URL;

/** The backend's update info. */
public class BSUpdate {
    public static UpdateInfo updateInfo;

    /** Loads the update info, then message 651. */
    public void refreshUpdateInfo() {
        // NO_CACHE keeps a stored response from hiding a newer release.
        new GetRequest(Config.serverUrl + "update.json").cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    JSONObject release = json.getJSONObject("release");
                    UpdateInfo info = new UpdateInfo();
                    // optInt gives 0 when the field is absent.
                    info.incompatibleVersion = json.optInt("incompatibleVersion");
                    info.release = new UpdateInfo.ReleaseBean();
                    info.release.versionCode = release.getInt("versionCode");
                    info.release.versionName = release.optString("versionName");
                    info.release.changeLog = release.optString("changeLog");
                    // a relative url is a file of the backend
                    info.release.url = new URL(new URL(Config.serverUrl), release.getString("url")).toString();
                    // Published only after every field has parsed, so readers never see a
                    // half-filled object.
                    updateInfo = info;
                    TalvoLio.handler.sendEmptyMessage(651);
                } catch (JSONException | MalformedURLException e) {
                    // Reuses onError, so malformed data resets the updating flag and shows the
                    // same toast as a network failure.
                    onError(response);
                }
            }

            @Override
            public void onError(Response<String> response) {
                TalvoLio.isUpdating = false;
                TalvoLio.sendShowToastEvent("Update check error, retry later!", 0);
            }
        });
    }
}
