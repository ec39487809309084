package com.minonex.notiforiphone.callback;

import android.graphics.drawable.Drawable;

public interface AppIconListener {
    /**
     * Delivers the app picked from the app grid: its package name and icon.
     */
    void onAppSelected(String packageName, Drawable icon);
}
