/*
 * Maps TextureInfo objects to rows of the TextureInfo table keyed by GUID, with the thumbnail
 * paths serialized as JSON. get and getByPath both read through select, which returns rows in _id
 * order. update writes one texture as an update, falling back to an insert.
 */
package com.renvivel.perfectlib.ph.database.ymk.texture;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.perfectlib.ph.template.TextureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Table TextureInfo; Thumbnail holds the JSON array of the texture's thumbnail files.
 */
public final class TextureDao
{
    private static final String TABLE = "TextureInfo";

    /**
     * The texture, or null when it isn't stored.
     */
    public static TextureInfo get(SQLiteDatabase db, String guid)
    {
        final List<TextureInfo> textures = select(db, "GUID=?", guid);
        // If more than one row carries the guid, the one with the lowest _id is returned.
        return textures.isEmpty() ? null : textures.get(0);
    }

    public static List<TextureInfo> getByPath(SQLiteDatabase db, String folderPath)
    {
        final List<TextureInfo> result = new ArrayList<>();
        // The LIKE pre-filter matches the folder anywhere in the JSON text, and the loop below
        // keeps a texture only if one of its thumbnail paths starts with the folder. For example,
        // folder "/a/b" matches a row holding "/x/a/b/t.png" in SQL but is dropped here. The break
        // adds each texture at most once.
        for (TextureInfo info : select(db, "Thumbnail LIKE ?", "%" + folderPath + "%"))
        {
            for (String path : info.getThumbPaths())
            {
                if (path.startsWith(folderPath))
                {
                    result.add(info);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Stores the texture, replacing the stored one of the same guid.
     */
    public static void update(SQLiteDatabase db, TextureInfo info)
    {
        final ContentValues values = new ContentValues();
        values.put("GUID", info.getId());
        values.put("Thumbnail", Rows.toJson(info.getThumbPaths()));
        values.put("ExtraData", info.getExtraData());
        // update returns the number of rows changed; 0 means no row has this GUID yet, so a new
        // row is inserted.
        if (db.update(TABLE, values, "GUID=?", new String[]{info.getId()}) == 0)
        {
            db.insertOrThrow(TABLE, null, values);
        }
    }

    private static List<TextureInfo> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<TextureInfo> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"GUID", "Thumbnail", "ExtraData"}, selection, args, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                result.add(new TextureInfo.Builder(cursor.getString(0))
                                   .setThumbPaths(Rows.fromJson(cursor.getString(1)))
                                   .setExtraData(Rows.text(cursor, "ExtraData"))
                                   .build());
            }
        }
        return result;
    }

    private TextureDao()
    {
    }
}
