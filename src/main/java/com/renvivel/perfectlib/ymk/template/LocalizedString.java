/*
 * Holds one text per locale plus a default under "def", read from and written to a JSON object
 * whose property names are LocaleEnum names. The static localeToEnumName map, built from
 * TemplateConsts.LocaleEnum.LOCALE_TO_ENUM, turns locale keys into those names. The same names
 * serve as keys in values. getLocaleText picks the text for the device locale, falling back step
 * by step to the default.
 */
package com.renvivel.perfectlib.ymk.template;

import android.text.TextUtils;

import com.renvivel.common.utility.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class LocalizedString {
    private static final String TAG = "LocalizedString";
    private static final String KEY_DEFAULT = "def";
    /**
     * Keys are the language_country or bare language strings that findLocaleText looks up; values
     * are LocaleEnum names. Built once and unmodifiable.
     */
    private static final Map<String, String> localeToEnumName = buildKeyMap();
    private final Map<String, String> values = new LocalizedTextMap(this);

    /**
     * Every mapped name is written, with an empty string when the property is absent, since
     * optString returns that. On a parse error the raw input is logged, and values stored before
     * the failure stay.
     */
    private void fromJSON(final String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            for (Map.Entry<String, String> entry : localeToEnumName.entrySet()) {
                putValue(entry.getValue(), root.optString(entry.getValue()));
            }
            setDefault(root.optString(KEY_DEFAULT));
        } catch (Throwable ex) {
            Log.e(TAG, "[fromJSON]", ex);
            Log.e(TAG, jsonString);
        }
    }

    public String getLocaleText() {
        return findLocaleText(Locale.getDefault());
    }

    /**
     * Lookup order is language_country, then the bare language, then "cht" for any Chinese locale,
     * then "def". An empty stored text counts as missing.
     */
    private String findLocaleText(final Locale locale) {
        final String language = locale.getLanguage();

        // A key with no mapping yields null, which isEmpty treats as missing.
        String result = getTextForKey(language + '_' + locale.getCountry());
        if (!TextUtils.isEmpty(result)) return result;

        result = getTextForKey(language);
        if (!TextUtils.isEmpty(result)) return result;

        if ("zh".equals(language)) {
            // "cht" is used directly as a storage key, not looked up through localeToEnumName.
            result = getValue("cht");
            if (!TextUtils.isEmpty(result)) return result;
        }

        return getDefault();
    }

    private String getTextForKey(String key) {
        final String enumName = localeToEnumName.get(key);
        return enumName != null ? getValue(enumName) : null;
    }

    private static Map<String, String> buildKeyMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (final Map.Entry<String, TemplateConsts.LocaleEnum> e : TemplateConsts.LocaleEnum.LOCALE_TO_ENUM.entrySet()) {
            map.put(e.getKey(), e.getValue().name());
        }
        return Collections.unmodifiableMap(map);
    }

    @SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
    private String putValue(String locale, String value) {
        return values.put(locale, value);
    }

    private String getValue(String locale) {
        return values.get(locale);
    }

    // One property per locale plus "def"; missing texts are written as empty strings.
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : localeToEnumName.entrySet()) {
                String text = getValue(entry.getValue());
                json.put(entry.getValue(), text == null ? "" : text);
            }
            String def = getValue(KEY_DEFAULT);
            json.put(KEY_DEFAULT, def == null ? "" : def);
        } catch (Throwable ex) {
            Log.e(TAG, "[toJSON]", ex);
        }
        return json;
    }

    public void setDefault(final String def) {
        values.put(KEY_DEFAULT, def);
    }

    public String getDefault() {
        return values.get(KEY_DEFAULT);
    }

    public LocalizedString() { }

    public LocalizedString(final String jsonString) {
        // Null or empty input skips parsing entirely.
        if (!TextUtils.isEmpty(jsonString)) fromJSON(jsonString);
    }
}
