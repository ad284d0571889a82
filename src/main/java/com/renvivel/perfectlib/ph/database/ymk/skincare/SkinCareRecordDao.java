/*
 * Reads and writes skin-care product rows in SkinCare3Product. Both record queries go through
 * select, which rebuilds each SkinCareRecord through its Builder in _id order.
 */
package com.renvivel.perfectlib.ph.database.ymk.skincare;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.ArrayList;
import java.util.List;

/**
 * Table SkinCare3Product(ProductId, Payload, LastModified).
 */
public final class SkinCareRecordDao
{
    private static final String TABLE = "SkinCare3Product";

    public static final SkinCareRecordDao instance = new SkinCareRecordDao();

    public List<String> queryAllIds(SQLiteDatabase db)
    {
        // This query has no ORDER BY, so the ids come back in whatever order SQLite returns.
        return Rows.strings(db, "SELECT ProductId FROM " + TABLE);
    }

    public List<SkinCareRecord> queryAll(SQLiteDatabase db)
    {
        // A null selection returns every row.
        return select(db, null);
    }

    public List<SkinCareRecord> queryByIds(SQLiteDatabase db, List<String> ids)
    {
        // The placeholder count comes from the size of the same list the arguments are built from,
        // which keeps them aligned.
        return select(db, "ProductId IN (" + Rows.placeholders(ids.size()) + ")", Rows.args(ids));
    }

    public void insertOrUpdate(SQLiteDatabase db, SkinCareRecord record)
    {
        final ContentValues values = new ContentValues();
        values.put("ProductId", record.id);
        values.put("Payload", record.payload);
        values.put("LastModified", record.lastModified);
        // This writes a new row with insertOrThrow, which raises SQLException rather than
        // returning -1 when the insert fails.
        db.insertOrThrow(TABLE, null, values);
    }

    public void deleteById(SQLiteDatabase db, String id)
    {
        db.delete(TABLE, "ProductId=?", new String[]{id});
    }

    public void deleteAll(SQLiteDatabase db)
    {
        db.delete(TABLE, null, null);
    }

    private static List<SkinCareRecord> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<SkinCareRecord> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"ProductId", "Payload", "LastModified"}, selection, args, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                // Columns are read by position, so this relies on the projection order ProductId,
                // Payload, LastModified.
                result.add(SkinCareRecord.builder().id(cursor.getString(0)).payload(cursor.getString(1)).lastModified(cursor.getLong(2)).build());
            }
        }
        return result;
    }

    private SkinCareRecordDao()
    {
    }
}
