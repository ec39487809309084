/*
 * Dialog that shows the custom_dialog layout with a name field and two buttons. Pressing tv_ok
 * saves the trimmed text under "MOBINAME" in the private "SAVE" preferences and sends a local
 * "custom_name" broadcast. Either button then closes the dialog. The views and preferences are
 * bound in onCreate, so clicks can only be handled once the dialog has been created.
 */
package com.minonex.notiforiphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.minonex.notiforiphone.R;
import com.minonex.notiforiphone.service.StatusBarNotificationService;

public class CustomNameDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    Context context;
    private TextView cancelButton, okButton;
    private EditText nameInput;
    private SharedPreferences prefs;
    StatusBarNotificationService notificationService;
    Intent serviceIntent;

    public CustomNameDialog(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Goes through LocalBroadcastManager, so only receivers in this app that are registered for
     * "custom_name" get it; the extra is a fixed text and does not carry the name.
     */
    private void sendNameBroadcast() {

        Intent intent = new Intent("custom_name");

        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Every click dismisses the dialog, but only tv_ok saves, so cancel simply closes it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok: {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // Trimming turns "  Home  " into "Home", and a blank field stores an empty string.
                prefsEditor.putString("MOBINAME", "" + nameInput.getText().toString().trim());
                sendNameBroadcast();
                prefsEditor.apply();
            }
            break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        okButton = (TextView) findViewById(R.id.tv_ok);
        nameInput = (EditText) findViewById(R.id.ed_name);


        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        notificationService = new StatusBarNotificationService();
        prefs = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        serviceIntent = new Intent(context, StatusBarNotificationService.class);
    }

}
