/*
 * Supplies a fixed two-page pager. Each page view is built in code when the pager asks for it and
 * removed when the pager drops it, and the view itself serves as the page's key.
 */
package com.minonex.notiforiphone.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.minonex.notiforiphone.music.MusicPlayerView;
import com.minonex.notiforiphone.music.SlideUpPanel;

/**
 * The two pages of ServiceSmartControl's pager: 0 the device controls and app shortcuts
 * (SlideUpPanel), 1 the music page (MusicPlayerView).
 */
public class MainPagerAdapter extends PagerAdapter {
    private Context context;

    public MainPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any position other than 0 gets the music page. A new view is built on every
        // instantiation, so a page's state does not survive its removal.
        View page = position == 0 ? new SlideUpPanel(context) : new MusicPlayerView(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
