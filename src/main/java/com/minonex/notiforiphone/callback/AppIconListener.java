package com.minonex.notiforiphone.callback;

import android.graphics.drawable.Drawable;

public interface AppIconListener {
    /**
     * Delivers a loaded app icon together with the app's name.
     */
    void onIconLoaded(String appName, Drawable icon);
}
