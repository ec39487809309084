/*
 * Callback that receives a boolean flag and a string identifier; the pager adapter uses it to
 * report notification dismissals.
 */
package com.minonex.notiforiphone.callback;

public interface NotificationActionListener {
    void onAction(boolean action, String id);
}
