package com.minonex.notiforiphone;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Stands in for Robolectric's own WallpaperManager shadow, which cannot load on SDK 35 (it names the
 * SDK 36 class WallpaperDescription), so that the real WallpaperManager code runs. Registered for
 * every test in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperManager
{
}
