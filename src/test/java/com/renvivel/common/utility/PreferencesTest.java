/*
 * Robolectric tests of the preference helpers: a database-backed SharedPreferences store and the
 * BasicPreferences wrapper around it, a cache provider that saves a value together with its save
 * time, and the closed-range checks and clamps of ValueChecker. Each test first initialises
 * PfCommons with the Robolectric application, because the stores are created after it.
 */
package com.renvivel.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.renvivel.common.PfCommons;
import com.renvivel.common.cache.CacheProviders$StringPreferenceCacheProvider;
import com.renvivel.common.cache.PreferencesCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
  @Before
  public void setUp() {
    PfCommons.init(RuntimeEnvironment.getApplication(), null);
  }

  @Test
  public void databasePreferencesKeepTypedValuesPerStore() {
    // Stores with different names share no keys. The second store is only used at the end, to show
    // that clearing the first one leaves it untouched.
    BasicPreferences looks = new BasicPreferences(DatabaseSharedPreferences.create("LookHandlerLookModifiedDatePreferences"));
    SharedPreferences other = DatabaseSharedPreferences.create("NailLookTreePreferences");
    List<String> changed = new ArrayList<>();
    // The listener collects every changed key, so the test can check that both the wrapper's
    // single puts and the editor's chained puts notify it.
    looks.registerOnSharedPreferenceChangeListener((prefs, key) -> changed.add(key));

    looks.putLong("look-1", 1700000000000L);
    looks.putString("digest", "abc");
    assertTrue(looks.edit().putBoolean("seen", true).putStringSet("tags", Set.of("a", "b")).putFloat("f", 0.5f).commit());
    other.edit().putString("digest", "nail").apply();

    // A fresh store opened under the same name reads the same data, so values written through the
    // wrapper are seen without going through its instance.
    SharedPreferences reopened = DatabaseSharedPreferences.create("LookHandlerLookModifiedDatePreferences");
    assertEquals(1700000000000L, reopened.getLong("look-1", 0));
    assertEquals("abc", reopened.getString("digest", null));
    assertTrue(reopened.getBoolean("seen", false));
    assertEquals(Set.of("a", "b"), reopened.getStringSet("tags", null));
    assertEquals(0.5f, reopened.getFloat("f", 0), 0);
    // The five keys are look-1, digest, seen, tags and f. The entry written to the other store is
    // not counted.
    assertEquals(5, reopened.getAll().size());
    assertTrue(changed.containsAll(List.of("look-1", "digest", "seen", "tags", "f")));
    // A key keeps the type it was written with. look-1 holds a long, so reading it as a string
    // must throw rather than convert.
    try {
      reopened.getString("look-1", null);
      fail();
    } catch (ClassCastException expected) {
    }

    looks.remove("digest");
    // A null string removes the key, whatever type it held. Here seen held a boolean.
    looks.edit().putString("seen", null).commit();
    assertFalse(reopened.contains("digest"));
    assertFalse(reopened.contains("seen"));
    looks.clear();
    assertEquals(0, reopened.getAll().size());
    assertEquals("nail", other.getString("digest", null));
  }

  @Test
  public void preferencesCacheSavesValueAndItsTimestamp() {
    BasicPreferences preferences = new BasicPreferences("YCMKSDK_CACHE_TEST");
    CacheProviders$StringPreferenceCacheProvider provider = new CacheProviders$StringPreferenceCacheProvider() {
      @Override
      protected PreferencesCache createPreferencesCache() {
        return new PreferencesCache.Builder(preferences, "LOOK_LIST").addTimestamp(1, TimeUnit.DAYS).build();
      }
    };
    // Before any update the provider gives an empty string and no timestamp key exists. The
    // timestamp key is the cache key with _TIMESTAMP appended.
    assertEquals("", provider.get());
    assertFalse(preferences.contains("LOOK_LIST_TIMESTAMP"));

    long before = System.currentTimeMillis();
    provider.update("[\"look-1\"]");

    assertEquals("[\"look-1\"]", provider.get());
    long stamp = preferences.getLong("LOOK_LIST_TIMESTAMP", 0);
    // The saved time must fall between the clock readings taken just before and just after update,
    // so it is the current time in milliseconds.
    assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
  }

  @Test
  public void valueCheckerRangesAreClosed() {
    // Both ends of a range are accepted: 100 for the 0 to 100 intensity and -100 for shape
    // intensity. Only 101 falls outside.
    assertEquals(100, ValueChecker.checkIntensity(100, "intensity"));
    assertEquals(-100, ValueChecker.checkShapeIntensity(-100, "shape"));
    try {
      ValueChecker.checkIntensity(101, "intensity");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("intensity isn't in 0~100", e.getMessage());
    }
    // Clamping pulls 1.7 down to 1 and -3 up to 0 instead of throwing.
    assertEquals(1f, ValueChecker.clampPlusMinus1(1.7f), 0);
    assertEquals(0f, ValueChecker.clampZeroToOne(-3f), 0);
  }
}
