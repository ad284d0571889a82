/*
 * Reads live SkuItem rows, either all items of one product or a single item by GUID, through a
 * shared select ordered by _id. Each row's extraData JSON is reduced to its maskPath3d value
 * before the SkuItemRecord is built.
 */
package com.renvivel.perfectlib.ph.database.ymk.sku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.common.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items (shades) of products.
 */
public final class SkuItemQuery
{
    /**
     * The product's items in the order they were stored.
     */
    public static List<SkuItemRecord> querySkuItems(SQLiteDatabase db, String productGuid)
    {
        return select(db, "skuGuid=? AND isDeleted=0", productGuid);
    }

    public static Optional<SkuItemRecord> findSkuItem(SQLiteDatabase db, String skuItemGuid)
    {
        // When several live rows share the GUID, the one with the lowest _id is returned.
        final List<SkuItemRecord> items = select(db, "itemGuid=? AND isDeleted=0", skuItemGuid);
        return items.isEmpty() ? Optional.<SkuItemRecord>absent() : Optional.of(items.get(0));
    }

    private static List<SkuItemRecord> select(SQLiteDatabase db, String selection, String arg)
    {
        final List<SkuItemRecord> result = new ArrayList<>();
        try (Cursor cursor = db.query("SkuItem", new String[]{"itemGuid", "skuGuid", "extraData", "itemName", "itemThumbnailPath"}, selection,
                                      new String[]{arg}, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                // Columns are read by position in projection order. The third constructor argument
                // is the mask path taken from extraData, not the raw JSON.
                result.add(new SkuItemRecord(cursor.getString(0), cursor.getString(1), maskPath3d(cursor.getString(2)), cursor.getString(3), cursor.getString(4)));
            }
        }
        return result;
    }

    private static String maskPath3d(String extraData)
    {
        if (TextUtils.isEmpty(extraData))
        {
            return "";
        }
        try
        {
            // optString gives "" when the key is absent. Text that is not a valid JSON object
            // lands in the catch and also gives "".
            return new JSONObject(extraData).optString("maskPath3d");
        }
        catch (JSONException e)
        {
            return "";
        }
    }

    private SkuItemQuery()
    {
    }
}
