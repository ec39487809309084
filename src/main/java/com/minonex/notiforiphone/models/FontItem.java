package com.minonex.notiforiphone.models;

/**
 * A font of the font list: its name is the file name in assets/fonts (e.g. "fontsan.otf").
 */
public class FontItem {
    private String name;

    public FontItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
