/*
 * Static helpers the DAOs call with an open SQLiteDatabase or Cursor. The query helpers close
 * their cursor before returning, and the column readers look columns up by name. Lists are written
 * with Gson and read back with org.json.
 */
package com.renvivel.perfectlib.ph.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers shared by the DAOs: reading one text column, "?" lists for IN clauses, and the
 * JSON arrays that path and id lists are stored as.
 */
public final class Rows
{
    private static final Gson GSON = new Gson();

    /**
     * The first column of every row the query returns.
     */
    public static List<String> strings(SQLiteDatabase db, String sql, String... args)
    {
        final List<String> result = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args))
        {
            while (cursor.moveToNext())
            {
                // getString gives null for a NULL cell, so the list may hold nulls.
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    public static long sum(SQLiteDatabase db, String sql, String... args)
    {
        try (Cursor cursor = db.rawQuery(sql, args))
        {
            // A query that returns no row gives 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
    }

    /**
     * "?,?,?" for n values.
     */
    public static String placeholders(int n)
    {
        return TextUtils.join(",", Collections.nCopies(n, "?"));
    }

    public static String[] args(Collection<String> values)
    {
        // The zero-length array lets toArray size the result itself; the order follows the
        // collection's iteration order, which must line up with the placeholders it is paired
        // with.
        return values.toArray(new String[0]);
    }

    public static String toJson(List<String> list)
    {
        return GSON.toJson(list);
    }

    /**
     * Empty or malformed text gives an empty list.
     */
    public static List<String> fromJson(String json)
    {
        final List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(json))
        {
            return result;
        }
        try
        {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i)
            {
                result.add(array.getString(i));
            }
        }
        catch (JSONException e)
        {
            // A failure part-way through could leave earlier elements behind, so the list is
            // cleared to keep the result all or nothing.
            result.clear();
        }
        return result;
    }

    public static String text(Cursor cursor, String column)
    {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
        // column; integer and number below behave the same way.
        final String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        // NULL cells read as an empty string, so callers of text never get null.
        return value != null ? value : "";
    }

    public static int integer(Cursor cursor, String column)
    {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static long number(Cursor cursor, String column)
    {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private Rows()
    {
    }
}
