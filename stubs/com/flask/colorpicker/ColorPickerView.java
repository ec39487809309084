package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the colour-picker dialog library's picker view (no registry here serves the
 * library): rows of round colour cells, the initial colour first and then hues spaced evenly
 * around the colour wheel from it. A tap selects a cell, marks it with a border and tells the
 * change listener, then the selection listener.
 */
public class ColorPickerView extends LinearLayout {

    /** The wheel types; this stand-in draws every one as rows of round cells. */
    public enum WHEEL_TYPE {
        FLOWER
    }

    private static final int CELLS_PER_ROW = 6;

    private final Integer[] colors;
    private final View[] cells;
    private int selected;

    public ColorPickerView(Context context, int initialColor, int density, final OnColorChangedListener changeListener,
                           final OnColorSelectedListener selectListener) {
        super(context);
        setOrientation(VERTICAL);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        colors = new Integer[density];
        cells = new View[density];
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        int margin = size / 10;
        LinearLayout row = null;
        for (int i = 0; i < density; i++) {
            colors[i] = i == 0 ? initialColor
                    : Color.HSVToColor(new float[]{(hsv[0] + 360f * i / density) % 360f, 1f, 1f});
            if (i % CELLS_PER_ROW == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final int index = i;
            cells[i] = new View(context);
            cells[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    changeListener.onColorChanged(colors[index]);
                    selectListener.onColorSelected(colors[index]);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(cells[i], params);
        }
        select(0);
    }

    public int getSelectedColor() {
        return colors[selected];
    }

    public Integer[] getAllColors() {
        return colors;
    }

    /** Draws every cell in its colour, the selected one with a border. */
    private void select(int index) {
        selected = index;
        for (int i = 0; i < cells.length; i++) {
            GradientDrawable cell = new GradientDrawable();
            cell.setShape(GradientDrawable.OVAL);
            cell.setColor(colors[i]);
            if (i == index) {
                cell.setStroke(Math.round(3 * getResources().getDisplayMetrics().density), Color.GRAY);
            }
            cells[i].setBackground(cell);
        }
    }
}
