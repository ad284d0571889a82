/*
 * A lazily created singleton opens product_mapping.db over the application context and holds one
 * table of Mapping rows. insert adds rows and clear empties the table. Every query goes through
 * select, which returns rows in rowid order. The single-result queries wrap the first match in an
 * Optional, or return absent when nothing matches.
 */
package com.renvivel.perfectlib.ph.database.mcsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.thirdparty.com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping between the SDK's products/shades (skuGuid, skuItemGuid) and the app's own product
 * and shade ids, per feature type; a database of its own.
 */
public final class ProductMappingDatabase extends SQLiteOpenHelper
{
    private static final String TABLE = "ProductMapping";
    /**
     * select reads the columns by position, in this order, straight into the Mapping constructor,
     * so the two must stay aligned.
     */
    private static final String[] COLUMNS = {"type", "skuGuid", "productId", "skuItemGuid", "shadeId"};

    /**
     * volatile, so the double-checked creation in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile ProductMappingDatabase instance;

    public static ProductMappingDatabase getInstance()
    {
        ProductMappingDatabase db = instance;
        if (db == null)
        {
            synchronized (ProductMappingDatabase.class)
            {
                db = instance;
                if (db == null)
                {
                    // Built from the context PfCommons returns on the first call; later calls
                    // reuse this instance.
                    instance = db = new ProductMappingDatabase(PfCommons.getApplicationContext());
                }
            }
        }
        return db;
    }

    private ProductMappingDatabase(Context context)
    {
        // Version 1 with an empty onUpgrade: raising the version would run no migration.
        super(context, "product_mapping.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // With ON CONFLICT REPLACE, inserting a (skuGuid, skuItemGuid) pair that is already stored
        // deletes the old row and adds the new one with a new rowid. insertOrThrow therefore does
        // not throw for such duplicates. Rows with a NULL in either column never conflict, because
        // SQLite treats NULLs as distinct.
        db.execSQL("CREATE TABLE " + TABLE + " (type TEXT, skuGuid TEXT, productId TEXT, skuItemGuid TEXT, shadeId TEXT, "
                   + "UNIQUE (skuGuid, skuItemGuid) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void insert(List<Mapping> mappings)
    {
        final SQLiteDatabase db = getWritableDatabase();
        // No transaction wraps the loop, so each row is its own write; a failure part-way leaves
        // the earlier rows stored.
        for (Mapping mapping : mappings)
        {
            final ContentValues values = new ContentValues();
            values.put("type", mapping.type);
            values.put("skuGuid", mapping.skuGuid);
            values.put("productId", mapping.productId);
            values.put("skuItemGuid", mapping.skuItemGuid);
            values.put("shadeId", mapping.shadeId);
            db.insertOrThrow(TABLE, null, values);
        }
    }

    public void clear()
    {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public List<Mapping> queryByType(String type)
    {
        return select("type=?", type);
    }

    public Optional<Mapping> queryByProductId(String productId)
    {
        // Several rows may share a productId; the one with the lowest rowid is returned.
        return first(select("productId=?", productId));
    }

    public Optional<Mapping> queryByShadeId(String shadeId)
    {
        return first(select("shadeId=?", shadeId));
    }

    public Optional<Mapping> queryByProductIdAndShadeId(String productId, String shadeId)
    {
        return first(select("productId=? AND shadeId=?", productId, shadeId));
    }

    public Optional<Mapping> queryByProductGuidAndSkuGuid(String skuGuid, String skuItemGuid)
    {
        // This is the unique key pair, so at most one row can match when both values are non-null.
        return first(select("skuGuid=? AND skuItemGuid=?", skuGuid, skuItemGuid));
    }

    public List<Mapping> queryByProductIds(List<String> productIds)
    {
        // An empty list gives "IN ()", which matches no row and returns an empty list.
        return select("productId IN (" + Rows.placeholders(productIds.size()) + ")", Rows.args(productIds));
    }

    private static Optional<Mapping> first(List<Mapping> mappings)
    {
        return mappings.isEmpty() ? Optional.<Mapping>absent() : Optional.of(mappings.get(0));
    }

    private List<Mapping> select(String selection, String... args)
    {
        final List<Mapping> result = new ArrayList<>();
        // Ordering by rowid makes results follow insertion order; a row replaced through the
        // unique constraint moves to the end.
        try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "rowid"))
        {
            while (cursor.moveToNext())
            {
                result.add(new Mapping(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        }
        return result;
    }

    public static final class Mapping
    {
        final String type;
        final String skuGuid;
        final String productId;
        final String skuItemGuid;
        final String shadeId;

        public Mapping(String type, String skuGuid, String productId, String skuItemGuid, String shadeId)
        {
            this.type = type;
            this.skuGuid = skuGuid;
            this.productId = productId;
            this.skuItemGuid = skuItemGuid;
            this.shadeId = shadeId;
        }

        public String getType()
        {
            return type;
        }

        public String getSkuGuid()
        {
            return skuGuid;
        }

        public String getProductId()
        {
            return productId;
        }

        public String getSkuItemGuid()
        {
            return skuItemGuid;
        }

        public String getShadeId()
        {
            return shadeId;
        }
    }
}
