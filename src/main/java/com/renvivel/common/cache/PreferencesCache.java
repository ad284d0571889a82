/*
 * Stores one string in BasicPreferences under a primary key and refreshes any attached components
 * after each save. Components are collected by the Builder in the order they are added. They are
 * frozen into an immutable list when build is called. The only component shown is a timestamp,
 * which records the current time under the primary key plus "_TIMESTAMP" every time saveCache
 * runs.
 */
package com.renvivel.common.cache;

import androidx.annotation.NonNull;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.BasicPreferences;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PreferencesCache {
    @NonNull
    private final BasicPreferences preferences;
    @NonNull
    private final String primaryKey;
    @NonNull
    private final List<Component> components;

    public static final class Builder {
        @NonNull
        private final BasicPreferences preferences;
        @NonNull
        private final ImmutableList.Builder<Component> componentsBuilder = ImmutableList.builder();
        @NonNull
        private final String primaryKey;

        public Builder(@NonNull BasicPreferences preferences, @NonNull String primaryKey) {
            this.preferences = Objects.requireNonNull(preferences, "preferences can't be null");
            this.primaryKey = Objects.requireNonNull(primaryKey, "primaryKey can't be null");
        }

        public Builder addTimestamp(long timeout, TimeUnit timeoutUnit) {
            // Converts the timeout to milliseconds first; for example, 5 with MINUTES becomes
            // 300000.
            return addTimestamp(timeoutUnit.toMillis(timeout));
        }

        public Builder addTimestamp(long defaultTimeoutMillis) {
            // Each timestamp is bound to this builder's preferences and key. Adding two timestamps
            // writes the same suffixed key twice per save.
            componentsBuilder.add(new Timestamp(preferences, primaryKey, defaultTimeoutMillis));
            return this;
        }

        @NonNull
        public PreferencesCache build() {
            return new PreferencesCache(this);
        }
    }

    private PreferencesCache(@NonNull Builder builder) {
        preferences = builder.preferences;
        primaryKey = builder.primaryKey;
        // Takes a snapshot of the components. Anything added to the builder after build does not
        // affect this cache.
        components = builder.componentsBuilder.build();
    }

    public void saveCache(@NonNull String info) {
        preferences.putString(primaryKey, info);
        // The value is written before the components refresh, so a timestamp always follows the
        // latest save.
        updateComponents();
    }

    public void updateComponents() {
        for (Component component : components) {
            component.refresh();
        }
    }

    @NonNull
    public String getCache() {
        return preferences.getString(primaryKey, "");
    }

    private static final class Timestamp extends Component {
        private final long millis;

        Timestamp(@NonNull BasicPreferences preferences, @NonNull String primaryKey, long millis) {
            // The component's key gets a suffix, so "config" becomes "config_TIMESTAMP" and never
            // overwrites the cached string itself.
            super(preferences, primaryKey + "_TIMESTAMP");
            this.millis = millis;
        }

        @Override
        protected void refresh() {
            // primaryKey here is the suffixed key passed to the superclass constructor, so only
            // the timestamp entry is written.
            preferences.putLong(primaryKey, System.currentTimeMillis());
        }
    }

    public static abstract class Component {
        @NonNull
        protected final BasicPreferences preferences;
        @NonNull
        protected final String primaryKey;

        public Component(@NonNull BasicPreferences preferences, @NonNull String primaryKey) {
            this.preferences = preferences;
            this.primaryKey = primaryKey;
        }

        protected abstract void refresh();
    }
}
