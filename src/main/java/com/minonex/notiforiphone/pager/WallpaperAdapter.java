/*
 * Shows a grid of wallpaper thumbnails, one per asset path in the list. Each path is decoded to a
 * bitmap every time its cell is bound, and a tap on a cell reports that cell's position to the
 * callback.
 */
package com.minonex.notiforiphone.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.callback.ItemClickCallback;
import com.minonex.notiforiphone.ultils.AppUtils;

import java.util.List;

/**
 * The wallpaper grid: a thumbnail per asset path; a tap on one calls onItemClick(position).
 */
public class WallpaperAdapter extends BaseAdapter {
    private List<String> paths;
    private Context context;
    private ItemClickCallback callback;

    public WallpaperAdapter(List<String> paths, Context context, ItemClickCallback callback) {
        this.paths = paths;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflated item_wallpaper root must be an ImageView, or this cast throws. A recycled
        // view is reused as it is.
        ImageView thumb = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false));
        // The asset is decoded again on every bind, on the calling thread. A path that cannot be
        // read gives null, which leaves the cell empty.
        thumb.setImageBitmap(AppUtils.getBitmapFromAsset(context, paths.get(position)));
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set again on each bind, so a recycled cell reports its new
                // position rather than the old one.
                callback.onItemClick(position);
            }
        });
        return thumb;
    }
}
