package com.renvivel.perfectlib.ph;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.ymk.core.helper.DatabaseManager;

/**
 * Static access to the SDK's local store (see {@link DatabaseManager}).
 */
public final class YMKDatabase
{
    public static SQLiteDatabase getReadableDatabase()
    {
        // The manager is asked on every call; no database is held here.
        return DatabaseManager.getInstance().getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase()
    {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Fun-sticker looks are kept in the same store, told apart by their look type.
     */
    public static SQLiteDatabase getFunStickerDatabase()
    {
        // This is only the readable handle. Writes go through getWritableDatabase.
        return getReadableDatabase();
    }

    private YMKDatabase()
    {
    }
}
