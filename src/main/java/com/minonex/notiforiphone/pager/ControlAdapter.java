/*
 * Binds toggle models to grid cells. getView picks each model's on or off icon resource, takes the
 * label from the control_names string array at the same position, and wires a click that reports
 * only that position. setControls swaps in another list and notifies the grid, which then binds
 * its visible cells again from the new list.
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
import com.minonex.notiforiphone.callback.IndexCallback;
import com.minonex.notiforiphone.models.ControlModel;

import java.util.List;

/**
 * The toggles row of the status bar's panel: an icon per toggle, its on or off icon by its model,
 * with the toggle's word under it.
 * A tap calls the callback with the toggle's position; setControls shows a changed list.
 */
public class ControlAdapter extends BaseAdapter {
    private List<ControlModel> controls;
    private Context context;
    private IndexCallback callback;

    public ControlAdapter(List<ControlModel> controls, Context context, IndexCallback callback) {
        this.controls = controls;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Replaces the reference rather than copying, so the caller's list is read directly from then
     * on.
     */
    public void setControls(List<ControlModel> controls) {
        this.controls = controls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return controls.size();
    }

    @Override
    public Object getItem(int position) {
        return controls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(context).inflate(R.layout.item_control, parent, false);
        }
        // Model and label are matched by position alone, so control_names must hold at least as
        // many entries as the list, in the same order. For example, position 3 shows
        // control_names[3] under model 3's icon.
        ControlModel control = controls.get(position);
        ImageView icon = (ImageView) item.findViewById(R.id.iv_control);
        // The icon is picked on every bind, so a recycled cell shows the current toggle's state
        // and not that of the toggle it last showed.
        icon.setImageResource(control.isOn() ? control.getOnIcon() : control.getOffIcon());
        ((TextView) item.findViewById(R.id.tv_control)).setText(context.getResources().getStringArray(R.array.control_names)[position]);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the index goes out. The receiver looks the toggle up itself, which is why
                // position is declared final.
                callback.onIndex(position);
            }
        });
        return item;
    }
}
