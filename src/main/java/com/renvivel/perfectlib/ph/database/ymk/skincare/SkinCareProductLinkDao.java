/*
 * Stores and reads product-to-product links in SkinCare3ProductRelation, writing sourceId as
 * ProductId and targetId as ReferencedId.
 */
package com.renvivel.perfectlib.ph.database.ymk.skincare;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.List;

/**
 * Table SkinCare3ProductRelation(ProductId, ReferencedId).
 */
public final class SkinCareProductLinkDao
{
    private static final String TABLE = "SkinCare3ProductRelation";

    public static final SkinCareProductLinkDao instance = new SkinCareProductLinkDao();

    public void insert(SQLiteDatabase db, SkinCareProductLink link)
    {
        final ContentValues values = new ContentValues();
        values.put("ProductId", link.sourceId);
        values.put("ReferencedId", link.targetId);
        // insertOrThrow raises SQLException rather than returning -1 when the row cannot be
        // written.
        db.insertOrThrow(TABLE, null, values);
    }

    public List<String> queryRelatedIds(SQLiteDatabase db, String productId)
    {
        // Ordering by _id returns the related ids in the order of their rows.
        return Rows.strings(db, "SELECT ReferencedId FROM " + TABLE + " WHERE ProductId=? ORDER BY _id", productId);
    }

    public void deleteAll(SQLiteDatabase db)
    {
        db.delete(TABLE, null, null);
    }

    private SkinCareProductLinkDao()
    {
    }
}
