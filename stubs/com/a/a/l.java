package com.a.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for an image-loading library (no registry here serves it): {@code l.a(context).a(uri)
 * .a(imageView)} loads the image at a "file:///android_asset/..." uri, read from the assets, into
 * the view.
 */
public class l {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final Context context;

    private l(Context context) {
        this.context = context;
    }

    public static l a(Context context) {
        return new l(context);
    }

    public Request a(String uri) {
        return new Request(uri);
    }

    /** The load of one uri. */
    public class Request {

        private final String uri;

        Request(String uri) {
            this.uri = uri;
        }

        /** Loads the image into the view; an unreadable uri leaves the view as it is. */
        public void a(ImageView view) {
            try {
                InputStream in = context.getAssets().open(uri.substring(ASSET_PREFIX.length()));
                try {
                    view.setImageBitmap(BitmapFactory.decodeStream(in));
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                // Nothing to show.
            }
        }
    }
}
