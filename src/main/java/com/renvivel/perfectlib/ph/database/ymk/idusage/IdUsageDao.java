/*
 * Keeps one row per installed id with its type, install timestamp, folder path and folder size.
 * IdUsageRecord is the immutable value that insert writes and that every read returns. insert
 * replaces a conflicting row instead of failing. Every read goes through select, which sorts by
 * ValueTimestamp ascending, so each list comes back oldest first. getSize adds up the folder sizes
 * of all rows.
 */
package com.renvivel.perfectlib.ph.database.ymk.idusage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.thirdparty.com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Table IdUsage: one row per installed SKU or look, with the folder it was installed to, the
 * folder's size and when it was installed, for the cache clean-up.
 */
public final class IdUsageDao
{
    private static final String TABLE = "IdUsage";
    /**
     * This order fixes the cursor indexes used in select: 0 KeyId, 1 ValueTimestamp, 2 ValueType,
     * 3 ValueFolderPath, 4 ValueFolderSizeInByte.
     */
    private static final String[] COLUMNS = {"KeyId", "ValueTimestamp", "ValueType", "ValueFolderPath", "ValueFolderSizeInByte"};

    /**
     * Stored by constant name in ValueType and parsed back with valueOf, so renaming a constant
     * makes select throw IllegalArgumentException on rows written under the old name.
     */
    public enum IdUsageType
    {
        SKU, MAKEUP_LOOK, NAIL_LOOK
    }

    public static final class IdUsageRecord
    {
        private final String id;
        private final IdUsageType type;
        private final long timestamp;
        private final String folderPath;
        private final long size;

        public IdUsageRecord(String id, IdUsageType type, long timestamp, String folderPath, long size)
        {
            this.id = id;
            this.type = type;
            this.timestamp = timestamp;
            this.folderPath = folderPath;
            this.size = size;
        }

        public String getId()
        {
            return id;
        }

        public IdUsageType getType()
        {
            return type;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public String getFolderPath()
        {
            return folderPath;
        }

        public long getSize()
        {
            return size;
        }

        @Override
        public String toString()
        {
            return "IdUsageRecord [id=" + id + ", type=" + type + ", timestamp=" + timestamp + ", folderPath=" + folderPath + ", size=" + size + "]";
        }
    }

    /**
     * Records an installed SKU or look; installing the same id again replaces its row.
     */
    public static void insert(SQLiteDatabase db, IdUsageRecord record)
    {
        final ContentValues values = new ContentValues();
        values.put("KeyId", record.getId());
        values.put("ValueTimestamp", record.getTimestamp());
        // The name, e.g. "MAKEUP_LOOK", is the exact text that getByType compares against and that
        // select parses back.
        values.put("ValueType", record.getType().name());
        values.put("ValueFolderPath", record.getFolderPath());
        values.put("ValueFolderSizeInByte", record.getSize());
        // With CONFLICT_REPLACE, a row that clashes with a unique key is deleted before the new
        // one goes in; insertWithOnConflict signals failure by returning -1, and that value is not
        // checked here.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All rows, least recently installed first.
     */
    public static List<IdUsageRecord> getAllRecords(SQLiteDatabase db)
    {
        return select(db, null);
    }

    public static Optional<IdUsageRecord> findById(SQLiteDatabase db, String id)
    {
        final List<IdUsageRecord> records = select(db, "KeyId=?", id);
        // When several rows share the id, the oldest one is returned because select sorts by
        // timestamp.
        return records.isEmpty() ? Optional.<IdUsageRecord>absent() : Optional.of(records.get(0));
    }

    public static List<IdUsageRecord> getByType(SQLiteDatabase db, IdUsageType type)
    {
        return select(db, "ValueType=?", type.name());
    }

    public static long getSize(SQLiteDatabase db)
    {
        // TOTAL yields 0.0 rather than NULL when the table is empty, so an empty table sums to
        // zero.
        return Rows.sum(db, "SELECT TOTAL(ValueFolderSizeInByte) FROM " + TABLE);
    }

    public static void deleteRecord(SQLiteDatabase db, String id)
    {
        db.delete(TABLE, "KeyId=?", new String[]{id});
    }

    private static List<IdUsageRecord> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<IdUsageRecord> result = new ArrayList<>();
        // The ascending timestamp order applies to every read, including findById and getByType.
        try (Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "ValueTimestamp ASC"))
        {
            while (cursor.moveToNext())
            {
                // Index 2, the type, is read before index 1, the timestamp, to match the
                // constructor's parameter order (id, type, timestamp, path, size).
                result.add(new IdUsageRecord(cursor.getString(0),
                                             IdUsageType.valueOf(cursor.getString(2)),
                                             cursor.getLong(1),
                                             cursor.getString(3),
                                             cursor.getLong(4)));
            }
        }
        return result;
    }

    private IdUsageDao()
    {
    }
}
