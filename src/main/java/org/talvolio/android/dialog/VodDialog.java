/*
 * Shows a VoD item's name with a Play button that records the item in the VoD history, asks
 * TalvoLio to play it, and closes the dialog. Each shown instance is tracked in a static list, so
 * destroyAll can close them all.
 */
package org.talvolio.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.studio.horizonbeta.R;

import org.talvolio.android.TalvoLio;
import org.talvolio.android.backend.BSHistory;
import org.talvolio.android.beans.ChannelBean;

import java.util.ArrayList;
import java.util.List;

/** A VoD item's title with Play: adds it to the VoD history and plays it. */
public class VodDialog extends Dialog {
    /**
     * Added on show and removed on dismiss, so it holds only dialogs currently shown.
     */
    private static final List<VodDialog> open = new ArrayList<>();

    public VodDialog(Activity activity, ChannelBean item) {
        super(activity);
        setContentView(R.layout.dialog_vod);
        ((TextView) findViewById(R.id.vod_dialog_title)).setText(item.name);
        findViewById(R.id.vod_dialog_play).setOnClickListener(v -> {
            // remember first drops an older entry with the same url, so playing an item again
            // moves it to the newest place.
            BSHistory.remember("vodHistory", BSHistory.vodHistory, item);
            TalvoLio.requestPlay(item);
            dismiss();
        });
        setOnShowListener(d -> open.add(this));
        setOnDismissListener(d -> open.remove(this));
    }

    public static void destroyAll() {
        // Iterates a copy, so removals from open by the dismiss listener cannot disturb the loop.
        for (VodDialog dialog : new ArrayList<>(open)) {
            dialog.dismiss();
        }
    }
}
