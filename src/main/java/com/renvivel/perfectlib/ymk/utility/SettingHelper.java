/*
 * Reads and writes the user's language locale and country code through QuickLaunchPreferenceHelper
 * and adds them to HttpRequest parameters. It keeps separate look and sku copies of both values,
 * which syncLookLanguageSetting and syncSkuLanguageSetting overwrite with the current setting. The
 * isLookLanguageChanged and isSkuLanguageChanged checks compare the current setting with those
 * copies. They throw if the current locale or country is empty, and report false while either
 * stored copy is empty.
 */
package com.renvivel.perfectlib.ymk.utility;

import android.text.TextUtils;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.exceptions.CountryCodeNotSetException;
import com.renvivel.perfectlib.exceptions.LocaleCodeNotSetException;
import com.renvivel.perfectlib.ymk.kernelctrl.preference.QuickLaunchPreferenceHelper;

public final class SettingHelper {

    /**
     * Throws LocaleCodeNotSetException for a null or empty locale, so this method never adds an
     * empty language parameter.
     */
    public static void setupLanguage(HttpRequest req, String param) {
        String languageCode = getLanguageLocaleCode();
        if (TextUtils.isEmpty(languageCode)) {
            throw new LocaleCodeNotSetException();
        }
        req.addPara(param, languageCode);
    }

    public static String getLanguageLocaleCode() {
        return QuickLaunchPreferenceHelper.getSettingLanguageLocaleCode();
    }

    public static void setLanguageLocaleCode(String languageCode) {
        QuickLaunchPreferenceHelper.setSettingLanguageLocaleCode(languageCode);
    }

    /**
     * Throws CountryCodeNotSetException for a null or empty country, so this method never adds an
     * empty country parameter.
     */
    public static void setupCountry(HttpRequest req, String param) {
        String countryCode = getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            throw new CountryCodeNotSetException();
        }
        req.addPara(param, countryCode);
    }

    public static String getCountryCode() {
        return QuickLaunchPreferenceHelper.getSettingCountryCode();
    }

    public static void setCountryCode(String countryCode) {
        QuickLaunchPreferenceHelper.setSettingCountryCode(countryCode);
    }

    /**
     * check if the language of look local preference is the same as current user setting.
     */
    public static boolean isLookLanguageChanged() {
        // Runs before the empty-copy check, so an unset current setting throws even when no look
        // copy exists.
        ensureLocaleAndCountryNotEmpty();

        // A look copy with either value empty, for example before syncLookLanguageSetting has ever
        // run, counts as unchanged.
        if (isLookSettingEmpty()) {
            return false;
        }

        String currentUserLocale = QuickLaunchPreferenceHelper.getSettingLanguageLocaleCode();
        String currentUserCountry = QuickLaunchPreferenceHelper.getSettingCountryCode();
        String lookLocale = QuickLaunchPreferenceHelper.getSettingLanguageLocaleCodeForLook();
        String lookCountry = QuickLaunchPreferenceHelper.getSettingCountryCodeForLook();
        // Objects.equals is null-safe, and a change in either value counts. Example: locale "en"
        // on both sides, with country "US" now and "TW" stored, returns true.
        return !Objects.equals(currentUserLocale, lookLocale) || !Objects.equals(currentUserCountry, lookCountry);
    }

    /**
     * After this call, isLookLanguageChanged returns false until the current locale or country
     * changes.
     */
    public static void syncLookLanguageSetting() {
        String locale = QuickLaunchPreferenceHelper.getSettingLanguageLocaleCode();
        String country = QuickLaunchPreferenceHelper.getSettingCountryCode();
        QuickLaunchPreferenceHelper.setSettingLanguageLocaleCodeForLook(locale);
        QuickLaunchPreferenceHelper.setSettingCountryCodeForLook(country);
    }

    /**
     * check if the language of sku local preference is the same as current user setting.
     */
    public static boolean isSkuLanguageChanged() {
        Log.d("SettingHelper", "[isSkuLanguageChanged] start");
        
        // As in the look check, an unset current locale or country throws before the sku copy is
        // examined.
        ensureLocaleAndCountryNotEmpty();

        Log.d("SettingHelper", "[isSkuLanguageChanged] checking isSkuLanguageEmpty");
        // An sku copy with either value empty is treated as unchanged.
        if (isSkuSettingEmpty()) {
            Log.d("SettingHelper", "[isSkuLanguageChanged] empty setting");
            return false;
        }

        String currentUserLocale = QuickLaunchPreferenceHelper.getSettingLanguageLocaleCode();
        String currentUserCountry = QuickLaunchPreferenceHelper.getSettingCountryCode();
        Log.d("SettingHelper", "[isSkuLanguageChanged] locale=" + currentUserLocale + ", country=" + currentUserCountry);
        
        String skuLocale = QuickLaunchPreferenceHelper.getSettingLanguageLocaleCodeForSku();
        String skuCountry = QuickLaunchPreferenceHelper.getSettingCountryCodeForSku();
        Log.d("SettingHelper", "[isSkuLanguageChanged] localeForSku=" + skuLocale + ", countryForSku=" + skuCountry);
        
        // True when the locale or the country differs from the sku copy.
        boolean result = !Objects.equals(currentUserLocale, skuLocale) || !Objects.equals(currentUserCountry, skuCountry);
        Log.d("SettingHelper", "[isSkuLanguageChanged] end. result=" + result);
        return result;
    }

    private static boolean isLookSettingEmpty() {
        return TextUtils.isEmpty(QuickLaunchPreferenceHelper.getSettingLanguageLocaleCodeForLook())
                || TextUtils.isEmpty(QuickLaunchPreferenceHelper.getSettingCountryCodeForLook());
    }

    private static boolean isSkuSettingEmpty() {
        String locale = QuickLaunchPreferenceHelper.getSettingLanguageLocaleCodeForSku();
        String country = QuickLaunchPreferenceHelper.getSettingCountryCodeForSku();
        Log.d("SettingHelper", "[isSkuLanguageEmpty] locale=" + locale + ", country=" + country);
        return TextUtils.isEmpty(locale) || TextUtils.isEmpty(country);
    }

    /**
     * After this call, isSkuLanguageChanged returns false until the current locale or country
     * changes.
     */
    public static void syncSkuLanguageSetting() {
        String locale = QuickLaunchPreferenceHelper.getSettingLanguageLocaleCode();
        String country = QuickLaunchPreferenceHelper.getSettingCountryCode();

        QuickLaunchPreferenceHelper.setSettingLanguageLocaleCodeForSku(locale);
        QuickLaunchPreferenceHelper.setSettingCountryCodeForSku(country);
    }

    /**
     * The locale is checked before the country, so when both are unset the caller sees
     * LocaleCodeNotSetException.
     */
    private static void ensureLocaleAndCountryNotEmpty() {
        Log.d("SettingHelper", "[ensureLocaleAndCountryNotEmpty] start");
        Log.d("SettingHelper", "[ensureLocaleAndCountryNotEmpty] locale=" + getLanguageLocaleCode());
        if (TextUtils.isEmpty(getLanguageLocaleCode())) {
            throw new LocaleCodeNotSetException();
        }

        Log.d("SettingHelper", "[ensureLocaleAndCountryNotEmpty] country=" + getCountryCode());
        if (TextUtils.isEmpty(getCountryCode())) {
            throw new CountryCodeNotSetException();
        }
        Log.d("SettingHelper", "[ensureLocaleAndCountryNotEmpty] end");
    }
}
