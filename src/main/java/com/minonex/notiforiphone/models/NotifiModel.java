package com.minonex.notiforiphone.models;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

/**
 * One active notification as NotificationService reads it: content intent, post time, tag,
 * package, id (before API 21) or key, clearable flag, text (or the content view when there is no
 * text), title and icon as PNG bytes. Parcelable, since the list travels in the seri_notyfull
 * broadcast.
 */
public class NotifiModel implements Parcelable {
    private PendingIntent pendingIntent;
    private long postTime;
    private String tag;
    private String packageName;
    private int id;
    private String key;
    private boolean clearable;
    private String text;
    private RemoteViews remoteViews;
    private String title;
    private byte[] icon;

    public NotifiModel() {
    }

    protected NotifiModel(Parcel in) {
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        postTime = in.readLong();
        tag = in.readString();
        packageName = in.readString();
        id = in.readInt();
        key = in.readString();
        clearable = in.readInt() != 0;
        text = in.readString();
        remoteViews = in.readParcelable(RemoteViews.class.getClassLoader());
        title = in.readString();
        icon = in.createByteArray();
    }

    /** Content intent. */
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /** Post time, milliseconds since the epoch. */
    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    /** Tag. */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Package name. */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Id (before API 21). */
    public void setId(int id) {
        this.id = id;
    }

    /** Key (API 21 on). */
    public void setKey(String key) {
        this.key = key;
    }

    /** Clearable. */
    public void setClearable(boolean clearable) {
        this.clearable = clearable;
    }

    /** Text. */
    public void setText(String text) {
        this.text = text;
    }

    /** Content view, set when there is no text. */
    public void setRemoteViews(RemoteViews remoteViews) {
        this.remoteViews = remoteViews;
    }

    /** Title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Icon as PNG bytes. */
    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public long getPostTime() {
        return postTime;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public boolean isClearable() {
        return clearable;
    }

    public String getText() {
        return text;
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    public String getTitle() {
        return title;
    }

    public byte[] getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pendingIntent, flags);
        dest.writeLong(postTime);
        dest.writeString(tag);
        dest.writeString(packageName);
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeInt(clearable ? 1 : 0);
        dest.writeString(text);
        dest.writeParcelable(remoteViews, flags);
        dest.writeString(title);
        dest.writeByteArray(icon);
    }

    public static final Creator<NotifiModel> CREATOR = new Creator<NotifiModel>() {
        @Override
        public NotifiModel createFromParcel(Parcel in) {
            return new NotifiModel(in);
        }

        @Override
        public NotifiModel[] newArray(int size) {
            return new NotifiModel[size];
        }
    };
}
