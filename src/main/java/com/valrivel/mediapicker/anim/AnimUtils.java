/*
 * Thin wrapper that loads an animation resource through AnimationUtils and returns it unchanged.
 */
package com.valrivel.mediapicker.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 动画资源。
 */
public class AnimUtils {

    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }
}
