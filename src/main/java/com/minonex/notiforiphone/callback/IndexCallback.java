/*
 * Callback interface that hands a single integer index to its implementer.
 */
package com.minonex.notiforiphone.callback;

public interface IndexCallback {
    public void onIndex(int index);
}
