package com.flask.colorpicker;

/**
 * Stand-in for the colour-picker dialog library's change listener (no registry here serves the
 * library): hears every colour that becomes the chosen one in the picker {@link ColorPickerView}.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
