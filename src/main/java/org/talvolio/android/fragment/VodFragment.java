/*
 * VoD page showing every VoD group title followed by its items as buttons, with a text filter
 * applied to item names. The search button and loadGroupData both rebuild the list. An empty
 * filter shows everything. Clicking an item opens a VodDialog for it. A static handler lets other
 * code reload the list with message 1, and two methods move focus to the search controls.
 */
package org.talvolio.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.studio.horizonbeta.R;

import org.talvolio.android.BsConf;
import org.talvolio.android.backend.BSVodChannel;
import org.talvolio.android.beans.ChannelBean;
import org.talvolio.android.dialog.VodDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The VoD page: the groups with their items, and a search that filters them by title. */
public class VodFragment extends BaseFragment {
    /**
     * Static and replaced by each constructor, so message 1 reloads the most recently constructed
     * page.
     */
    public static Handler handler = new Handler();
    public static BsConf.MenuType menuType;
    private EditText searchField;
    private Button searchButton;
    private LinearLayout itemsView;

    @SuppressLint("HandlerLeak")
    public VodFragment() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    loadGroupData();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod, container, false);
        searchField = view.findViewById(R.id.vod_search);
        searchButton = view.findViewById(R.id.vod_search_button);
        itemsView = view.findViewById(R.id.vod_items);
        // Each click filters with the field's current text. Other reloads go through
        // loadGroupData, which clears the filter even if the field still holds text.
        searchButton.setOnClickListener(v -> showItems(searchField.getText().toString()));
        loadGroupData();
        return view;
    }

    public void loadGroupData() {
        // Does nothing until onCreateView has created itemsView.
        if (itemsView != null) {
            showItems("");
        }
    }

    private void showItems(String filter) {
        // Trims and lowercases with the ROOT locale so matching does not depend on the device
        // language. "  Night " becomes "night" and matches "Night Train". An empty filter matches
        // every name, since any string contains "".
        String wanted = filter.trim().toLowerCase(Locale.ROOT);
        itemsView.removeAllViews();
        for (Map.Entry<String, List<ChannelBean>> group : BSVodChannel.vodGroups.entrySet()) {
            TextView title = new TextView(getContext());
            title.setText(group.getKey());
            // Group titles are always added, even when none of their items match the filter.
            itemsView.addView(title);
            for (ChannelBean item : group.getValue()) {
                if (item.name.toLowerCase(Locale.ROOT).contains(wanted)) {
                    // Every click builds and shows a new dialog for that item.
                    addButton(itemsView, item.name, v -> new VodDialog(getActivity(), item).show());
                }
            }
        }
    }

    /**
     * Needs onCreateView to have run, since searchField is set there. The same holds for
     * focusSearchButton.
     */
    public void focusSearchETfromEvent() {
        searchField.requestFocus();
    }

    public void focusSearchButton() {
        searchButton.requestFocus();
    }
}
