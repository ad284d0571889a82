/*
 * Keeps each palette's colours in ColorInfo, one row per colour keyed by Set_GUID. replaceColors
 * deletes all of the palette's rows, then inserts one row per colour in list order, stamping each
 * with the given type and source. queryColors reads them back sorted by _id. If an insert throws
 * partway through, the old colours are already gone and only the earlier new ones are stored,
 * unless the caller wraps the call in a transaction.
 */
package com.renvivel.perfectlib.ph.database.ymk.palette;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.ArrayList;
import java.util.List;

/**
 * Table ColorInfo: the colours of each palette (Set_GUID), in order.
 */
public final class PaletteQuery
{
    private static final String TABLE = "ColorInfo";

    /**
     * Replaces the palette's colours.
     */
    public static void replaceColors(SQLiteDatabase db, String paletteGuid, String type, String source, List<PaletteColorRecord> colors)
    {
        // Deleting first means an empty list leaves the palette with no colours.
        db.delete(TABLE, "Set_GUID=?", new String[]{paletteGuid});
        for (PaletteColorRecord color : colors)
        {
            final ContentValues values = new ContentValues();
            values.put("Set_GUID", paletteGuid);
            values.put("PatternType", type);
            values.put("Color", color.getColor());
            values.put("Intensity", color.getIntensity());
            values.put("Source", source);
            values.put("ExtraData", color.getInfoJson());
            db.insertOrThrow(TABLE, null, values);
        }
    }

    public static List<PaletteColorRecord> queryColors(SQLiteDatabase db, String paletteGuid)
    {
        final List<PaletteColorRecord> result = new ArrayList<>();
        // New rows get increasing _id values, so sorting by _id returns colours in the order
        // replaceColors inserted them.
        try (Cursor cursor = db.query(TABLE, new String[]{"Set_GUID", "Color", "Intensity", "ExtraData"}, "Set_GUID=?",
                                      new String[]{paletteGuid}, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                // PatternType and Source are written but not read back, so a PaletteColorRecord
                // doesn't carry them.
                result.add(new PaletteColorRecord(cursor.getString(0), Rows.text(cursor, "Color"), Rows.text(cursor, "Intensity"),
                                                  Rows.text(cursor, "ExtraData")));
            }
        }
        return result;
    }

    private PaletteQuery()
    {
    }
}
