/*
 * Shows the bundled thumbnail backgrounds in a grid and opens ActivityEditBackground for the one
 * tapped. initViews lists the "thum_bg" assets and hands them, together with itemClickListener, to
 * WallpaperAdapter. The callback passes the tapped grid index as the "position" extra.
 */
package com.minonex.notiforiphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.minonex.notiforiphone.pager.WallpaperAdapter;
import com.minonex.notiforiphone.callback.ItemClickCallback;
import com.minonex.notiforiphone.ultils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivitySetBackground extends Activity {
    private GridView gridView;
    private WallpaperAdapter adapter;
    private List<String> thumbnailPaths;

    private void initViews(){
        gridView = (GridView)findViewById(R.id.grd_background);
        thumbnailPaths = new ArrayList<>();
        thumbnailPaths = AppUtils.listAssetFiles(this, "thum_bg");
        // The adapter reports taps through itemClickListener as an index into thumbnailPaths.
        adapter = new WallpaperAdapter(thumbnailPaths, this, itemClickListener);
        gridView.setAdapter(adapter);
    }

    /**
     * Opens the editor for the tapped item.
     */
    ItemClickCallback itemClickListener = new ItemClickCallback() {
        @Override
        public void onItemClick(int position) {
            Intent intent = new Intent(ActivitySetBackground.this, ActivityEditBackground.class);
            // The editor uses this index into its own "large_bg" listing, so both asset folders
            // must keep the same order and count.
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setbackground);
        initViews();
    }
}
