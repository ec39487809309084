package com.minonex.notiforiphone.ultils;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar lists' error path, which no screen's test takes: no calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void calendarListsAreEmptyWithoutAProvider() {
        assertTrue(AppUtils.getTodayEvents(context).isEmpty());
        assertTrue(AppUtils.getTomorrowEvents(context).isEmpty());
    }
}
