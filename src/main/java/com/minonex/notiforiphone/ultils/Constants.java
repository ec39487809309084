/*
 * Holds only public string constants: broadcast action names, preference or extra keys, and two
 * position words. HIDE_SMARTCONTROL_ACTION and SHOW_SMARTCONTROL_ACTION are the actions
 * ServiceSmartControl registers local receivers for. Its close action, "closePanel", is a literal
 * in that service and does not appear here. Since any code that stores a key or sends an action
 * must use exactly the same text, changing a value here changes what matches.
 */
package com.minonex.notiforiphone.ultils;

public class Constants {
    /**
     * Registered with LocalBroadcastManager, so only in-process local broadcasts reach them.
     */
    public static final String HIDE_SMARTCONTROL_ACTION = "hide_smartcontrol";
    public static final String SHOW_SMARTCONTROL_ACTION = "show_smartcontrol";

    public static final String FONT_SIZE = "font_size";
    public static final String LINK_BACKGROUND = "link_background";
    public static final String SET_BACKGROUND_GALLERY = "set_background_gallery";
    public static final String POSITION_SMARTCONTROL = "position_smartcontrol";
    public static final String POSITION_TOP = "top";
    public static final String POSITION_BOTTOM = "bottom";
    public static final String ICONTROL = "iControl";
    public static final String ENABLE_INOTY = "ENABLE_iNoty";

    /**
     * Five numbered keys of one pattern; code that loops over them must keep the numbering
     * unbroken.
     */
    public static final String PACKAGE_APP_1_KEY = "PACKAGE_APP_1";
    public static final String PACKAGE_APP_2_KEY = "PACKAGE_APP_2";
    public static final String PACKAGE_APP_3_KEY = "PACKAGE_APP_3";
    public static final String PACKAGE_APP_4_KEY = "PACKAGE_APP_4";
    public static final String PACKAGE_APP_5_KEY = "PACKAGE_APP_5";

    public static final String SAVE_ACTION = "SAVE";
    public static final String SIGNAL_ACTION = "SIGNAL";
    public static final String BATTERY_ACTION = "BATTERY";
    public static final String MOBILE_NAME = "MOBINAME";
    public static final String ACCESS_KEY = "ACCESS";
    public static final String FORMAT_TIME = "FORMATTIME";
    public static final String CONTROL_ACTION = "CONTROL";
    public static final String CONTROL_NOW_ACTION = "CONTROL_NOW";

    public static final String FULL_SCREEN_HEIGHT_KEY = "FULL_SCREEN_HEIGHT";
    public static final String FULL_SCREEN_WIDTH_KEY = "FULL_SCREEN_WIDTH";
    public static final String BACKGROUND_KEY = "BACKGROUND";
    public static final String SET_BACKGROUND_ACTION = "setbackground";
    public static final String BLUR_RADIUS = "blur_radius";
    public static final String SET_STATUSBAR_ACTION = "SETSTATUSBAR";
    public static final String SET_COLOR_TEXT_STATUSBAR_ACTION = "SET_COLOR_TEXT_STATUSBAR";
    public static final String SET_FONT_TEXT_STATUSBAR_ACTION = "SET_FONT_TEXT_STATUSBAR";

    public static final String COMMAND_NOTIFULL_ACTION = "command_notifull";
    /**
     * This action and NOTIFICATION_LISTENER_SERVICE_ACTION are full dotted names, while the other
     * actions are short plain words.
     */
    public static final String BIND_RC_CONTROL_SERVICE_ACTION = "com.minonex.notiforiphone.BIND_RC_CONTROL_SERVICE";

    public static final String CLEAR_NOTIFULL_ACTION = "clear_notifull";
    public static final String CLEAR_ALL_NOTIFULL_ACTION = "clear_all_notifull";
    public static final String NOTIFICATION_LISTENER_SERVICE_ACTION = "com.noti.NOTIFICATION_LISTENER_SERVICE";

    public static final String PACKAGER_NOTIFULL_KEY = "packager_notifull";
    public static final String TAG_NOTIFULL_KEY = "tagNotifull";
    public static final String ID_NOTY_REMOVE_KEY = "idNotyRemove";
    public static final String SERI_NOTYFULL_KEY = "seri_notyfull";
    public static final String LIST_NOTY_KEY = "list_noty";

}
