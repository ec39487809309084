package com.flask.colorpicker;

/**
 * Stand-in for the colour-picker dialog library's selection listener (no registry here serves the
 * library): hears the colour that a tap in the picker {@link ColorPickerView} selects.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
