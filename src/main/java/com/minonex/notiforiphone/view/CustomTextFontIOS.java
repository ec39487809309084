package com.minonex.notiforiphone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title TextView of the time format screen, shown in the bundled font (assets/fonts/fontsan.otf).
 */
public class CustomTextFontIOS extends TextView {
    public CustomTextFontIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontsan.otf"));
    }
}
