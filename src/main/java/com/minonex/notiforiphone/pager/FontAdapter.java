/*
 * Shows each font as one TextView row whose text is the font's file name and whose typeface is
 * loaded from that same file under the fonts/ asset folder.
 */
package com.minonex.notiforiphone.pager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.models.FontItem;

import java.util.List;

/**
 * The font list of the status-bar text screen: a row per font file of assets/fonts, its name shown
 * in that font.
 */
public class FontAdapter extends BaseAdapter {
    private List<FontItem> fonts;
    private Context context;

    public FontAdapter(List<FontItem> fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the item_font layout must be a TextView, since the row, new or recycled, is
        // cast to one.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
        String name = fonts.get(position).getName();
        row.setText(name);
        // The asset path is built from the name, e.g. fontsan.otf loads fonts/fontsan.otf. A new
        // Typeface is read from assets on every bind, even when a recycled row already shows that
        // font.
        row.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + name));
        return row;
    }
}
