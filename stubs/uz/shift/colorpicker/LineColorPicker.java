package uz.shift.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import uz.shift.colorpicker.ColorPickerResources.LineColorPickerStyleable;
import uz.shift.colorpicker.ColorPickerResources.OrientationIds;

/**
 * Stand-in for the LineColorPicker library widget, which no registry here serves: a line of
 * colour cells from the XML attributes colors (an array), orientation and selectedColorIndex.
 * A tap selects a cell, marks it with a border and calls onColorChanged with its colour.
 */
public class LineColorPicker extends LinearLayout {

    private int[] colors = new int[0];
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, LineColorPickerStyleable.LineColorPicker);
        int arrayId = a.getResourceId(LineColorPickerStyleable.LineColorPicker_colors, 0);
        int orientation = a.getInt(LineColorPickerStyleable.LineColorPicker_orientation,
                OrientationIds.horizontal);
        int selected = a.getInt(LineColorPickerStyleable.LineColorPicker_selectedColorIndex, -1);
        a.recycle();
        boolean vertical = orientation == OrientationIds.vertical;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        if (arrayId != 0) {
            TypedArray array = getResources().obtainTypedArray(arrayId);
            colors = new int[array.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = array.getColor(i, Color.BLACK);
            }
            array.recycle();
        }
        for (int i = 0; i < colors.length; i++) {
            final int index = i;
            View cell = new View(context);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (listener != null) {
                        listener.onColorChanged(colors[index]);
                    }
                }
            });
            addView(cell, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
                    : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(selected);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Draws every cell in its colour, the selected one with a border. */
    private void select(int index) {
        int border = Math.round(3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable cell = new GradientDrawable();
            cell.setColor(colors[i]);
            if (i == index) {
                cell.setStroke(border, Color.GRAY);
            }
            getChildAt(i).setBackground(cell);
        }
    }
}
