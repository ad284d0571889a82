/*
 * Reads and writes settings in one preference store named "MAKEUPCAMSDK_ANDROID_SETTING". Static
 * helpers and a singleton instance share that store, and the instance holds the testbed flag and
 * the server domain.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.preference;

import com.renvivel.common.utility.BasicPreferences;

public final class PreferenceHelper {

    private static final BasicPreferences preferences = new BasicPreferences("MAKEUPCAMSDK_ANDROID_SETTING");

    public static final String CAMERA_SETTING_FILTER = "CAMERA_SETTING_FILTER";

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences.putString(key, value);
    }

    /**
     * Reads true when the filter key was never stored.
     */
    public static boolean isFilterOn() {
        return getBoolean(CAMERA_SETTING_FILTER, true);
    }

    private static final String TESTBED = "TESTBED";
    private static final String HE_SERVER_DOMAIN = "HE_SERVER_DOMAIN";
    /**
     * Created eagerly with the class; its instance methods read the same static store as the
     * static helpers.
     */
    private static final PreferenceHelper instance = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return instance;
    }

    /**
     * Whether the SDK talks to the testbed domain instead of production; off until stored.
     */
    public boolean isTestbed() {
        return getBoolean(TESTBED, false);
    }

    public String getHeServerDomain() {
        // Passes null as the default, so an unset domain reads back as null.
        return preferences.getString(HE_SERVER_DOMAIN, null);
    }

    public void setHeServerDomain(String domain) {
        putString(HE_SERVER_DOMAIN, domain);
    }

    private PreferenceHelper() {
    }
}
