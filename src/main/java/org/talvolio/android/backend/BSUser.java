/*
 * Signs the device in by fetching account.json, stores the parsed account in the static authInfo,
 * and tells the app handler and the profiles handler whether the account is active. registerDevice
 * and refresh share signIn. The refresh flag and the remembered active state decide whether an
 * answer is news: a first sign-in always reports, and a refresh reports only a change between
 * active and not active. Each answer also sets Utils.DELTA_TIME from the server's date.
 */
package org.talvolio.android.backend;

import android.os.Message;
import android.view.View;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.talvolio.android.BsConf;
import org.talvolio.android.Config;
import org.talvolio.android.SopHandler;
import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.AuthInfo;
import org.talvolio.android.fragment.profiles.ProfilesFragment;
import org.talvolio.android.utils.Utils;

/** Signs the device in at the backend. */
public class BSUser {
    public static final int ERROR_SIGN_IN = 2;
    public static AuthInfo authInfo;
    /**
     * Gives access to the error text and error display.
     */
    private final TalvoLio talvoLio;
    /** Whether the account was active at the last answer. */
    private boolean active;

    public BSUser(TalvoLio talvoLio) {
        this.talvoLio = talvoLio;
    }

    /** An active account signs in (EVENT_LOGIN_DONE); a disabled or expired one goes to the login page. */
    public void registerDevice() {
        signIn(false);
    }

    /** Signs in again: EVENT_LOGIN_DONE only if not active before; an account that expired meanwhile goes to the login page. */
    public void refresh() {
        signIn(true);
    }

    private void signIn(boolean refresh) {
        new GetRequest(Config.serverUrl + "account.json").cacheMode(CacheMode.NO_CACHE).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Hides a previous sign-in error as soon as any answer arrives, even one that then
                // fails to parse.
                talvoLio.errorText.setVisibility(View.GONE);
                try {
                    onAccount(new JSONObject(response.body()), response.date(), refresh);
                } catch (JSONException e) {
                    // A malformed body is shown like a network failure; authInfo is left
                    // unchanged, since onAccount assigns it only after service and user have
                    // parsed.
                    talvoLio.showError(ERROR_SIGN_IN);
                }
            }

            @Override
            public void onError(Response<String> response) {
                talvoLio.showError(ERROR_SIGN_IN);
            }
        });
    }

    private void onAccount(JSONObject json, long serverTime, boolean refresh) throws JSONException {
        // Only a positive server time updates the offset; DELTA_TIME is the server clock minus the
        // device clock, so a server 1000 ms ahead gives 1000.
        if (serverTime > 0) {
            Utils.DELTA_TIME = serverTime - System.currentTimeMillis();
        }
        AuthInfo info = new AuthInfo();
        JSONObject service = json.getJSONObject("service");
        info.service = new AuthInfo.ServiceBean();
        info.service.name = service.optString("name");
        info.service.enabledLive = service.optBoolean("enabledLive");
        info.service.enabledVoD = service.optBoolean("enabledVoD");
        info.service.wm = service.optString("wm");
        info.service.wmsize = service.optInt("wmsize");
        JSONObject user = json.getJSONObject("user");
        info.user = new AuthInfo.UserBean();
        info.user.user_name = user.optString("user_name");
        info.user.EndTime = user.optLong("EndTime");
        authInfo = info;

        // Any status other than "active", including none, counts as not active.
        boolean nowActive = "active".equals(json.optString("status"));
        // A first sign-in always reports. A refresh while active and still active sends nothing. A
        // refresh after an inactive answer that is now active reports login done.
        if (nowActive && (!refresh || !active)) {
            TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_LOGIN_DONE);
            ProfilesFragment.profilesHandler.sendEmptyMessage(ProfilesFragment.MSG_REFRESH_CHECK_EXPIRED);
        } else if (!nowActive && (!refresh || active)) {
            // the login page first, so that the expired message's focus on logout stays
            TalvoLio.handler.sendEmptyMessage(SopHandler.EVENT_GOTO_UI_LOGIN);
            // arg1 carries the reason to the profiles page; the active branch above leaves it at
            // 0.
            Message msg = ProfilesFragment.profilesHandler.obtainMessage(ProfilesFragment.MSG_REFRESH_CHECK_EXPIRED);
            msg.arg1 = BsConf.LOGIN_DISABLED_OR_EXPIRED;
            msg.sendToTarget();
        }
        // Saved after dispatch, so the next refresh compares against this answer.
        active = nowActive;
    }
}
