package com.minonex.notiforiphone.models;

import android.graphics.drawable.Drawable;

/**
 * A launchable app as AppUtils.getInstalledApps lists it: its label, package name and icon.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private Drawable icon;

    public AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
