/*
 * Keeps IdSystemInfo items in the IdSystemInfo table, turning each into an Id, a JSON array of
 * referenced ids and a Size through toValues, and back through select. Every read goes through
 * select, which builds the whole result list from a cursor before returning it. insert first looks
 * up the id: when it is already stored, it merges the referenced ids and rewrites the row through
 * update; otherwise it adds a new row. getByReferencedId narrows rows with a text match in SQL,
 * then checks each list exactly.
 */
package com.renvivel.perfectlib.ph.database.ymk.idsystem;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.perfectlib.ph.template.IdSystemInfo;
import com.renvivel.thirdparty.com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Table IdSystemInfo(Id, ReferencedIds, Size): ReferencedIds is a JSON array of guids.
 */
public final class IdSystemDao
{
    private static final String TABLE = "IdSystemInfo";

    public static Optional<IdSystemInfo> query(SQLiteDatabase db, String id)
    {
        final List<IdSystemInfo> infos = select(db, "Id=?", id);
        // When several rows share the Id, only the first the cursor returns is used.
        return infos.isEmpty() ? Optional.<IdSystemInfo>absent() : Optional.of(infos.get(0));
    }

    public static List<IdSystemInfo> getAll(SQLiteDatabase db)
    {
        return select(db, null);
    }

    /**
     * Adds the item, or adds the new referencing ids to the stored item (its size stays).
     */
    public static void insert(SQLiteDatabase db, IdSystemInfo info)
    {
        final Optional<IdSystemInfo> stored = query(db, info.getId());
        if (stored.isPresent())
        {
            // The LinkedHashSet keeps the stored ids in order, appends only new ones and drops
            // duplicates, e.g. stored [A, B] plus new [B, C] gives [A, B, C].
            final Set<String> ids = new LinkedHashSet<>(stored.get().getReferencedIds());
            ids.addAll(info.getReferencedIds());
            // The stored size is kept and the incoming item's size is ignored, so merging never
            // changes the total that getSize reports.
            update(db, new IdSystemInfo(info.getId(), new ArrayList<>(ids), stored.get().getSize()));
        }
        else
        {
            // insertOrThrow raises SQLException when the insert fails, for example on a constraint
            // violation.
            db.insertOrThrow(TABLE, null, toValues(info));
        }
    }

    public static void update(SQLiteDatabase db, IdSystemInfo info)
    {
        db.update(TABLE, toValues(info), "Id=?", new String[]{info.getId()});
    }

    public static long getSize(SQLiteDatabase db)
    {
        // TOTAL yields 0.0 rather than NULL over an empty table, so an empty table sums to zero.
        return Rows.sum(db, "SELECT TOTAL(Size) FROM " + TABLE);
    }

    public static List<IdSystemInfo> getByReferencedId(SQLiteDatabase db, String referencedId)
    {
        final List<IdSystemInfo> result = new ArrayList<>();
        // The LIKE pattern matches the id anywhere in the JSON text, so "A1" also selects a row
        // that holds only "A12"; the exact membership check below removes such rows.
        for (IdSystemInfo info : select(db, "ReferencedIds LIKE ?", "%" + referencedId + "%"))
        {
            if (info.getReferencedIds().contains(referencedId))
            {
                result.add(info);
            }
        }
        return result;
    }

    public static void delete(SQLiteDatabase db, String id)
    {
        db.delete(TABLE, "Id=?", new String[]{id});
    }

    private static ContentValues toValues(IdSystemInfo info)
    {
        final ContentValues values = new ContentValues();
        values.put("Id", info.getId());
        values.put("ReferencedIds", Rows.toJson(info.getReferencedIds()));
        values.put("Size", info.getSize());
        return values;
    }

    private static List<IdSystemInfo> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<IdSystemInfo> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"Id", "ReferencedIds", "Size"}, selection, args, null, null, null))
        {
            while (cursor.moveToNext())
            {
                // Cursor indexes follow the projection order: 0 Id, 1 ReferencedIds, 2 Size.
                result.add(new IdSystemInfo(cursor.getString(0), Rows.fromJson(cursor.getString(1)), cursor.getLong(2)));
            }
        }
        return result;
    }

    private IdSystemDao()
    {
    }
}
