/*
 * Stores quick-launch settings as strings in a preference store named
 * "YCMKSDK_ANDROID_QUICK_LAUNCH_SETTING". Each setting is a key constant, a default and a
 * getter/setter pair that goes through putSetting and getSetting. Language and country codes each
 * come in three independent keys (general, for look and for SKU), so one can change without the
 * others. The built-in content version setter also deletes a separate key in the same edit.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.preference;

import com.renvivel.common.utility.BasicPreferences;

public final class QuickLaunchPreferenceHelper {

    private static final BasicPreferences preferences = new BasicPreferences("YCMKSDK_ANDROID_QUICK_LAUNCH_SETTING");

    /**
     * Every setter except the content version one writes through here, one preference call per
     * value.
     */
    private static void putSetting(String key, String value) {
        preferences.putString(key, value);
    }

    private static String getSetting(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    private static final String SETTING_LANGUAGE_LOCALE_CODE = "SETTING_LANGUAGE_LOCALE_CODE";
    /**
     * Every default in this class is the empty string, passed to getString so a key that was never
     * written reads back as "" instead of null.
     */
    private static final String SETTING_LANGUAGE_LOCALE_CODE_DEFAULT = "";

    public static String getSettingLanguageLocaleCode() {
        return getSetting(SETTING_LANGUAGE_LOCALE_CODE, SETTING_LANGUAGE_LOCALE_CODE_DEFAULT);
    }

    public static void setSettingLanguageLocaleCode(String languageCode) {
        putSetting(SETTING_LANGUAGE_LOCALE_CODE, languageCode);
    }

    /**
     * The look and SKU variants use their own keys, so setting the general code leaves them
     * unchanged.
     */
    private static final String SETTING_LANGUAGE_LOCALE_CODE_FOR_LOOK = "SETTING_LANGUAGE_LOCALE_CODE_FOR_LOOK";
    private static final String SETTING_LANGUAGE_LOCALE_CODE_FOR_LOOK_DEFAULT = "";

    public static String getSettingLanguageLocaleCodeForLook() {
        return getSetting(SETTING_LANGUAGE_LOCALE_CODE_FOR_LOOK, SETTING_LANGUAGE_LOCALE_CODE_FOR_LOOK_DEFAULT);
    }

    public static void setSettingLanguageLocaleCodeForLook(String languageCode) {
        putSetting(SETTING_LANGUAGE_LOCALE_CODE_FOR_LOOK, languageCode);
    }

    private static final String SETTING_LANGUAGE_LOCALE_CODE_FOR_SKU = "SETTING_LANGUAGE_LOCALE_CODE_FOR_SKU";
    private static final String SETTING_LANGUAGE_LOCALE_CODE_FOR_SKU_DEFAULT = "";

    public static String getSettingLanguageLocaleCodeForSku() {
        return getSetting(SETTING_LANGUAGE_LOCALE_CODE_FOR_SKU, SETTING_LANGUAGE_LOCALE_CODE_FOR_SKU_DEFAULT);
    }

    public static void setSettingLanguageLocaleCodeForSku(String languageCode) {
        putSetting(SETTING_LANGUAGE_LOCALE_CODE_FOR_SKU, languageCode);
    }

    /**
     * Country codes follow the same three-key pattern as the language codes, each defaulting to
     * the empty string.
     */
    private static final String SETTING_COUNTRY_CODE = "SETTING_COUNTRY_CODE";
    private static final String SETTING_COUNTRY_CODE_DEFAULT = "";

    public static String getSettingCountryCode() {
        return getSetting(SETTING_COUNTRY_CODE, SETTING_COUNTRY_CODE_DEFAULT);
    }

    public static void setSettingCountryCode(String code) {
        putSetting(SETTING_COUNTRY_CODE, code);
    }

    private static final String SETTING_COUNTRY_CODE_FOR_LOOK = "SETTING_COUNTRY_CODE_FOR_LOOK";
    private static final String SETTING_COUNTRY_CODE_FOR_LOOK_DEFAULT = "";

    public static String getSettingCountryCodeForLook() {
        return getSetting(SETTING_COUNTRY_CODE_FOR_LOOK, SETTING_COUNTRY_CODE_FOR_LOOK_DEFAULT);
    }

    public static void setSettingCountryCodeForLook(String code) {
        putSetting(SETTING_COUNTRY_CODE_FOR_LOOK, code);
    }

    private static final String SETTING_COUNTRY_CODE_FOR_SKU = "SETTING_COUNTRY_CODE_FOR_SKU";
    private static final String SETTING_COUNTRY_CODE_FOR_SKU_DEFAULT = "";

    public static String getSettingCountryCodeForSku() {
        return getSetting(SETTING_COUNTRY_CODE_FOR_SKU, SETTING_COUNTRY_CODE_FOR_SKU_DEFAULT);
    }

    public static void setSettingCountryCodeForSku(String code) {
        putSetting(SETTING_COUNTRY_CODE_FOR_SKU, code);
    }


    private static final String BUILT_IN_CONTENT_VERSION_STRING = "BUILT_IN_CONTENT_VERSION_STRING";
    private static final String BUILT_IN_CONTENT_VERSION_STRING_DEFAULT = "";

    public static String getBuiltInContentVersionString() {
        return getSetting(BUILT_IN_CONTENT_VERSION_STRING, BUILT_IN_CONTENT_VERSION_STRING_DEFAULT);
    }

    /**
     * Removes the entry named KEY_BUILT_IN_CONTENT_VERSION and writes the new string in a single
     * edit() chain finished by apply(), rather than through putSetting.
     */
    public static void setBuiltInContentVersionString(String versionString) {
        preferences.edit()
                .remove("KEY_BUILT_IN_CONTENT_VERSION")
                .putString(BUILT_IN_CONTENT_VERSION_STRING, versionString)
                .apply();
    }

    /**
     * Static-only; never instantiated.
     */
    private QuickLaunchPreferenceHelper() {
    }

}
