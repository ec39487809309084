package com.minonex.notiforiphone.models;

/**
 * One toggle of the control grid: whether it is on, and its off and on icons. The callers also
 * hand in the toggle's id, which nothing reads, so it is not kept.
 */
public class ControlModel {
    private boolean on;
    private int offIcon;
    private int onIcon;

    public ControlModel(boolean on, int offIcon, int onIcon, int id) {
        this.on = on;
        this.offIcon = offIcon;
        this.onIcon = onIcon;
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
