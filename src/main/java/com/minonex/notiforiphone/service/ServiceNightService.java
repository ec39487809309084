/*
 * Tints the whole screen while the service runs. onCreate adds one full-screen window in the
 * translucent night colour, and onDestroy removes that same view, so each service instance owns
 * exactly one overlay.
 */
package com.minonex.notiforiphone.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

/**
 * Night mode: while it runs, a dim, warm full-screen window lies over the screen; touches pass
 * through it. Stopping the service removes the window.
 */
public class ServiceNightService extends Service {
    /** Half-transparent dark amber. */
    private static final int NIGHT_COLOR = Color.argb(128, 64, 32, 0);

    private WindowManager windowManager;
    private View overlay;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound and only runs while started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // NOT_TOUCHABLE passes every touch to the apps beneath. NOT_FOCUSABLE leaves key input
        // with them. LAYOUT_IN_SCREEN and LAYOUT_NO_LIMITS let the window cover the whole screen,
        // including the status bar area.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        overlay = new View(this);
        overlay.setBackgroundColor(NIGHT_COLOR);
        windowManager.addView(overlay, params);
    }

    @Override
    public void onDestroy() {
        // Removes the view added in onCreate, before super.onDestroy, so the tint never outlives
        // the service.
        windowManager.removeView(overlay);
        super.onDestroy();
    }
}
