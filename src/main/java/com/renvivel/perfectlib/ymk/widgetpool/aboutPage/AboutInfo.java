package com.renvivel.perfectlib.ymk.widgetpool.aboutPage;

import com.renvivel.perfectlib.ymk.Globals;

/**
 * About the app the SDK runs in.
 */
public final class AboutInfo {

    private AboutInfo() {
    }

    public static String getPackageName() {
        // Read from the Globals singleton at every call.
        return Globals.getInstance().getPackageName();
    }
}
