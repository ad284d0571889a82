/*
 * Reads and writes the ReferenceElementInfo table, where each row is a shared element's guid plus
 * a JSON array of the look ids that use it. Reads go through select, which builds the full list
 * from a cursor. update overwrites the whole row, reference list included, so callers pass the
 * complete list. getByReferencedId finds the elements that a given look uses, first with a text
 * match in SQL and then with an exact membership check.
 */
package com.renvivel.perfectlib.ph.database.ymk.makeupitem;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.perfectlib.ph.template.ReferenceElementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Table ReferenceElementInfo(Id, ReferencedIds): the elements looks share and the looks using
 * them (a JSON array).
 */
public final class MakeupItemDao
{
    private static final String TABLE = "ReferenceElementInfo";

    /**
     * The element, or null when it isn't stored.
     */
    public static ReferenceElementInfo query(SQLiteDatabase db, String guid)
    {
        final List<ReferenceElementInfo> infos = select(db, "Id=?", guid);
        // When several rows share the Id, only the first is returned.
        return infos.isEmpty() ? null : infos.get(0);
    }

    public static List<ReferenceElementInfo> getByReferencedId(SQLiteDatabase db, String referencedId)
    {
        final List<ReferenceElementInfo> result = new ArrayList<>();
        // LIKE matches the id anywhere in the JSON text, so "L1" also selects rows that hold only
        // "L10"; the contains check keeps only real members.
        for (ReferenceElementInfo info : select(db, "ReferencedIds LIKE ?", "%" + referencedId + "%"))
        {
            if (info.getReferencedIds().contains(referencedId))
            {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Stores the element, replacing the stored one of the same id.
     */
    public static void update(SQLiteDatabase db, ReferenceElementInfo info)
    {
        final ContentValues values = new ContentValues();
        values.put("Id", info.getId());
        values.put("ReferencedIds", Rows.toJson(info.getReferencedIds()));
        // The stored list is replaced, not merged: to add a look, a caller reads the element,
        // extends its list and writes it back.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static List<ReferenceElementInfo> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<ReferenceElementInfo> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{"Id", "ReferencedIds"}, selection, args, null, null, null))
        {
            while (cursor.moveToNext())
            {
                // Cursor indexes follow the projection: 0 Id, 1 ReferencedIds.
                result.add(new ReferenceElementInfo(cursor.getString(0), Rows.fromJson(cursor.getString(1))));
            }
        }
        return result;
    }

    private MakeupItemDao()
    {
    }
}
