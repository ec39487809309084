package com.minonex.notiforiphone.callback;

/**
 * Reports that the item at the given index was tapped.
 */
public interface ItemClickCallback {

    void onItemClick(int index);
}
