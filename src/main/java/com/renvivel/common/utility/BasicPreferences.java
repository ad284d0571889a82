package com.renvivel.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences with one-call writers. Built from a name, it works on the app's preference
 * file of that name, looked up at each use, so it may be created in a static initialiser before
 * PfCommons.init; built from another SharedPreferences, it works on that one.
 */
public class BasicPreferences implements SharedPreferences {

    private final String name;
    private final SharedPreferences delegate;

    public BasicPreferences(String name) {
        // Exactly one of name and delegate is set; get() relies on this.
        this.name = Objects.requireNonNull(name);
        this.delegate = null;
    }

    public BasicPreferences(SharedPreferences delegate) {
        this.name = null;
        this.delegate = Objects.requireNonNull(delegate);
    }

    /**
     * The platform keeps one SharedPreferences per name, so asking the context each time costs
     * little and follows the current application.
     */
    private SharedPreferences get() {
        final SharedPreferences d = delegate;
        // With a name, this fetches the preference file on every call, so PfCommons.init must have
        // run before the first read or write.
        return d != null ? d : PfCommons.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, and a read right after it sees the new value in
        // memory.
        edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in the file, not only those written through this object.
        edit().clear().apply();
    }

    @Override
    public Map<String, ?> getAll() {
        return get().getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return get().getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return get().getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return get().getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return get().getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return get().getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return get().getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return get().contains(key);
    }

    @Override
    public Editor edit() {
        // Each call gives a new Editor, so puts made on two edit() results are written separately.
        return get().edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        get().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        get().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
