/*
 * Holds constant integer ids: three attribute ids, a styleable array listing those attributes in a
 * fixed order with an index constant for each position, and two orientation ids.
 */
package uz.shift.colorpicker;

/**
 * Resource identifiers for the UI of the color picker view.
 */
public final class ColorPickerResources {

    /**
     * Attribute ids.
     */
    public static final class AttributeIds {
        public static final int orientation = 2130772260;
        public static final int colors = 2130772261;
        public static final int selectedColorIndex = 2130772262;
    }

    /**
     * Styleable for the line color picker.
     */
    public static final class LineColorPickerStyleable {
        public static final int[] LineColorPicker = {
                AttributeIds.orientation,
                AttributeIds.colors,
                AttributeIds.selectedColorIndex
        };

        /**
         * Each index equals its attribute's position in the LineColorPicker array, so reordering
         * that array means changing these three indices to match.
         */
        public static final int LineColorPicker_orientation = 0;
        public static final int LineColorPicker_colors = 1;
        public static final int LineColorPicker_selectedColorIndex = 2;
    }

    /**
     * Orientation IDs.
     */
    public static final class OrientationIds {
        public static final int horizontal = 2131624005;
        public static final int vertical = 2131624006;
    }
}
