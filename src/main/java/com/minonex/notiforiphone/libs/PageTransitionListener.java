/*
 * Declares three callbacks for the start, progress and end of a page transition, each given the
 * parent layout and its child view.
 */
package com.minonex.notiforiphone.libs;

import android.view.View;
import android.widget.RelativeLayout;

public interface PageTransitionListener {

    void onPageStart(RelativeLayout parent,View child);
    void onPageScroll(RelativeLayout parent,View child, float transitionValue);
    void onPageEnd(RelativeLayout parent,View child);

}
