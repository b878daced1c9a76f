package org.talvolio.android.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.studio.horizonbeta.R;

/** A page of the main screen: takes its views' keys and can focus its default view. */
public class BaseFragment extends Fragment implements View.OnKeyListener {
    /**
     * Returning false leaves every key to the default handling, which moves the focus.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Does nothing unless a page overrides it.
     */
    public void focusDefaultView() {
    }

    /** Adds a line button with text to parent. */
    protected void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        // Inflated with parent for its layout parameters but not attached; addView below attaches
        // it once.
        Button button = (Button) getLayoutInflater().inflate(R.layout.item_button, parent, false);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }
}
