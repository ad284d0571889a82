/*
 * Exposes the current language locale code from SettingHelper for request values.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager;

import com.renvivel.perfectlib.ymk.utility.SettingHelper;

public final class Value {

    public static String getLanguage() {

        return SettingHelper.getLanguageLocaleCode();

    }

}
