/*
 * Loads a drawable from the context's resources, resolved against the context's current theme.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 读取资源
 */
public class ResourceReader {

    public static Drawable readDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
