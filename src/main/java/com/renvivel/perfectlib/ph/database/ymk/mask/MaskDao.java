/*
 * Keeps the masks of patterns in MaskInfo, one row per mask, keyed by PatternId and a MaskOrder
 * held as text. Four file lists are stored as JSON arrays, and the remaining attributes are stored
 * as plain text. getByPatternId rebuilds each MaskInfo through its Builder in numeric order.
 * update writes one mask, and deleteByIds removes every mask of several patterns in one statement.
 */
package com.renvivel.perfectlib.ph.database.ymk.mask;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.perfectlib.ph.template.MaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Table MaskInfo: MaskPath, Ext_1 (source images), Ext_2 (thumbnails) and ObbPath (3D models)
 * hold JSON arrays of files; ExtraData the mask's other attributes.
 */
public final class MaskDao
{
    private static final String TABLE = "MaskInfo";

    /**
     * The pattern's masks in order.
     */
    public static List<MaskInfo> getByPatternId(SQLiteDatabase db, String patternGuid)
    {
        final List<MaskInfo> result = new ArrayList<>();
        // MaskOrder is written as text, so the CAST makes ordering numeric: "10" sorts after "9"
        // rather than between "1" and "2".
        try (Cursor cursor = db.query(TABLE, new String[]{"PatternId", "MaskOrder", "MaskPath", "Ext_1", "Ext_2", "ObbPath", "ExtraData"},
                                      "PatternId=?", new String[]{patternGuid}, null, null, "CAST(MaskOrder AS INTEGER)"))
        {
            while (cursor.moveToNext())
            {
                // Integer.parseInt throws NumberFormatException when the stored order is not an
                // integer string.
                result.add(new MaskInfo.Builder(cursor.getString(0), Integer.parseInt(cursor.getString(1)))
                                   .setMaskPaths(Rows.fromJson(cursor.getString(2)))
                                   .setSourcePaths(Rows.fromJson(cursor.getString(3)))
                                   .setThumbPaths(Rows.fromJson(cursor.getString(4)))
                                   .setDetailPaths(Rows.fromJson(cursor.getString(5)))
                                   .setExtra(Rows.text(cursor, "ExtraData"))
                                   .build());
            }
        }
        return result;
    }

    /**
     * Stores the mask, replacing the pattern's mask of the same order.
     */
    public static void update(SQLiteDatabase db, MaskInfo mask)
    {
        final ContentValues values = new ContentValues();
        values.put("PatternId", mask.getId());
        // Stored as text, e.g. 3 becomes "3"; the read path casts it back for sorting and parses
        // it for the Builder.
        values.put("MaskOrder", Integer.toString(mask.getOrder()));
        values.put("MaskPath", Rows.toJson(mask.getMaskPaths()));
        values.put("Ext_1", Rows.toJson(mask.getSourcePaths()));
        values.put("Ext_2", Rows.toJson(mask.getThumbPaths()));
        values.put("ObbPath", Rows.toJson(mask.getDetailPaths()));
        values.put("ExtraData", mask.getExtra());
        // insertOrThrow raises SQLException when the insert fails, for example on a constraint
        // violation.
        db.insertOrThrow(TABLE, null, values);
    }

    public static void deleteByIds(SQLiteDatabase db, List<String> patternGuids)
    {
        // With no guids there is nothing to delete, so no statement is built.
        if (!patternGuids.isEmpty())
        {
            // Each guid is bound to its own placeholder rather than spliced into the SQL, so the
            // statement's parameter count grows with the list.
            db.delete(TABLE, "PatternId IN (" + Rows.placeholders(patternGuids.size()) + ")", Rows.args(patternGuids));
        }
    }

    private MaskDao()
    {
    }
}
