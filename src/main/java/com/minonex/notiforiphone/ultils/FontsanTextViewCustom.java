/*
 * Text view that sets the bundled fonts/fontsan.otf typeface in each of its three constructors, so
 * it gets the font both when built in code and when inflated from layout XML.
 */
package com.minonex.notiforiphone.ultils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontsanTextViewCustom extends TextView {
    public FontsanTextViewCustom(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        setTypeFace(context);
    }

    public FontsanTextViewCustom(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeFace(context);
    }

    public FontsanTextViewCustom(Context context) {
        super(context);
        setTypeFace(context);
    }
    private void setTypeFace(Context context){
        // Loads a new Typeface from assets for each view created; nothing is cached.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(),  "fonts/fontsan.otf"));
    }
}
