package com.minonex.notiforiphone.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Jiggles the app shortcut icons while the shortcuts are edited. isAnimating is shared by all
 * icons: set when an icon starts jiggling, cleared when one is stopped.
 */
public class ShortcutPanelHelper {
    public static boolean isAnimating = false;

    /**
     * Rocks the view a few degrees either way about its centre until stopAnimation.
     */
    public static void startAnimation(Context context, View view) {
        RotateAnimation jiggle = new RotateAnimation(-3f, 3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        jiggle.setDuration(100);
        jiggle.setRepeatMode(Animation.REVERSE);
        jiggle.setRepeatCount(Animation.INFINITE);
        view.startAnimation(jiggle);
        isAnimating = true;
    }

    public static void stopAnimation(View view) {
        view.clearAnimation();
        isAnimating = false;
    }
}
