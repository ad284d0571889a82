/*
 * Writes and reads two tables: SkuSet, one row per set, and SkuSetSupportedPattern, the patterns a
 * set supports, each with JSON metadata. Rows go in through insert and insertEntry and come back
 * as SkuSetRecord and SkuSetEntry objects. Entries are tied to their set only by the set guid, so
 * a set and its entries are written by separate calls.
 */
package com.renvivel.perfectlib.ph.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables SkuSet and SkuSetSupportedPattern.
 */
public final class SkuSetDao
{
    public static void insert(SQLiteDatabase db, SkuSetRecord record)
    {
        final ContentValues values = new ContentValues();
        values.put("SkuSetID", record.getGuid());
        values.put("Type", record.getCategory());
        values.put("Vendor", record.getVendor());
        values.put("LastModified", record.getLastModified());
        values.put("Metadata", record.getMetadata());
        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint replaces the stored row
        // instead of failing, so inserting a set again refreshes it.
        db.insertWithOnConflict("SkuSet", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored sets among the given guids (sets marked deleted are left out).
     */
    public static List<SkuSetRecord> queryRecords(SQLiteDatabase db, List<String> skuSetGuids)
    {
        final List<SkuSetRecord> result = new ArrayList<>();
        // The IN list is sized from skuSetGuids.size(), and the guids themselves are passed as
        // selection arguments, not written into the SQL text.
        try (Cursor cursor = db.query("SkuSet", new String[]{"SkuSetID", "Type", "Vendor", "LastModified", "Metadata"},
                                      "IsDeleted=0 AND SkuSetID IN (" + Rows.placeholders(skuSetGuids.size()) + ")",
                                      Rows.args(skuSetGuids), null, null, null))
        {
            while (cursor.moveToNext())
            {
                // Columns are read by index, so this order must match the projection above:
                // SkuSetID as guid, Type as category, Vendor, LastModified, Metadata.
                result.add(new SkuSetRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4)));
            }
        }
        return result;
    }

    /**
     * A pattern the set is applied with, and its metadata (SkuSetEntry.Metadata as JSON).
     */
    public static void insertEntry(SQLiteDatabase db, String skuSetGuid, String patternGuid, String metadata)
    {
        final ContentValues values = new ContentValues();
        values.put("SkuSetId", skuSetGuid);
        values.put("PatternGuid", patternGuid);
        values.put("Metadata", metadata);
        // insertOrThrow raises an SQLException when the row can't be inserted, rather than
        // returning -1.
        db.insertOrThrow("SkuSetSupportedPattern", null, values);
    }

    public static List<SkuSetEntry> queryEntries(SQLiteDatabase db, String skuSetGuid)
    {
        final List<SkuSetEntry> result = new ArrayList<>();
        // Entries come back in rowid order, and only the Metadata column is read, since
        // SkuSetEntry keeps nothing else.
        try (Cursor cursor = db.query("SkuSetSupportedPattern", new String[]{"Metadata"},
                                      "SkuSetId=?", new String[]{skuSetGuid}, null, null, "rowid"))
        {
            while (cursor.moveToNext())
            {
                result.add(new SkuSetEntry(cursor.getString(0)));
            }
        }
        return result;
    }

    private SkuSetDao()
    {
    }
}
