/*
 * At application start, passes four default typeface names to FontOverride.setDefaultFont, each
 * with the bundled fonts/fontsan.otf asset.
 */
package com.minonex.notiforiphone.ultils;

import android.app.Application;

public class Aplicaition extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

        FontOverride.setDefaultFont(this, "DEFAULT", "fonts/fontsan.otf");
        FontOverride.setDefaultFont(this, "MONOSPACE", "fonts/fontsan.otf");
        FontOverride.setDefaultFont(this, "SERIF", "fonts/fontsan.otf");
        FontOverride.setDefaultFont(this, "SANS_SERIF", "fonts/fontsan.otf");

    }
}
