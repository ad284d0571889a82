/*
 * Persists TattooMaskInfo objects in the TattooMaskInfo table as one row per pattern guid and
 * order, with the path list serialized to JSON through Rows. getByPatternId rebuilds the masks
 * through TattooMaskInfo.Builder, update writes one mask, and deleteByIds removes every mask of
 * the listed patterns.
 */
package com.renvivel.perfectlib.ph.database.ymk.tattooMask;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.ArrayList;
import java.util.List;

/**
 * Table TattooMaskInfo; TattoMaskPath holds the JSON array of the mask's files.
 */
public final class TattooMaskDao
{
    private static final String TABLE = "TattooMaskInfo";

    public static List<TattooMaskInfo> getByPatternId(SQLiteDatabase db, String patternGuid)
    {
        final List<TattooMaskInfo> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"PatternId", "TattooMaskOrder", "TattoMaskPath"}, "PatternId=?",
                                      new String[]{patternGuid}, null, null, "CAST(TattooMaskOrder AS INTEGER)"))
        {
            while (cursor.moveToNext())
            {
                // parseInt throws NumberFormatException if a stored order isn't a decimal integer;
                // update writes the order with Integer.toString, which parses back unchanged.
                result.add(new TattooMaskInfo.Builder(cursor.getString(0), Integer.parseInt(cursor.getString(1)))
                                   .setPaths(Rows.fromJson(cursor.getString(2)))
                                   .build());
            }
        }
        return result;
    }

    /**
     * Stores the mask, replacing the pattern's mask of the same order.
     */
    public static void update(SQLiteDatabase db, TattooMaskInfo mask)
    {
        final ContentValues values = new ContentValues();
        values.put("PatternId", mask.getId());
        values.put("TattooMaskOrder", Integer.toString(mask.getOrder()));
        values.put("TattoMaskPath", Rows.toJson(mask.getPaths()));
        db.insertOrThrow(TABLE, null, values);
    }

    public static void deleteByIds(SQLiteDatabase db, List<String> patternGuids)
    {
        // An empty list issues no statement at all.
        if (!patternGuids.isEmpty())
        {
            db.delete(TABLE, "PatternId IN (" + Rows.placeholders(patternGuids.size()) + ")", Rows.args(patternGuids));
        }
    }

    private TattooMaskDao()
    {
    }
}
