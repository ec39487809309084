/*
 * Wraps one private SharedPreferences file holding two on/off flags: one for the control service
 * and one for the night service.
 */
package com.minonex.notiforiphone.ultils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private Context context;
    private SharedPreferences prefs;

    public AppPreferences(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("DATANAME", Context.MODE_PRIVATE);
    }

    /**
     * Whether the control service is switched on.
     */
    public Boolean isControlOn(){
        // A flag that was never written reads as false.
        return prefs.getBoolean("OnOffServiceControl", false);
    }
    public void setControlOn(Boolean value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("OnOffServiceControl", value);
        // commit writes synchronously, so the value is stored before the setter returns.
        editor.commit();
    }
    public Boolean isNightServiceOn(){
        return prefs.getBoolean("OnOffServiceNight", false);
    }
    public void setNightServiceOn(Boolean value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("OnOffServiceNight", value);
        editor.commit();
    }
}
