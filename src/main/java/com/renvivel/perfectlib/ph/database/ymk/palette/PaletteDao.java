/*
 * Reads and writes PaletteInfo rows, mapping PaletteRecord fields to columns: the type goes to
 * Ext1 and the colour count is stored as text. update works as an upsert, first updating by GUID
 * and inserting only when no row changed. get rebuilds a record from columns looked up by name.
 * getAll and getByIds return only guids.
 */
package com.renvivel.perfectlib.ph.database.ymk.palette;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.List;

/**
 * Table PaletteInfo (the type is kept in Ext1, which the palette type index covers).
 */
public final class PaletteDao
{
    private static final String TABLE = "PaletteInfo";

    /**
     * Stores the palette, replacing the stored one of the same guid.
     */
    public static void update(SQLiteDatabase db, PaletteRecord record)
    {
        final ContentValues values = new ContentValues();
        values.put("GUID", record.getGuid());
        // ColorSetGUID receives the palette's own guid, the same value as GUID.
        values.put("ColorSetGUID", record.getGuid());
        // Stored as text, e.g. 12 becomes "12"; get parses it back with Integer.parseInt, which
        // throws when the stored text is not an integer.
        values.put("ColorCount", Integer.toString(record.getColorCount()));
        values.put("Name", record.getName());
        values.put("Thumbnail", record.getThumbnail());
        values.put("Source", record.getSource());
        values.put("SkuGUID", record.getSkuGuid());
        values.put("Ext1", record.getType());
        // update returns the number of rows changed; 0 means no row has this GUID yet, so repeated
        // calls keep a single row.
        if (db.update(TABLE, values, "GUID=?", new String[]{record.getGuid()}) == 0)
        {
            db.insertOrThrow(TABLE, null, values);
        }
    }

    /**
     * The palette, or null when it isn't stored.
     */
    public static PaletteRecord get(SQLiteDatabase db, String guid)
    {
        // A null projection reads every column, which lets the name-based Rows.text lookups below
        // find theirs.
        try (Cursor cursor = db.query(TABLE, null, "GUID=?", new String[]{guid}, null, null, null))
        {
            if (!cursor.moveToFirst())
            {
                return null;
            }
            // When several rows share the GUID, only the first is used.
            return new PaletteRecord(Rows.text(cursor, "GUID"), Rows.text(cursor, "Ext1"), Rows.text(cursor, "Name"),
                                     Rows.text(cursor, "Thumbnail"), Rows.text(cursor, "Source"), Rows.text(cursor, "SkuGUID"),
                                     Integer.parseInt(Rows.text(cursor, "ColorCount")));
        }
    }

    /**
     * The guids of all stored palettes.
     */
    public static List<String> getAll(SQLiteDatabase db)
    {
        return Rows.strings(db, "SELECT GUID FROM " + TABLE);
    }

    /**
     * The palettes installed for the SKUs.
     */
    public static List<String> getByIds(SQLiteDatabase db, List<String> skuGuids)
    {
        // Each sku guid is bound to its own placeholder; a palette matches when its SkuGUID equals
        // any of them.
        return Rows.strings(db, "SELECT GUID FROM " + TABLE + " WHERE SkuGUID IN (" + Rows.placeholders(skuGuids.size()) + ")",
                            Rows.args(skuGuids));
    }

    private PaletteDao()
    {
    }
}
