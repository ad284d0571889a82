/*
 * Both helpers wrap caller work between beginTransaction and endTransaction; runInTransaction
 * takes a Runnable, while callInTransaction takes a Callable and hands back its value.
 */
package com.renvivel.perfectlib.ph.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

/**
 * Runs work inside one transaction: committed when it returns, rolled back when it throws.
 */
public final class DatabaseTransactions
{
    public static void runInTransaction(SQLiteDatabase db, Runnable work)
    {
        db.beginTransaction();
        try
        {
            work.run();
            // Skipped when the work throws, so endTransaction in the finally block then rolls
            // everything back.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public static <T> T callInTransaction(SQLiteDatabase db, Callable<T> work)
    {
        db.beginTransaction();
        try
        {
            final T result = work.call();
            db.setTransactionSuccessful();
            return result;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Checked exceptions from the Callable are wrapped because this method declares none;
            // runtime ones were already rethrown unchanged above.
            throw new RuntimeException(e);
        }
        finally
        {
            db.endTransaction();
        }
    }

    private DatabaseTransactions()
    {
    }
}
