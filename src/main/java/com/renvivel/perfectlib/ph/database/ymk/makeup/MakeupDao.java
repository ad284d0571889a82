package com.renvivel.perfectlib.ph.database.ymk.makeup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;

/**
 * Keeps the metadata of downloaded looks in MakeupItemCache: MIid the item's id, Ext_1 its guid,
 * JsonString the metadata.
 */
public final class MakeupDao
{
    private static final String TABLE = "MakeupItemCache";

    /**
     * Stores the metadata, replacing the stored metadata of the same guid.
     */
    public static void insert(SQLiteDatabase db, long id, MakeupMetadata metadata)
    {
        // Deleting first keeps at most one row per guid, which queryMetadata relies on by reading
        // only the first row. If the insert then throws, the old row is already gone unless the
        // caller holds a transaction.
        deleteMetadata(db, metadata.getGuid());
        final ContentValues values = new ContentValues();
        values.put("MIid", id);
        values.put("Ext_1", metadata.getGuid());
        values.put("JsonString", metadata.getJson().toString());
        db.insertOrThrow(TABLE, null, values);
    }

    /**
     * The stored metadata, or null when there is none or it can't be read.
     */
    public static MakeupMetadata queryMetadata(SQLiteDatabase db, String guid)
    {
        try (Cursor cursor = db.query(TABLE, new String[]{"JsonString"}, "Ext_1=?", new String[]{guid}, null, null, null))
        {
            if (!cursor.moveToFirst())
            {
                return null;
            }
            // A row whose JSON lacks a guid, has an unparsable lastModified or isn't JSON at all
            // is reported as null, the same as a missing row.
            return new MakeupMetadata(new JSONObject(cursor.getString(0)));
        }
        catch (JSONException | ParseException e)
        {
            return null;
        }
    }

    public static void deleteMetadata(SQLiteDatabase db, String guid)
    {
        db.delete(TABLE, "Ext_1=?", new String[]{guid});
    }

    private MakeupDao()
    {
    }
}
