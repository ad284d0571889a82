/*
 * A lazily created, process-wide SQLiteOpenHelper opens ymk.db. When the file is first created, it
 * runs each listed table's create statement, followed by that table's index statements.
 */
package com.renvivel.perfectlib.ph.database.ymk.core.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.ymk.template.Contract;

/**
 * The SDK's local store: one SQLite database holding every table of {@link Contract.DatabaseTable}.
 */
public final class DatabaseManager extends SQLiteOpenHelper
{
    static final String DATABASE_NAME = "ymk.db";
    /**
     * Version 1 with an empty onUpgrade: raising the version would open the file without changing
     * any table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * volatile, so the double-checked locking in getInstance gives other threads a fully built
     * helper.
     */
    private static volatile DatabaseManager instance;

    /**
     * The helper over the application context that PfCommons.init received.
     */
    public static DatabaseManager getInstance()
    {
        DatabaseManager helper = instance;
        if (helper == null)
        {
            synchronized (DatabaseManager.class)
            {
                helper = instance;
                if (helper == null)
                {
                    instance = helper = new DatabaseManager(PfCommons.getApplicationContext());
                }
            }
        }
        return helper;
    }

    private DatabaseManager(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        for (Contract.DatabaseTable table : Contract.DatabaseTable.values())
        {
            // Tables are created in enum order, and each index statement runs only after its own
            // table exists.
            db.execSQL(table.createTableCommand);
            for (String createIndex : table.createIndexCommand)
            {
                db.execSQL(createIndex);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
