package org.talvolio.android.fragment;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

/** A page of the main screen: takes its views' keys and can focus its default view. */
public class BaseFragment extends Fragment implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    public void focusDefaultView() {
    }
}
