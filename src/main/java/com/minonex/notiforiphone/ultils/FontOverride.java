package com.minonex.notiforiphone.ultils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default fonts (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a
 * font from the assets, so that views using that default draw in the bundled font.
 */
public class FontOverride {

    public static void setDefaultFont(Context context, String staticFieldName, String assetPath) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
        try {
            Field field = Typeface.class.getDeclaredField(staticFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
