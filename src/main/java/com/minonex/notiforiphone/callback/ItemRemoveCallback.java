package com.minonex.notiforiphone.callback;

/**
 * Reports that the item at the given index was removed.
 */
public interface ItemRemoveCallback {

    void onItemRemove(int index);
}
