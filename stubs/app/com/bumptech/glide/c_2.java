package com.bumptech.glide;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/** Stand-in (stubs/) for the image library's drawable loader: hands on to ResourcesCompat. */
public final class c_2 {
    public static Drawable v(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }
}
