/*
 * Persists one SKU's metadata. insert writes the product row into Sku and then replaces all of its
 * SkuItem rows, and deleteById removes a product together with its items.
 */
package com.renvivel.perfectlib.ph.database.ymk.sku;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvivel.perfectlib.ph.database.Rows;

/**
 * Writes products (Sku) and their items (SkuItem).
 */
public final class SkuDao
{
    /**
     * Stores the product and replaces its items.
     */
    public static void insert(SQLiteDatabase db, SkuData sku)
    {
        final ProductRecord product = sku.toProductRecord();
        final ContentValues values = new ContentValues();
        values.put("skuGuid", product.getGuid());
        values.put("name", product.getName());
        values.put("longName", product.getLongName());
        values.put("vendor", product.getVendor());
        values.put("featureType", product.getType());
        values.put("featureSubtype", product.getSubType());
        values.put("lastModified", product.getLastModified());
        values.put("info", product.getRoomInfo());
        values.put("extraInfo", product.getExtraInfo());
        // insertOrThrow raises SQLException if the Sku row can't be written, which ends the method
        // before any items are touched.
        db.insertOrThrow("Sku", null, values);

        // The GUID's existing items are cleared first, so storing the same SKU again leaves only
        // the new item list, not old and new side by side.
        db.delete("SkuItem", "skuGuid=?", new String[]{product.getGuid()});
        for (SkuData.SkuItem item : sku.items)
        {
            final ContentValues itemValues = new ContentValues();
            itemValues.put("itemGuid", item.itemGUID);
            itemValues.put("skuGuid", product.getGuid());
            itemValues.put("itemThumbnailPath", item.itemThumbnail);
            // The indexed thumbnail and palette thumbnail columns are always written empty here.
            itemValues.put("itemThumbnailIndexedPath", "");
            itemValues.put("itemPaletteThumbnail", "");
            itemValues.put("displayColorList", Rows.toJson(item.displayColorList));
            itemValues.put("colorNumber", item.colorNumber);
            itemValues.put("itemName", item.itemName);
            // An empty or null long name falls back to the short name; for example, itemName
            // "Rose" with no long name stores "Rose" in both columns.
            itemValues.put("itemLongName", TextUtils.isEmpty(item.itemLongName) ? item.itemName : item.itemLongName);
            // A missing extraData JsonObject is stored as "", which SkuItemQuery reads back as an
            // empty mask path.
            itemValues.put("extraData", item.extraData != null ? item.extraData.toString() : "");
            db.insertOrThrow("SkuItem", null, itemValues);
        }
    }

    public static void deleteById(SQLiteDatabase db, String skuGuid)
    {
        db.delete("SkuItem", "skuGuid=?", new String[]{skuGuid});
        db.delete("Sku", "skuGuid=?", new String[]{skuGuid});
    }

    private SkuDao()
    {
    }
}
