/*
 * Stores the items of SKU sets in the SkuSetItem table and reads them back in rowid order.
 * queryItemsWithStyle builds on queryItems and parses each item's Metadata JSON into a
 * SkuSetItemStyle. Callers therefore get records and styles paired in the same order.
 */
package com.renvivel.perfectlib.ph.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.thirdparty.com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Table SkuSetItem: the shades of each SKU set, in set order.
 */
public final class SkuSetItemDao
{
    /**
     * One Gson instance is shared by all calls; Gson instances are thread-safe once built.
     */
    private static final Gson GSON = new Gson();

    public static void insert(SQLiteDatabase db, SkuSetItemRecord record)
    {
        final ContentValues values = new ContentValues();
        values.put("SkuSetId", record.getSkuSetGuid());
        values.put("SkuGuid", record.getSkuGuid());
        values.put("ItemGuid", record.getSkuItemGuid());
        values.put("Metadata", record.getMetadata());
        db.insertOrThrow("SkuSetItem", null, values);
    }

    public static List<SkuSetItemRecord> queryItems(SQLiteDatabase db, String skuSetGuid)
    {
        final List<SkuSetItemRecord> result = new ArrayList<>();
        try (Cursor cursor = db.query("SkuSetItem", new String[]{"SkuSetId", "SkuGuid", "ItemGuid", "Metadata"},
                                      "SkuSetId=?", new String[]{skuSetGuid}, null, null, "rowid"))
        {
            while (cursor.moveToNext())
            {
                // The constructor arguments follow the projection order: set guid, product guid,
                // item guid, metadata.
                result.add(new SkuSetItemRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return result;
    }

    /**
     * The set's items, each with its style in the set.
     */
    public static List<Pair<SkuSetItemRecord, SkuSetItemStyle>> queryItemsWithStyle(SQLiteDatabase db, String skuSetGuid)
    {
        final List<Pair<SkuSetItemRecord, SkuSetItemStyle>> result = new ArrayList<>();
        for (SkuSetItemRecord record : queryItems(db, skuSetGuid))
        {
            // Null or empty metadata skips parsing. Gson also returns null for the JSON literal
            // null, and the next line covers that case.
            final SkuSetItemStyle style = TextUtils.isEmpty(record.getMetadata()) ? null : GSON.fromJson(record.getMetadata(), SkuSetItemStyle.class);
            // Every record gets a non-null style; when there is no usable metadata, it is a fresh
            // SkuSetItemStyle with all levels at -1.
            result.add(Pair.create(record, style != null ? style : new SkuSetItemStyle()));
        }
        return result;
    }

    /**
     * How a shade looks in its set.
     */
    public static final class SkuSetItemStyle
    {
        /**
         * Gson creates the style through its no-argument constructor, so a key missing from the
         * JSON leaves its field at -1. For example, {"shineLevel":2} gives colorOrderIndex -1,
         * shineLevel 2 and finishLevel -1.
         */
        int colorOrderIndex = -1;
        int shineLevel = -1;
        int finishLevel = -1;

        public int getColorOrderIndex()
        {
            return colorOrderIndex;
        }

        public int getShineLevel()
        {
            return shineLevel;
        }

        public int getFinishLevel()
        {
            return finishLevel;
        }
    }

    private SkuSetItemDao()
    {
    }
}
