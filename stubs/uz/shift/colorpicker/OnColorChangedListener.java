package uz.shift.colorpicker;

/**
 * Stand-in for the LineColorPicker library's listener, which no registry here serves: hears the
 * colour that a tap on a {@link LineColorPicker} selects.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
