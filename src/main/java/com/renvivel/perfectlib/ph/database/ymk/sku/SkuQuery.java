/*
 * Looks up one product row of the Sku table by its guid and maps it to a ProductRecord wrapped in
 * an Optional. The two-argument overload passes includeDeleted as false, so by default a row whose
 * isDeleted is not 0 counts as absent.
 */
package com.renvivel.perfectlib.ph.database.ymk.sku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.thirdparty.com.google.common.base.Optional;

/**
 * Reads products (Sku rows).
 */
public final class SkuQuery
{
    public static Optional<ProductRecord> findProduct(SQLiteDatabase db, String skuGuid)
    {
        return findProduct(db, skuGuid, false);
    }

    /**
     * @param includeDeleted also find a product marked deleted
     */
    public static Optional<ProductRecord> findProduct(SQLiteDatabase db, String skuGuid, boolean includeDeleted)
    {
        // With includeDeleted true the isDeleted condition is dropped entirely, so deleted and
        // live rows match alike.
        final String selection = includeDeleted ? "skuGuid=?" : "skuGuid=? AND isDeleted=0";
        // A null projection selects every column, and the values below are read by column name;
        // try-with-resources closes the cursor on both return paths.
        try (Cursor cursor = db.query("Sku", null, selection, new String[]{skuGuid}, null, null, null))
        {
            // No matching row gives absent; if several rows share the guid, only the first one is
            // mapped.
            if (!cursor.moveToFirst())
            {
                return Optional.absent();
            }
            return Optional.of(new ProductRecord(Rows.text(cursor, "skuGuid"),
                                                 Rows.text(cursor, "name"),
                                                 Rows.text(cursor, "longName"),
                                                 Rows.text(cursor, "vendor"),
                                                 Rows.text(cursor, "featureType"),
                                                 Rows.text(cursor, "featureSubtype"),
                                                 Rows.number(cursor, "lastModified"),
                                                 Rows.text(cursor, "info"),
                                                 Rows.text(cursor, "extraInfo")));
        }
    }

    private SkuQuery()
    {
    }
}
