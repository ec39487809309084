/*
 * Lets the user pick one of four clock formats by tapping a sample, and each sample shows the
 * current time in its format. onCreate inflates the views, opens the "SAVE" preferences and starts
 * a TimeUpdateTask. It also registers timeTickReceiver for minute ticks and clock or timezone
 * changes, and each event starts a new task; onDestroy unregisters the receiver. Each task formats
 * the time in the background into the shared fields time12hText, time24hText and amPm. On
 * completion the task splits those fields into hour and minute, pads them and writes them into the
 * sample views. A tap stores that sample's key under "FORMATTIME" and sends a local
 * "setFormatTime" broadcast.
 */
package com.minonex.notiforiphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minonex.notiforiphone.ultils.FontsanTextViewCustom;
import com.minonex.notiforiphone.view.CustomTextFontIOS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity itself is the click listener for the four sample layouts, and onClick tells them
 * apart by comparing view references.
 */
public class ActivitySelectFormatTime extends Activity implements View.OnClickListener{

    //title layout select format time
    private CustomTextFontIOS formatTimeView;
    //back in choose format time
    private FontsanTextViewCustom backButton;
    //title layout 12h AM
    private FontsanTextViewCustom hour12hAM;
    private FontsanTextViewCustom minutes12hAM;
    private FontsanTextViewCustom space12hAM;
    private FontsanTextViewCustom unlockAmPm12hAM;
    private LinearLayout layout12hAM;


    //title layout 12h AM keypadlock
    private LinearLayout layoutAm12h;
    private FontsanTextViewCustom hour12h;
    private FontsanTextViewCustom space12h;
    private FontsanTextViewCustom minutes12h;
    private FontsanTextViewCustom unlockAm12h;

    //title layout 24h AM
    private FontsanTextViewCustom hour24hAM;
    private FontsanTextViewCustom minutes24hAM;
    private FontsanTextViewCustom space24hAM;
    private FontsanTextViewCustom unlockAm24hAM;
    private LinearLayout layout24hAM;

    //title layout 12 keypadlock
    private FontsanTextViewCustom hour12;
    private FontsanTextViewCustom minutes12;
    private FontsanTextViewCustom space12;
    private FontsanTextViewCustom unlockAm12;
    private LinearLayout layout12;

    private RelativeLayout enableLayout;

    private Intent intent;
    private SharedPreferences prefs;
    /**
     * Written by doInBackground on a worker thread and read after onPostExecute on the main
     * thread; AsyncTask makes the worker's writes visible to onPostExecute.
     */
    private String time24hText;
    private String time12hText;
    private String amPm;
    private String dayOfMonth;
    private String formatLabel;


    /**
     * Must run after setContentView, since findViewById searches the inflated layout and returns
     * null before it.
     */
    private void initViews() {
        enableLayout =(RelativeLayout)findViewById(R.id.ln_enable);
        formatTimeView = (CustomTextFontIOS) findViewById(R.id.tv_formatTime);

        // back
        backButton = (FontsanTextViewCustom) findViewById(R.id.textBack);

        // layout 12h AM
        layout12hAM = (LinearLayout)findViewById(R.id.lnl_inforDay12hAM);
        hour12hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeHour12hAM);
        unlockAm12h = (FontsanTextViewCustom) findViewById(R.id.txv_layout_unlock_am12h);
        space12hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeSpace12hAM);
        minutes12hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeMinuts12hAM);
        unlockAmPm12hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_unlock_am12hAM);

        // layout 12h AM keypad lock
        layoutAm12h = (LinearLayout)findViewById(R.id.lnl_inforDayAM12h);
        hour12h =(FontsanTextViewCustom) findViewById(R.id.txv_layout_timeHour12h);
        space12h = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeSpace12h);
        minutes12h = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeMinuts12h);

        // layout 24h AM
        layout24hAM = (LinearLayout)findViewById(R.id.lnl_inforDay24hAM);
        hour24hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeHour24hAM);
        space24hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeSpace24hAM);
        minutes24hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeMinuts24hAM);
        unlockAm24hAM = (FontsanTextViewCustom) findViewById(R.id.txv_layout_unlock_am24hAM);

        // layout 12h
        layout12 = (LinearLayout)findViewById(R.id.lnl_inforDay12);
        unlockAm12 = (FontsanTextViewCustom) findViewById(R.id.txv_layout_unlock_am12);
        hour12 = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeHour12);
        space12 = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeSpace12);
        minutes12 = (FontsanTextViewCustom) findViewById(R.id.txv_layout_timeMinuts12);

        // Only the four container layouts get clicks, so a tap anywhere inside a sample reports
        // its container to onClick.
        layout12hAM.setOnClickListener(this);
        layoutAm12h.setOnClickListener(this);
        layout24hAM.setOnClickListener(this);
        layout12.setOnClickListener(this);
    }
    /**
     * Writes the same hour, minute and AM/PM text into the three 12-hour samples.
     */
    private void showTime12h(String hour12h, String minutes12h, String ampm12h) {
        //layout 12h AM
        hour12hAM.setText(hour12h);
        minutes12hAM.setText(minutes12h);
        unlockAmPm12hAM.setText(String.valueOf(ampm12h));

        //layout 12h AM keypad lock
        this.hour12h.setText(hour12h);
        space12h.setText(":");
        this.minutes12h.setText(minutes12h);
        unlockAm12h.setText(String.valueOf(ampm12h));

        //layout 12h
        unlockAm12.setText(String.valueOf(ampm12h));
        hour12.setText(hour12h);
        space12.setText(":");
        minutes12.setText(minutes12h);

    }
    private void sendFormatChangedBroadcast() {
        Intent intent = new Intent("setFormatTime");
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * The 24-hour sample also receives the AM/PM marker, so it shows text such as "13" "07" "PM".
     */
    private void showTime24h(String hour24h, String minutes24h, String ampm24h ) {
        hour24hAM.setText(hour24h);
        space24hAM.setText(":");
        minutes24hAM.setText(minutes24h);
        unlockAm24hAM.setText(String.valueOf(ampm24h));

    }
    @Override
    public void onClick(View view) {
        // Each sample maps to its own stored key: layout12 to "Time_12", layoutAm12h to
        // "AMTime_12", layout12hAM to "Time_12AM" and layout24hAM to "Time_24". A click from any
        // other view changes nothing.
        if(view== layout12){
            Log.d("jdoe", "lnlInforDay12");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("FORMATTIME", "Time_12");
            // commit writes synchronously before the broadcast is sent, so a receiver that reads
            // "FORMATTIME" gets the new key.
            editor.commit();
            sendFormatChangedBroadcast();
        }
        else if(view == layoutAm12h){
            Log.d("jdoe", "lnl_inforDayAM12h");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("FORMATTIME", "AMTime_12");
            editor.commit();
            sendFormatChangedBroadcast();
        }
        else if(view == layout12hAM){
            Log.d("jdoe", "lnlInforDay12hAM");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("FORMATTIME", "Time_12AM");
            editor.commit();
            sendFormatChangedBroadcast();

        }
        else if(view == layout24hAM){
            Log.d("jdoe", "lnlInforDay24hAM");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("FORMATTIME", "Time_24");
            editor.commit();
            sendFormatChangedBroadcast();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_format_time);
        initViews();
        // Opened after initViews attaches the click listeners, but taps cannot be delivered before
        // onCreate returns, so prefs is set by the time onClick runs.
        prefs = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });
        // Fills the samples right away, because the receiver only fires at the next minute tick.
        new TimeUpdateTask().execute();
        // register time change events
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // ACTION_TIME_TICK reaches only receivers registered in code, not in the manifest. This
        // registration and the unregister in onDestroy must stay paired, or the receiver leaks or
        // the unregister throws.
        registerReceiver(timeTickReceiver, new IntentFilter(filter));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new task is built for each event, because an AsyncTask instance can execute only
            // once.
            new TimeUpdateTask().execute();
        }
    };
    private class TimeUpdateTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Calendar calendar = Calendar.getInstance();
            calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            calendar.get(Calendar.HOUR);
            calendar.get(Calendar.DAY_OF_WEEK);
            dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            if ( dayOfMonth.length() < 2){
                String paddedDay = "0" + dayOfMonth;
            }

            //12h
            Date now = new Date();
            SimpleDateFormat sdf12h = new SimpleDateFormat("h:mm");
            time24hText = sdf12h.format(now);

            // 12h AM
            time12hText = sdf12h.format(now);
            sdf12h = new SimpleDateFormat("a");
            amPm = sdf12h.format(now);

            // 24h
            Date date24h = new Date();
            // "H" counts hours 0 to 23, so 00:30 becomes "0:30" and 13:07 becomes "13:07".
            SimpleDateFormat sdf24h = new SimpleDateFormat("H:mm");
            time24hText = sdf24h.format(date24h);
            Log.d("jdoe", "hour24h: " + time24hText);


            // 12h and AM/PM
            Date date12h = new Date();
            SimpleDateFormat sdf12hh = new SimpleDateFormat("h:mm");
            // "h" counts hours 1 to 12, so 13:07 gives "1:07" and 00:30 gives "12:30". "a" gives
            // the locale's AM/PM marker, for example "PM" at 13:07.
            time12hText = sdf12hh.format(date12h);
            sdf12hh = new SimpleDateFormat("a");
            amPm = sdf12hh.format(date12h);

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so this Handler posts to the main looper. The
            // Thread's run is called directly rather than started, so the body runs on the main
            // thread, where view updates must happen.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    //12h
                                    String[] arrayTime = time12hText.split(":");
                                    String hour12h = arrayTime[0];
                                    String minutes12h = arrayTime[1];

                                    if (hour12h.length() < 2) {
                                        hour12h = "0" + hour12h;
                                    }
                                    if (minutes12h.length() < 2) {
                                        minutes12h = "0" + minutes12h;
                                    }
                                    showTime12h(hour12h,minutes12h, String.valueOf(amPm));


                                    //24h
                                    String[] arrayTime24 = time24hText.split(":");
                                    String hour24h = arrayTime24[0];
                                    String minutes24h = arrayTime24[1];

                                    // A single-digit hour like "7" becomes "07".
                                    if (hour24h.length() < 2) {
                                        hour24h = "0" + hour24h;
                                    }
                                    if (minutes24h.length() < 2) {
                                        minutes24h = "0" + minutes24h;
                                    }
                                    showTime24h(hour24h,minutes24h, String.valueOf(amPm));

                                }
                            }
                    ).run();
                }
            });
        }

    }
}
