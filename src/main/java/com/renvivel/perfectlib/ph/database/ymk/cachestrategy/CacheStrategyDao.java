/*
 * Static methods read and write the cache-strategy rows in the shared YMK database, taking it from
 * YMKDatabase on every call. Type is stored by enum name and state by ordinal, and select turns
 * rows back into CacheStrategyRecord values. insert replaces a conflicting row instead of failing.
 */
package com.renvivel.perfectlib.ph.database.ymk.cachestrategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.thirdparty.com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Table CacheStrategyForCacheFirstThenUpdate: items being updated in the background under the
 * cache-first-then-update strategy, with the metadata (JSON) the update was started for.
 */
public final class CacheStrategyDao
{
    private static final String TABLE = "CacheStrategyForCacheFirstThenUpdate";

    public enum CacheType
    {
        /**
         * Stored by name, so renaming a constant makes valueOf throw on rows already stored.
         */
        LOOK
    }

    public enum CacheStatus
    {
        /**
         * Stored by ordinal, so reordering constants or adding them in front changes what existing
         * rows read as.
         */
        DOWNLOADING, DOWNLOADED
    }

    public static final class CacheStrategyRecord
    {
        public final String id;
        public final CacheType type;
        public final String json;
        public final CacheStatus state;

        public CacheStrategyRecord(String id, CacheType type, String json, CacheStatus state)
        {
            this.id = id;
            this.type = type;
            this.json = json;
            this.state = state;
        }

        @Override
        public String toString()
        {
            // json is left out of the text.
            return "CacheStrategyRecord [id=" + id + ", type=" + type + ", state=" + state + "]";
        }
    }

    public static SQLiteDatabase getDatabase()
    {
        // Reads go through the writable database as well.
        return YMKDatabase.getWritableDatabase();
    }

    public static Optional<CacheStrategyRecord> find(String guid)
    {
        final List<CacheStrategyRecord> records = select("Guid=?", guid);
        // If several rows shared a guid, only the first one the query returns would be kept.
        return records.isEmpty() ? Optional.<CacheStrategyRecord>absent() : Optional.of(records.get(0));
    }

    /**
     * Every pending or finished update, for the next SDK start to complete.
     */
    public static List<CacheStrategyRecord> getAll()
    {
        // A null selection matches every row, with no ordering.
        return select(null);
    }

    private static List<CacheStrategyRecord> select(String selection, String... args)
    {
        final List<CacheStrategyRecord> records = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(TABLE, new String[]{"Guid", "Type", "JsonString", "State"}, selection,
                                                 args, null, null, null))
        {
            while (cursor.moveToNext())
            {
                // An unknown Type name throws IllegalArgumentException and an out-of-range State
                // index throws ArrayIndexOutOfBoundsException, failing the whole read.
                records.add(new CacheStrategyRecord(cursor.getString(0), CacheType.valueOf(cursor.getString(1)), cursor.getString(2),
                                                    CacheStatus.values()[cursor.getInt(3)]));
            }
        }
        return records;
    }

    public static void insert(CacheStrategyRecord record)
    {
        final ContentValues values = new ContentValues();
        values.put("Guid", record.id);
        values.put("Type", record.type.name());
        values.put("JsonString", record.json);
        values.put("State", record.state.ordinal());
        // A row that clashes with an existing one on a table constraint replaces it instead of
        // failing.
        getDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void updateStatus(String guid, CacheStatus status)
    {
        final ContentValues values = new ContentValues();
        values.put("State", status.ordinal());
        // Changes only State; a guid with no row is left as is, and nothing is inserted.
        getDatabase().update(TABLE, values, "Guid=?", new String[]{guid});
    }

    public static void delete(String guid)
    {
        getDatabase().delete(TABLE, "Guid=?", new String[]{guid});
    }

    private CacheStrategyDao()
    {
    }
}
