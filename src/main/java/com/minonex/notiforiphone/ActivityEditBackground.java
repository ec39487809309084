/*
 * Shows one bundled large background under a blur overlay and lets the user set the blur radius
 * and save the choice. The background is picked by the "position" extra. onCreate inflates the
 * layout and calls initViews, which lists the "large_bg" assets, loads the chosen one with Glide
 * and wires up the seek bar and the save button. The seek bar listener keeps blurRadius in step
 * with the overlay. Saving writes position and blurRadius to the "SAVE" preferences, then sends a
 * local "changeBackground" broadcast.
 */
package com.minonex.notiforiphone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonex.notiforiphone.ultils.AppUtils;
import com.minonex.notiforiphone.view.BlurBackground;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ActivityEditBackground extends Activity {
    private ImageView wallpaperView;
    private BlurBackground blurView;
    private DiscreteSeekBar radiusSeekBar;
    private TextView saveButton;
    private List<String> backgroundPaths;
    private Intent launchIntent;
    private Handler handler;
    /**
     * Starts at 2 to match the seek bar's initial progress, so 2 is what gets saved if the user
     * never moves the bar.
     */
    private Integer blurRadius = 2;
    private Integer position = 0;

    private void initViews() {
        wallpaperView = (ImageView) findViewById(R.id.img_wallpaper);
        blurView = (BlurBackground) findViewById(R.id.blurring_view);
        radiusSeekBar = (DiscreteSeekBar) findViewById(R.id.skb_setRadiusBlur);
        blurView.setBlurredView(wallpaperView);
        saveButton = (TextView)findViewById(R.id.tv_setRadiusBlur);
        backgroundPaths = new ArrayList<>();
        backgroundPaths = AppUtils.listAssetFiles(this, "large_bg");
        launchIntent = getIntent();
        // The index comes from the thumbnail grid, which lists "thum_bg", but here it indexes the
        // "large_bg" listing, so both folders must list in the same order. A missing extra falls
        // back to 0, and an index past the end of the list makes get throw.
        position = launchIntent.getIntExtra("position", 0);
        Glide.with(this)
                .load("file:///android_asset/" + backgroundPaths.get(position))
                .into(wallpaperView);
        // The listener is attached only after this call, so no progress callback fires for the
        // initial value and blurRadius keeps its default of 2.
        radiusSeekBar.setProgress(2);
        radiusSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                blurView.setBlurRadius(value);
                // Forces the overlay to redraw with the new radius.
                blurView.invalidate();
                blurRadius = value;
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("SAVE", MODE_PRIVATE);
                SharedPreferences.Editor saveEditor = sharedPreferences.edit();
                // Stores the index, not the asset path, so a reader must resolve it against the
                // same "large_bg" listing. The two flags mark a background as set and a gallery
                // image as not in use.
                saveEditor.putInt("BACKGROUND", position);
                saveEditor.putInt("blur_radius", blurRadius);
                saveEditor.putBoolean("setbackground", true);
                saveEditor.putBoolean("set_background_gallery", false);
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // receiver of the broadcast below that reads "SAVE" already sees the new values.
                saveEditor.apply();
                AppUtils.showToast(ActivityEditBackground.this, "Save");
                sendBackgroundChangedBroadcast();
            }
        });
    }

    private void sendBackgroundChangedBroadcast() {
        // Local broadcasts stay inside this app's process, so only receivers registered with
        // LocalBroadcastManager for "changeBackground" get it.
        Intent intent = new Intent("changeBackground");
        intent.putExtra("message", "Changed background!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_background_layout);
        initViews();
    }
}
