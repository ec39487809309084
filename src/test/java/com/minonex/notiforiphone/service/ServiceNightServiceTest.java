/*
 * Creates ServiceNightService without a start command and checks that it adds exactly one window.
 * That window fills the screen, takes no touches and has a partly transparent background with more
 * red than blue; destroying the service removes it.
 */
package com.minonex.notiforiphone.service;

import static com.minonex.notiforiphone.service.StatusBarServiceTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Night mode: a dim, warm full-screen overlay while the service runs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceNightServiceTest {

    @Test
    public void overlayLiesOverScreenWhileRunning() {
        ServiceController<ServiceNightService> night = Robolectric.buildService(ServiceNightService.class).create();
        assertEquals(1, windows().size());
        View overlay = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        int color = ((ColorDrawable) overlay.getBackground()).getColor();
        // The alpha must lie strictly between 0 and 255, so the overlay is neither invisible nor
        // fully opaque.
        assertTrue("dim", Color.alpha(color) > 0 && Color.alpha(color) < 255);
        assertTrue("warm", Color.red(color) > Color.blue(color));

        night.destroy();
        assertEquals(0, windows().size());
    }
}
