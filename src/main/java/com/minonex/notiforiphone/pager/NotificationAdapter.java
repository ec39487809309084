/*
 * Fills the notification list with cards built from NotifiModel entries. getView either reuses a
 * recycled card or inflates one, then rebinds every part of it: icon, title, text, time, optional
 * content view, clear control and tap handler. Because every card part is reset on each bind, a
 * recycled card never keeps the previous notification's state. Tapping the clear control hands the
 * position to the dismiss listener, which owns the removal. Tapping the card fires the
 * notification's PendingIntent when it has one, then sends the local broadcast.
 */
package com.minonex.notiforiphone.pager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.models.NotifiModel;

import java.util.ArrayList;
import java.util.Date;

/**
 * The cards of the notifications page (page 1 of MainPagerAdapter2): icon, title, text (or the
 * content view when there is no text) and post time. The clear control of a clearable card calls
 * the dismiss listener with its position; a tap on the card sends the notification's content
 * PendingIntent and the local broadcast "closeNotification".
 */
public class NotificationAdapter extends BaseAdapter {

    /** Told the position of a card whose clear control was tapped. */
    public interface NotificationDismissListener {
        void onItemDismissed(int position);
    }

    private Context context;
    /**
     * Kept as passed, not copied, so changes to this list show after notifyDataSetChanged.
     */
    private ArrayList<NotifiModel> notifications;
    private NotificationDismissListener dismissListener;

    public NotificationAdapter(Context context, ArrayList<NotifiModel> notifications,
                               NotificationDismissListener dismissListener) {
        this.context = context;
        this.notifications = notifications;
        this.dismissListener = dismissListener;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id moves to another notification once an earlier one is
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a missing recycled view is inflated; otherwise every child below is overwritten in
        // place.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        }
        final NotifiModel noty = notifications.get(position);

        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        byte[] png = noty.getIcon();
        // A null icon sets a null bitmap, which clears any icon left from the previous
        // notification on a recycled card.
        icon.setImageBitmap(png != null ? BitmapFactory.decodeByteArray(png, 0, png.length) : null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(noty.getTitle());
        ((TextView) view.findViewById(R.id.tv_text)).setText(noty.getText());
        ((TextView) view.findViewById(R.id.tv_time)).setText(
                DateFormat.getTimeFormat(context).format(new Date(noty.getPostTime())));

        FrameLayout content = (FrameLayout) view.findViewById(R.id.frm_content);
        // Emptied first because a recycled card may still hold the content view of the
        // notification it showed before.
        content.removeAllViews();
        // The content view is added only when there is no plain text, so a card shows either the
        // text field or the inflated content view.
        if (noty.getText() == null && noty.getRemoteViews() != null) {
            content.addView(noty.getRemoteViews().apply(context, content));
        }

        View clear = view.findViewById(R.id.tv_clear);
        // GONE rather than INVISIBLE, so a card that cannot be cleared leaves no empty space where
        // the control would be.
        clear.setVisibility(noty.isClearable() ? View.VISIBLE : View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; the listener is replaced on every
                // bind, so a reused card reports its current position.
                dismissListener.onItemDismissed(position);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PendingIntent pendingIntent = noty.getPendingIntent();
                // With no PendingIntent, nothing is launched, but the broadcast below is still
                // sent.
                if (pendingIntent != null) {
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        // A cancelled intent is only logged, and the broadcast still goes out.
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent("closeNotification");
                intent.putExtra("message", "This is my message!");
                // Sent after the intent on every tap, whether or not an intent existed or
                // succeeded.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        return view;
    }
}
