/*
 * Runnable that captures an SQLiteDatabase and a where string and, only when run, passes both to
 * ContentPreloader.access$40300.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;

final class SqliteDeleteRunnable implements Runnable
{
    private final SQLiteDatabase database;
    private final String where;

    private SqliteDeleteRunnable(final SQLiteDatabase database, final String where)
    {
        this.database = database;
        this.where = where;
    }

    public static Runnable create(final SQLiteDatabase database, final String where)
    {
        return new SqliteDeleteRunnable(database, where);
    }

    @Override
    public void run()
    {
        // Neither the database nor the where string is checked for null here.
        ContentPreloader.access$40300(database, where);
    }
}
