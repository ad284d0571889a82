/*
 * A Runnable that calls SkinCare3RecommendationHandler.writeItems with a Collection and an
 * SQLiteDatabase, both captured at create.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

final class SkinCare3RecommendationHandler$$Lambda$51 implements Runnable {
  /**
   * Held by reference and not copied, so changes made to the collection before run are visible to
   * writeItems.
   */
  private final Collection items;
  private final SQLiteDatabase database;

  private SkinCare3RecommendationHandler$$Lambda$51(Collection items, SQLiteDatabase database) {
    this.items = items;
    this.database = database;
  }

  public static Runnable create(Collection items, SQLiteDatabase database) {
    return new SkinCare3RecommendationHandler$$Lambda$51(items, database);
  }

  @Override
  public void run() {
    SkinCare3RecommendationHandler.writeItems(items, database);
  }
}
