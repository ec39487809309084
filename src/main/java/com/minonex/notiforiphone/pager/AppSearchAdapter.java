package com.minonex.notiforiphone.pager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonex.notiforiphone.models.AppInfo;
import com.minonex.notiforiphone.R;

import java.util.ArrayList;

/**
 * The app grid of the status bar's search: each app's icon and name. A tap launches the app and
 * sends the local broadcast "closeNotification", which closes the panel. The list is the caller's
 * and is refilled by it in place.
 */
public class AppSearchAdapter extends BaseAdapter {
    private ArrayList<AppInfo> apps;
    private Context context;

    public AppSearchAdapter(ArrayList<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        final AppInfo app = apps.get(position);
        ((ImageView) view.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.tv_app_name)).setText(app.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (launch != null) {
                    // Started from a service, so it needs a task of its own.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
                Intent close = new Intent("closeNotification");
                close.putExtra("message", "This is my message!");
                LocalBroadcastManager.getInstance(context).sendBroadcast(close);
            }
        });
        return view;
    }
}
