package com.minonex.notiforiphone.models;

/**
 * One toggle of the control grid: whether it is on, its off and on icons, and its id.
 */
public class ControlModel {
    private boolean on;
    private int offIcon;
    private int onIcon;
    private int id;

    public ControlModel(boolean on, int offIcon, int onIcon, int id) {
        this.on = on;
        this.offIcon = offIcon;
        this.onIcon = onIcon;
        this.id = id;
    }

    public boolean isOn() {
        return on;
    }

    public int getOffIcon() {
        return offIcon;
    }

    public int getOnIcon() {
        return onIcon;
    }
}
