/*
 * Reads and writes PatternInfo rows; the thumbnail paths are stored as a JSON array and every
 * other field as its own column. update is an upsert by GUID, first updating and inserting only
 * when no row changed. getByPath finds the patterns that have a thumbnail under a folder, and
 * updateAll with available false deletes rows by guid. Every read goes through select, which sorts
 * by _id and rebuilds each PatternInfo through its Builder from columns looked up by name.
 */
package com.renvivel.perfectlib.ph.database.ymk.pattern;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.perfectlib.ph.template.PatternInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Table PatternInfo; ThumbPath holds the JSON array of the pattern's thumbnail files.
 */
public final class PatternDao
{
    private static final String TABLE = "PatternInfo";

    /**
     * The pattern, or null when it isn't stored.
     */
    public static PatternInfo get(SQLiteDatabase db, String guid)
    {
        final List<PatternInfo> patterns = select(db, "GUID=?", guid);
        // When several rows share the GUID, only the first in _id order is returned.
        return patterns.isEmpty() ? null : patterns.get(0);
    }

    /**
     * The patterns with a thumbnail under the folder.
     */
    public static List<PatternInfo> getByPath(SQLiteDatabase db, String folderPath)
    {
        final List<PatternInfo> result = new ArrayList<>();
        // LIKE finds the folder anywhere in the JSON text, so it only narrows the rows; the
        // startsWith check below decides which patterns are kept.
        for (PatternInfo info : select(db, "ThumbPath LIKE ?", "%" + folderPath + "%"))
        {
            for (String path : info.getThumbPaths())
            {
                if (path.startsWith(folderPath))
                {
                    result.add(info);
                    // Stopping at the first match adds a pattern once even when several of its
                    // thumbnails lie under the folder.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Stores the pattern, replacing the stored one of the same guid.
     */
    public static void update(SQLiteDatabase db, PatternInfo info)
    {
        final ContentValues values = new ContentValues();
        values.put("GUID", info.getId());
        values.put("PatternType", info.getType());
        values.put("Name", info.getName());
        // Read back in select with Rows.fromJson into the same list.
        values.put("ThumbPath", Rows.toJson(info.getThumbPaths()));
        values.put("Source", info.getSource());
        values.put("TextureSupportedMode", info.getTextureSupportedMode());
        values.put("HiddenInRoom", info.getHiddenInRoom());
        values.put("Positions", info.getPosition());
        values.put("SkuGUID", info.getSkuGuid());
        values.put("Version", info.getVersion());
        values.put("ExtraData", info.getExtraData());
        // update returns the number of rows changed; 0 means the GUID is new, so repeated calls
        // keep a single row.
        if (db.update(TABLE, values, "GUID=?", new String[]{info.getId()}) == 0)
        {
            db.insertOrThrow(TABLE, null, values);
        }
    }

    /**
     * @param available false removes the patterns (their files are gone); true keeps them
     */
    public static void updateAll(SQLiteDatabase db, List<String> guids, boolean available)
    {
        // Passing true changes nothing, and an empty list builds no statement.
        if (!available && !guids.isEmpty())
        {
            // Each guid is bound to its own placeholder rather than spliced into the SQL.
            db.delete(TABLE, "GUID IN (" + Rows.placeholders(guids.size()) + ")", Rows.args(guids));
        }
    }

    private static List<PatternInfo> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<PatternInfo> result = new ArrayList<>();
        // A null projection reads every column, which lets the name-based lookups below work;
        // sorting by _id returns rows in the order they were first inserted.
        try (Cursor cursor = db.query(TABLE, null, selection, args, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                // getColumnIndexOrThrow throws IllegalArgumentException when a named column is
                // missing from the table.
                result.add(new PatternInfo.Builder(Rows.text(cursor, "GUID"))
                                   .setType(Rows.text(cursor, "PatternType"))
                                   .setName(Rows.text(cursor, "Name"))
                                   .setThumbPaths(Rows.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("ThumbPath"))))
                                   .setSource(Rows.text(cursor, "Source"))
                                   .setTextureSupportedMode(Rows.text(cursor, "TextureSupportedMode"))
                                   .setHiddenInRoom(Rows.text(cursor, "HiddenInRoom"))
                                   .setPosition(Rows.integer(cursor, "Positions"))
                                   .setSkuGuid(Rows.text(cursor, "SkuGUID"))
                                   .setVersion(cursor.getFloat(cursor.getColumnIndexOrThrow("Version")))
                                   .setExtraData(Rows.text(cursor, "ExtraData"))
                                   .build());
            }
        }
        return result;
    }

    private PatternDao()
    {
    }
}
