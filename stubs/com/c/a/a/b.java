package com.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c.a.e;
import com.c.a.f;
import com.c.a.g;

/**
 * Stand-in for the colour-picker dialog library's builder (no registry here serves the library):
 * collects the title, initial colour, number of colours, readout, listeners and buttons, and
 * {@link #d()} builds an AlertDialog that shows the picker view {@link e} with a readout of the
 * chosen colour under it.
 */
public class b {

    private final Context context;
    private String title;
    private int initialColor;
    private int density;
    private int textColor = Color.BLACK;
    private boolean showReadout;
    private f changeListener;
    private g selectListener;
    private String positiveText;
    private a_2 positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private b(Context context) {
        this.context = context;
    }

    /** Starts a builder. */
    public static b a(Context context) {
        return new b(context);
    }

    /** The title. */
    public b a(String title) {
        this.title = title;
        return this;
    }

    /** The initial colour. */
    public b b(int color) {
        initialColor = color;
        return this;
    }

    /** The wheel type; the picker draws every type alike. */
    public b a(e.a_2 type) {
        return this;
    }

    /** The number of colours offered. */
    public b c(int density) {
        this.density = density;
        return this;
    }

    /** The text colour of the readout. */
    public b d(int color) {
        textColor = color;
        return this;
    }

    /** Whether the readout of the chosen colour shows. */
    public b c(boolean show) {
        showReadout = show;
        return this;
    }

    /** Hears every change of the chosen colour. */
    public b a(f listener) {
        changeListener = listener;
        return this;
    }

    /** Hears each selection. */
    public b a(g listener) {
        selectListener = listener;
        return this;
    }

    /** The positive button, which hands over the chosen colour. */
    public b a(String text, a_2 listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /** The negative button. */
    public b a(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog d() {
        final TextView readout = new TextView(context);
        readout.setTextColor(textColor);
        readout.setVisibility(showReadout ? View.VISIBLE : View.GONE);
        readout.setText(hex(initialColor));
        final e picker = new e(context, initialColor, density, new f() {
            @Override
            public void a(int color) {
                readout.setText(hex(color));
                changeListener.a(color);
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
                        positiveListener.a(dialog, picker.getSelectedColor(), picker.getAllColors());
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    private static String hex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
