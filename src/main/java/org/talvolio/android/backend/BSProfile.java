/*
 * Keeps the account's profiles as one JSON array string in key-value storage through Utils, with
 * the active profile stored separately by username. Each read parses the stored string again, so
 * getActiveProfile and profileNameExists see a profile right after createProfile adds it. Profiles
 * are told apart by trimmed username; createProfile rejects empty and taken names before
 * appending. The avatar helpers treat an avatar number as an index into the avatars array
 * resource.
 */
package org.talvolio.android.backend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.studio.horizonbeta.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talvolio.android.beans.ProfileInfo;
import org.talvolio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The account's profiles and the active one, kept on the device. */
public class BSProfile {
    private static final String SP_PROFILES = "profiles";
    private static final String SP_ACTIVE_PROFILE = "active_profile";
    private static final BSProfile instance = new BSProfile();

    public static BSProfile getInstance() {
        return instance;
    }

    public List<ProfileInfo.Profile> getProfiles() {
        List<ProfileInfo.Profile> profiles = new ArrayList<>();
        try {
            // "[]" is the default when nothing is stored, which gives an empty list.
            JSONArray array = new JSONArray(Utils.getStringValue(SP_PROFILES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ProfileInfo.Profile p = new ProfileInfo.Profile();
                p.username = o.getString("username");
                // A stored JSON null becomes a Java null pin, meaning no PIN; createProfile writes
                // JSONObject.NULL for that case.
                p.pin = o.isNull("pin") ? null : o.getString("pin");
                p.children = o.getBoolean("children");
                p.image = o.getInt("image");
                profiles.add(p);
            }
        } catch (JSONException e) {
            // Unreadable storage is thrown as an unchecked exception instead of returning a
            // partial list.
            throw new IllegalStateException("Stored profiles are unreadable", e);
        }
        return profiles;
    }

    public ProfileInfo.Profile getActiveProfile() {
        // With nothing stored the name is null; no username equals null, so the loop finds nothing
        // and null is returned.
        String name = Utils.getStringValue(SP_ACTIVE_PROFILE, null);
        for (ProfileInfo.Profile p : getProfiles()) {
            if (p.username.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** Null clears the active profile. */
    public void setActiveProfile(ProfileInfo.Profile profile) {
        Utils.setStringValue(SP_ACTIVE_PROFILE, profile == null ? null : profile.username);
    }

    public boolean profileNameExists(String name) {
        for (ProfileInfo.Profile p : getProfiles()) {
            // Only the given name is trimmed; stored names are already trimmed by createProfile,
            // so " Ann " matches "Ann". The name must not be null.
            if (p.username.equals(name.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Stores a new profile and makes it the active one; returns "" or the reason it failed. */
    public String createProfile(String name, String pin, boolean child, int avatar) {
        if (name == null || name.trim().isEmpty()) {
            return "empty name";
        }
        // The same trimming applies here, so "Ann " is refused when "Ann" exists.
        if (profileNameExists(name)) {
            return "name exists";
        }
        try {
            // Re-reads storage and appends to it, so existing profiles are kept; a JSONException
            // here is returned as its message, unlike in getProfiles.
            JSONArray array = new JSONArray(Utils.getStringValue(SP_PROFILES, "[]"));
            array.put(new JSONObject().put("username", name.trim()).put("pin", pin == null ? JSONObject.NULL : pin)
                    .put("children", child).put("image", avatar));
            Utils.setStringValue(SP_PROFILES, array.toString());
            // The new profile becomes active at once, without a separate setActiveProfile call.
            Utils.setStringValue(SP_ACTIVE_PROFILE, name.trim());
        } catch (JSONException e) {
            return e.getMessage();
        }
        return "";
    }

    /** The avatars by number, from the avatars array resource. */
    public static Map<Integer, Drawable> loadProfileAvatars(Context context) {
        Map<Integer, Drawable> avatars = new HashMap<>();
        TypedArray array = context.getResources().obtainTypedArray(R.array.avatars);
        // Keys are the indices 0 to length minus 1, the same numbers stored in a profile's image.
        for (int i = 0; i < array.length(); i++) {
            avatars.put(i, array.getDrawable(i));
        }
        // Recycled only after every drawable has been read; the TypedArray must not be used
        // afterwards.
        array.recycle();
        return avatars;
    }

    public Drawable getAvatarDrawableOrDefault(int image, Context context) {
        TypedArray avatars = context.getResources().obtainTypedArray(R.array.avatars);
        // The bounds check turns numbers like -1 or the array length into null, as does a slot
        // without a drawable, and each then falls back below.
        Drawable avatar = image >= 0 && image < avatars.length() ? avatars.getDrawable(image) : null;
        avatars.recycle();
        return avatar != null ? avatar : ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_default_avatar, null);
    }
}
