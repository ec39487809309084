/*
 * Feeds the app grid from a list handed in at construction. getView reuses or inflates an item_app
 * cell, fills in the icon and label of the app at that position, and binds a fresh click listener
 * for that app. The listener is the only way a tap leaves this adapter.
 */
package com.minonex.notiforiphone.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.callback.AppIconListener;
import com.minonex.notiforiphone.models.AppInfo;

import java.util.List;

/**
 * The app grid of SlideUpPanel: each installed app's icon and name. A tap hands the app's package
 * name and icon to the AppIconListener, which puts it in a shortcut slot.
 */
public class AppInstallAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so getCount and getView see whatever the list holds at the
     * time of each call.
     */
    private List<AppInfo> apps;
    private Context context;
    /**
     * Only a row's click listener reads this, so a null listener goes unnoticed until a row is
     * tapped.
     */
    private AppIconListener listener;

    public AppInstallAdapter(List<AppInfo> apps, Context context, AppIconListener listener) {
        this.apps = apps;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not tied to an app.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a cell with no view to recycle is inflated. A recycled cell keeps its old icon,
        // label and listener until the lines below overwrite them, so each of them must be set on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        // Final so the click listener can capture it. Each bind replaces the cell's listener, so a
        // recycled cell never reports the app it showed before.
        final AppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppSelected(app.getPackageName(), app.getIcon());
            }
        });
        return convertView;
    }
}
