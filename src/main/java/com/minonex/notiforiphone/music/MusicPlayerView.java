/*
 * Inflates a music control panel with track text, artwork, previous/play-pause/next buttons, a
 * track position bar and a music-stream volume bar. Where the remote control display interface
 * exists and the saved "ACCESS" preference is true, it binds to the notification service and hands
 * it the client update listener. Once connected, metadata callbacks fill the text and artwork and
 * set duration, and playback-state callbacks swap the play/pause icon and start or stop a
 * one-second progress updater on the shared handler. Fields bound, playing and duration are shared
 * by those callbacks, the updater and the click and seek handlers, and releaseService undoes the
 * binding.
 */
package com.minonex.notiforiphone.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController.MetadataEditor;
import android.media.RemoteController.OnClientUpdateListener;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minonex.notiforiphone.NotificationService;
import com.minonex.notiforiphone.NotificationService.LocalBinder;
import com.minonex.notiforiphone.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MusicPlayerView extends RelativeLayout implements View.OnClickListener{

    /**
     * Looked up by bindViews from the inflated layout, so they are null until getUIFromXML has
     * run.
     */
    protected ImageView albumArt;
    protected ImageView prevButton;
    protected ImageView playPauseButton;
    protected ImageView nextButton;
    protected TextView titleText;
    protected TextView albumText;
    protected TextView artistText;
    protected SeekBar trackScrubber;
    /**
     * Assigned only in onServiceConnected; every use is guarded by bound.
     */
    protected NotificationService service;
    protected boolean bound = false;
    /**
     * Created with the looper of the thread that constructs the view, so posted updates run on
     * that thread.
     */
    protected Handler handler = new Handler();
    protected boolean playing = false;
    /**
     * Track length in milliseconds, used as the divisor when mapping positions to scrubber
     * progress.
     */
    protected long duration = 1L; // set a nonzero initial value
    private android.content.SharedPreferences prefs;

    private OnClientUpdateListener clientUpdateListener =
            new OnClientUpdateListener() {
                // Tracks whether the client reports position updates; the progress updater is
                // posted on PLAYING only while this is true.
                private boolean transportEnabled = false;

                private boolean isFlagSet(int flags) {
                    return (flags & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE)
                            != 0;
                }

                @Override
                public void onClientChange(boolean clearing) {
                }

                @Override
                public void onClientMetadataUpdate(MetadataEditor metadataEditor) {
                    // Artist falls back to the album artist, then to the localized unknown string.
                    artistText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
                            metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
                                    getContext().getString(R.string.unknown))));
                    titleText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE,
                            getContext().getString(R.string.unknown)));
                    albumText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
                            getContext().getString(R.string.unknown)));
                    // A missing duration yields 1 rather than 0, keeping the divisor nonzero.
                    duration = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1L);
                    // A missing artwork bitmap passes null, clearing the previous image.
                    albumArt.setImageBitmap(metadataEditor.getBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, null));
                }

                @Override
                public void onClientPlaybackStateUpdate(int state) {
                    // Default shares the stopped branch, so any state other than PLAYING is shown
                    // with the play icon and stops position polling.
                    switch (state) {
                        case RemoteControlClient.PLAYSTATE_STOPPED:
                        case RemoteControlClient.PLAYSTATE_PAUSED:
                        default:
                            handler.removeCallbacks(progressUpdater);
                            playing = false;
                            playPauseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_media_play));
                            break;
                        case RemoteControlClient.PLAYSTATE_PLAYING:
                            if (transportEnabled) {
                                handler.post(progressUpdater);
                            }
                            playing = true;
                            playPauseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_media_pause));
                    }
                }

                // Also moves the scrubber to the reported position. With a max of 100, position
                // 30000 and duration 120000, progress is 100 * 30000 / 120000 = 25.
                @Override
                public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                                        long currentPosMs, float speed) {
                    switch (state) {
                        case RemoteControlClient.PLAYSTATE_STOPPED:
                        case RemoteControlClient.PLAYSTATE_PAUSED:
                        default:
                            handler.removeCallbacks(progressUpdater);
                            playing = false;
                            playPauseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_media_play));
                            break;
                        case RemoteControlClient.PLAYSTATE_PLAYING:
                            if (transportEnabled) {
                                handler.post(progressUpdater);
                            }
                            playing = true;
                            playPauseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_media_pause));
                    }

                    // The product is computed in long because currentPosMs is long, so the
                    // multiplication happens before the integer division.
                    if (duration != 0) {
                        trackScrubber.setProgress((int) (trackScrubber.getMax() * currentPosMs / duration));
                    }
                }

                @Override
                public void onClientTransportControlUpdate(int transportControlFlags) {
                    // Enabling the scrubber and polling both follow the position-update flag.
                    transportEnabled = isFlagSet(transportControlFlags);
                    if (transportEnabled) {
                        trackScrubber.setEnabled(true);
                        handler.post(progressUpdater);
                    } else {
                        trackScrubber.setEnabled(false);
                        handler.removeCallbacks(progressUpdater);
                    }
                }
            };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // The cast assumes the bound service returns its LocalBinder.
            LocalBinder mLocalBinder = (LocalBinder) binder;
            service = mLocalBinder.getService();
            // The remote controller is registered before the listener is attached, so updates
            // reach this view only after both steps.
            service.registerRemoteController();
            service.setClientUpdateListener(clientUpdateListener);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the service reference stays but is no longer used by
            // guarded code.
            bound = false;
        }
    };

    /**
     * Re-posts itself every second while bound and duration is nonzero; once either check fails
     * the chain ends until something posts it again. With a max of 100, position 45000 and
     * duration 180000, progress is 25.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (bound && duration != 0) {
                trackScrubber.setProgress((int) (service.getPlaybackPosition()
                        * trackScrubber.getMax() / duration));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Every constructor inflates the layout and binds views, so the fields are ready before any
     * callback.
     */
    public MusicPlayerView(Context context) {
        super(context);
        getUIFromXML();
    }

    public MusicPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getUIFromXML();
    }

    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        getUIFromXML();
    }

    /**
     * Must run after inflation, or findViewById finds nothing.
     */
    private void bindViews()     {
        prevButton = (ImageView) findViewById(R.id.prev_button);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button);
        nextButton = (ImageView) findViewById(R.id.next_button);
        titleText = (TextView) findViewById(R.id.title_text);
        albumText = (TextView) findViewById(R.id.album_text);
        artistText = (TextView) findViewById(R.id.artist_text);
        albumArt = (ImageView) findViewById(R.id.album_art);
        trackScrubber = (SeekBar) findViewById(R.id.track_scrubber);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        // Volume bar spans 0 to the music stream's maximum and starts at the current volume.
        DiscreteSeekBar seekBar = (DiscreteSeekBar)findViewById(R.id.dsb_volume_mode);
        final AudioManager audioManager = (AudioManager)(MusicPlayerView.this.getContext().getSystemService(MusicPlayerView.this.getContext().AUDIO_SERVICE));
        int maxV = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        int currentV = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        seekBar.setMax(maxV);
        seekBar.setProgress(currentV);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Flags of 0 change the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        albumArt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent launchPlayer =
                        new Intent(android.provider.MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                // NEW_TASK is needed because the context may not be an activity.
                launchPlayer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(launchPlayer);
            }
        });
    }

    /**
     * Installs the scrubber listener and, when the preference allows, starts the service binding.
     */
    private void setUpControls() {
        trackScrubber.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (bound) {
                            if (fromUser) {
                                // Maps progress back to milliseconds: progress 50 of max 100 with
                                // duration 200000 seeks to 100000. Only user drags seek, so
                                // programmatic updates from the updater do not loop back.
                                service.seekTo(progress * duration / seekBar.getMax());
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Polling stops during a drag so it does not move the thumb under the
                        // finger.
                        handler.removeCallbacks(progressUpdater);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Polling resumes after the drag; the updater stops itself if the service
                        // is not bound.
                        handler.post(progressUpdater);
                    }
                });

        // The same "ACCESS" check gates both binding here and unbinding in releaseService.
        prefs = getContext().getSharedPreferences("SAVE",Context.MODE_PRIVATE);
        if(prefs.getBoolean("ACCESS",false)){
            Intent intent = new Intent("com.minonex.notiforiphone.BIND_RC_CONTROL_SERVICE");
            // Setting the package makes the bind intent explicit, limited to this app's own
            // service.
            intent.setPackage("com.minonex.notiforiphone");
            getContext().bindService(intent, serviceConnection, getContext().BIND_AUTO_CREATE);
        }
    }

    public void releaseService(){
        // prefs stays null where setUpControls never ran, and then nothing was bound.
        if(prefs != null && prefs.getBoolean("ACCESS",false)) {
            if (bound) {
                // The remote controller is unregistered only if the connection completed. Clearing
                // bound also ends the progress updater's chain.
                service.unregisterRemoteController();
                service.setClientUpdateListener(null);
                bound = false;
            }
            // Unbinds whenever the preference is set, even if the connection never reported
            // connected.
            getContext().unbindService(serviceConnection);
        }
        this.clearFocus();
    }

    /**
     * Attaches the layout directly to this view, then binds the child views.
     */
    public void getUIFromXML() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.music_page1_layout, this, true);
        bindViews();
        // playback controls are only set up where the remote control display interface exists
        try {
            Class.forName("android.media.IRemoteControlDisplay");
            setUpControls();
        } catch (ClassNotFoundException cnfe) {
            // When the class is missing, bound stays false, so the buttons and scrubber do
            // nothing.
            cnfe.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button acts only while bound; unknown ids are ignored.
        int id = v.getId();

        switch(id) {
            case R.id.prev_button:
                if (bound) {
                    service.previous();
                }
                break;
            case R.id.play_pause_button:
                if (bound) {
                    // The playing flag, set from playback-state callbacks, decides whether a tap
                    // pauses or plays.
                    if (playing) {
                        service.pause();
                    } else {
                        service.play();
                    }
                }
                break;
            case R.id.next_button:
                if (bound) {
                    service.next();
                }
                break;
        }
    }

}
