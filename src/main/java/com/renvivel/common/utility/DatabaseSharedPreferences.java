/*
 * Implements SharedPreferences on one SQLite table keyed by store name and key; each row holds a
 * type tag and the value as text. Reads query the table on every call and decode the text by its
 * tag. Edits collect in an EditorImpl until commit, which writes them in one transaction and then
 * posts change notices for registered listeners to the main thread. The database helper is static,
 * shared by all stores and rebuilt when the application context object changes.
 */
package com.renvivel.common.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.renvivel.common.PfCommons;
import com.renvivel.common.concurrent.CallingThread;
import com.renvivel.common.java7.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SharedPreferences kept in an SQLite table, for stores too large for a preference file. Each
 * name is its own store; all stores share one database. Writes are committed at once (apply
 * too), so a read after apply sees the change.
 */
public final class DatabaseSharedPreferences implements SharedPreferences {

    /**
     * All stores live in this one file; the Name column keeps their rows apart.
     */
    private static final String DATABASE_NAME = "database_shared_preferences.db";
    private static final String TABLE = "Preferences";

    /**
     * These tags are written to the Type column and decode switches on them, so renaming one makes
     * existing rows fail with "Unknown type".
     */
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_STRING_SET = "stringset";

    /**
     * Read and replaced only under the class lock in database().
     */
    private static Helper helper;

    private final String name;
    /**
     * Copy-on-write so that notifyListeners can iterate on the main thread while other threads
     * register or unregister; adding the same listener twice keeps one entry.
     */
    private final Set<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArraySet<>();

    private DatabaseSharedPreferences(String name) {
        this.name = Objects.requireNonNull(name);
    }

    /**
     * The database opens on first use, so a store may be created before PfCommons.init.
     */
    public static SharedPreferences create(String name) {
        return new DatabaseSharedPreferences(name);
    }

    /**
     * One helper per application context; the database opens on first use.
     */
    private static SQLiteDatabase database() {
        final Context context = PfCommons.getApplicationContext();
        synchronized (DatabaseSharedPreferences.class) {
            // This is a reference comparison, so a different context object gets a new Helper even
            // if it belongs to the same app.
            if (helper == null || helper.context != context) {
                helper = new Helper(context);
            }
            // Opening is done under the lock, so two threads never open or create the file at
            // once; onCreate runs only when the file is new.
            return helper.getWritableDatabase();
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key allows one row per key in each store, which the
            // replace-on-conflict insert in commit relies on to overwrite.
            db.execSQL("CREATE TABLE " + TABLE + " (Name TEXT NOT NULL, Key TEXT NOT NULL, Type TEXT NOT NULL, Value TEXT, PRIMARY KEY (Name, Key))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private Object read(String key) {
        // Name and key are bound as selection arguments, so they need no quoting.
        final Cursor cursor = database().query(TABLE, new String[]{"Type", "Value"}, "Name=? AND Key=?", new String[]{name, key}, null, null, null);
        try {
            // The primary key allows at most one row; no row yields null, which the two-argument
            // read turns into the default.
            return cursor.moveToFirst() ? decode(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The stored value, cast where the caller receives it, or defValue when there is none.
     */
    @SuppressWarnings("unchecked")
    private <T> T read(String key, T defValue) {
        final Object v = read(key);
        // The cast is unchecked, so a type mismatch only surfaces where the caller uses the value.
        // For example, getInt boxes its default to Integer, and a stored long then fails on
        // unboxing.
        return v != null ? (T) v : defValue;
    }

    private static Object decode(String type, String value) {
        switch (type) {
            case TYPE_STRING:
                return value;
            case TYPE_INT:
                // Text written by the editor comes from String.valueOf, so it parses back;
                // hand-edited text could throw NumberFormatException.
                return Integer.valueOf(value);
            case TYPE_LONG:
                return Long.valueOf(value);
            case TYPE_FLOAT:
                return Float.valueOf(value);
            case TYPE_BOOLEAN:
                // Only "true", in any letter case, reads back as true.
                return Boolean.valueOf(value);
            case TYPE_STRING_SET:
                try {
                    // The JSON array order is kept in a LinkedHashSet, so ["b","a"] iterates b
                    // then a.
                    final JSONArray array = new JSONArray(value);
                    final Set<String> set = new LinkedHashSet<>();
                    for (int i = 0; i < array.length(); i++) {
                        set.add(array.getString(i));
                    }
                    return set;
                } catch (JSONException e) {
                    throw new IllegalStateException("Bad string set " + value, e);
                }
            default:
                throw new IllegalStateException("Unknown type " + type);
        }
    }

    @Override
    public Map<String, ?> getAll() {
        // A HashMap has no key order. Every row is decoded, so one bad row makes the whole call
        // throw.
        final Map<String, Object> all = new HashMap<>();
        final Cursor cursor = database().query(TABLE, new String[]{"Key", "Type", "Value"}, "Name=?", new String[]{name}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                all.put(cursor.getString(0), decode(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return all;
    }

    /**
     * Like a preference file, a value stored under another type throws ClassCastException.
     */
    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return read(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return read(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return read(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return read(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return read(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return read(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        // contains decodes the value, so a row with an unknown type throws instead of returning
        // true.
        return read(key) != null;
    }

    @Override
    public Editor edit() {
        // Each call returns a fresh editor; nothing it holds is seen by reads until commit.
        return new EditorImpl();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    private final class EditorImpl implements Editor {
        /**
         * Key to [type, value]; a null entry removes the key.
         */
        private final Map<String, String[]> changes = new HashMap<>();
        /**
         * Set by clear() and reset only after a successful commit.
         */
        private boolean clear;

        private Editor put(String key, String type, String value) {
            // Guards the map against puts from several threads; commit locks the same editor.
            synchronized (this) {
                // A null value removes the key, as in a preference file.
                changes.put(Objects.requireNonNull(key), value != null ? new String[]{type, value} : null);
            }
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            return put(key, TYPE_STRING, value);
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            // The set is copied into a HashSet first, so the stored JSON order is the HashSet's
            // order, not the caller's.
            return put(key, TYPE_STRING_SET, values != null ? new JSONArray(new HashSet<>(values)).toString() : null);
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, TYPE_INT, String.valueOf(value));
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, TYPE_LONG, String.valueOf(value));
        }

        @Override
        public Editor putFloat(String key, float value) {
            // String.valueOf on a float gives text that Float.valueOf turns back into the same
            // float, NaN included.
            return put(key, TYPE_FLOAT, String.valueOf(value));
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, TYPE_BOOLEAN, String.valueOf(value));
        }

        @Override
        public Editor remove(String key) {
            // A null type and value become a null entry, which commit reads as a deletion.
            return put(key, null, null);
        }

        @Override
        public synchronized Editor clear() {
            // This only marks the store for clearing; puts made in the same editor still apply
            // after the clear.
            clear = true;
            return this;
        }

        /**
         * Clear is done first, then the changes, in one transaction.
         */
        @Override
        public synchronized boolean commit() {
            final SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                if (clear) {
                    // Deletes this store's rows only.
                    db.delete(TABLE, "Name=?", new String[]{name});
                }
                for (Map.Entry<String, String[]> change : changes.entrySet()) {
                    final String[] typeAndValue = change.getValue();
                    if (typeAndValue == null) {
                        db.delete(TABLE, "Name=? AND Key=?", new String[]{name, change.getKey()});
                    } else {
                        final ContentValues values = new ContentValues();
                        values.put("Name", name);
                        values.put("Key", change.getKey());
                        values.put("Type", typeAndValue[0]);
                        values.put("Value", typeAndValue[1]);
                        // Overwrites any existing row for this name and key, even one stored under
                        // another type.
                        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                db.setTransactionSuccessful();
            } catch (RuntimeException e) {
                Log.e("DatabaseSharedPreferences", "[commit] failed. name=" + name, e);
                return false;
            } finally {
                db.endTransaction();
            }
            // The keys are copied because the map is emptied next while the notice runs later.
            // Keys removed only by clear are not reported.
            notifyListeners(new HashSet<>(changes.keySet()));
            changes.clear();
            // Resetting lets the same editor be reused for a new batch.
            clear = false;
            return true;
        }

        @Override
        public void apply() {
            // The write happens on the calling thread, and its false result is dropped, so a
            // failure is only logged.
            commit();
        }
    }

    /**
     * Listeners are told on the main thread, as with a preference file.
     */
    private void notifyListeners(final Set<String> keys) {
        // Nothing is posted when no listener is registered or the commit changed no key, for
        // example a commit of clear alone.
        if (listeners.isEmpty() || keys.isEmpty()) {
            return;
        }
        // The key set is fixed now, but the listener set is read when the runnable runs, so a
        // listener registered in between is also called.
        CallingThread.MAIN.execute(new Runnable() {
            @Override
            public void run() {
                for (OnSharedPreferenceChangeListener listener : listeners) {
                    for (String key : keys) {
                        // Called once per listener per key, in the HashSet's arbitrary key order.
                        listener.onSharedPreferenceChanged(DatabaseSharedPreferences.this, key);
                    }
                }
            }
        });
    }
}
