package com.renvivel.uma;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install id ("aid") sent with every SDK request: made once per installation and kept in the
 * app's preferences.
 */
public final class AidProvider {

    private static final String PREFERENCES_NAME = "UMA_AID";
    private static final String KEY_AID = "AID";

    /**
     * Synchronized, so two first calls can't each make and store a different id.
     */
    public static synchronized String getAid(Context context) {
        final SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String aid = preferences.getString(KEY_AID, null);
        if (aid == null) {
            aid = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory value is set at once, so the next call
            // reads this id.
            preferences.edit().putString(KEY_AID, aid).apply();
        }
        return aid;
    }

    private AidProvider() {
    }
}
