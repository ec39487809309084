package com.madrid.lona.abc;

import android.app.Activity;

/**
 * Stand-in for an outside SDK (most likely an ad service) that the launcher activity hands
 * itself to; no registry here serves it. It does nothing.
 */
public class AFC {

    private AFC() {
    }

    public static void add(Activity activity) {
    }
}
