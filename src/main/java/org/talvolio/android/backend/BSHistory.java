package org.talvolio.android.backend;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.utils.CustomQueue;

/** What was played last: live channels and VoD items, newest last. */
public class BSHistory {
    public static CustomQueue<ChannelBean> liveHistory = new CustomQueue<>(100);
    public static CustomQueue<ChannelBean> vodHistory = new CustomQueue<>(1000);

    /** Moves the item (same url) to the newest place and stores the history. */
    public static void remember(String key, CustomQueue<ChannelBean> history, ChannelBean item) {
        // Removed first, matched by url, so the item appears once and only at the newest place.
        history.removeIf(old -> old.url.equals(item.url));
        history.add(item);
        // Without a cache manager the history stays in memory only.
        if (TalvoLio.cacheManager != null) {
            // Ten years' worth of seconds: 315,360,000.
            TalvoLio.cacheManager.saveObject(key, history, 10 * 365 * 24 * 60 * 60);
        }
    }
}
