package com.renvivel.perfectlib.ph.database.ymk.shadefinder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Table ConditionalInfo(GUID, Info): the shade finder's tone mapping of each product, by product GUID.
 */
public final class ConditionalInfoDao
{
    private static final String TABLE = "ConditionalInfo";

    public static final ConditionalInfoDao instance = new ConditionalInfoDao();

    /**
     * Info by GUID, in the order the rows were written.
     */
    public Map<String, String> queryAll(SQLiteDatabase db)
    {
        // The map keeps _id order. A GUID found in several rows stays at its first position but
        // holds the Info of the last such row, because put replaces the value without moving the
        // key.
        final Map<String, String> result = new LinkedHashMap<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"GUID", "Info"}, null, null, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                result.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return result;
    }

    /**
     * Writes or replaces the row of the GUID.
     */
    public void insertOrReplace(SQLiteDatabase db, String guid, String info)
    {
        final ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Info", info);
        db.insertOrThrow(TABLE, null, values);
    }

    public void deleteAll(SQLiteDatabase db)
    {
        // Removes every row.
        db.delete(TABLE, null, null);
    }

    private ConditionalInfoDao()
    {
    }
}
