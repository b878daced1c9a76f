package com.bumptech.glide;

import android.view.View;

/** Stand-in (stubs/) for the image library's view lookup helper: finds a view by id under a root. */
public final class f_2 {
    public static <T extends View> T m(int id, View root) {
        return root.findViewById(id);
    }
}
