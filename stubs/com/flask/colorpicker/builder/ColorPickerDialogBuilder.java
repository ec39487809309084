package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Stand-in for the colour-picker dialog library's builder (no registry here serves the library):
 * collects the title, initial colour, number of colours, readout, listeners and buttons, and
 * {@link #build()} builds an AlertDialog that shows the picker view {@link ColorPickerView} with a readout of the
 * chosen colour under it.
 */
public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int initialColor;
    private int density;
    private int textColor = Color.BLACK;
    private boolean showReadout;
    private OnColorChangedListener changeListener;
    private OnColorSelectedListener selectListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    /** Starts a builder. */
    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /** The title. */
    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The initial colour. */
    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /** The wheel type; the picker draws every type alike. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** The number of colours offered. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /** The text colour of the readout. */
    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        textColor = color;
        return this;
    }

    /** Whether the readout of the chosen colour shows. */
    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        showReadout = show;
        return this;
    }

    /** Hears every change of the chosen colour. */
    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        changeListener = listener;
        return this;
    }

    /** Hears each selection. */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectListener = listener;
        return this;
    }

    /** The positive button, which hands over the chosen colour. */
    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** The negative button. */
    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog build() {
        final TextView readout = new TextView(context);
        readout.setTextColor(textColor);
        readout.setVisibility(showReadout ? View.VISIBLE : View.GONE);
        readout.setText(hex(initialColor));
        final ColorPickerView picker = new ColorPickerView(context, initialColor, density, new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                readout.setText(hex(color));
                changeListener.onColorChanged(color);
            }
        }, selectListener);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(picker);
        content.addView(readout);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveListener.onClick(dialog, picker.getSelectedColor(), picker.getAllColors());
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    private static String hex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
