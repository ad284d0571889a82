package com.renvivel.perfectlib.ymk.kernelctrl.preference;

import com.renvivel.common.utility.BasicPreferences;

public final class PreferenceHelper {

    /**
     * All settings in this class live in one named preference store shared by every caller.
     */
    private static final BasicPreferences preferences = new BasicPreferences("MAKEUPCAMSDK_ANDROID_SETTING");

    public static final String CAMERA_SETTING_FILTER = "CAMERA_SETTING_FILTER";

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences.putString(key, value);
    }

    /**
     * The filter counts as on until a false value has been stored under CAMERA_SETTING_FILTER.
     */
    public static boolean isFilterOn() {
        return getBoolean(CAMERA_SETTING_FILTER, true);
    }

    private PreferenceHelper() {
    }
}
