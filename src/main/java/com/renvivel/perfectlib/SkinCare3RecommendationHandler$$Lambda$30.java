/*
 * Runnable that, when run, calls SkinCare3RecommendationHandler.lambda$null$42 with six values
 * captured at creation: two maps, an SQLiteDatabase, two lists and a Multimap. Nothing is computed
 * until run, so the handler sees each collection as it stands at that moment.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.thirdparty.com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;

final class SkinCare3RecommendationHandler$$Lambda$30 implements Runnable {
    private final Map arg$1;
    private final SQLiteDatabase arg$2;
    private final List arg$3;
    private final List arg$4;
    private final Map arg$5;
    private final Multimap arg$6;

    private SkinCare3RecommendationHandler$$Lambda$30(Map map, SQLiteDatabase sQLiteDatabase, List list, List list2, Map map2, Multimap multimap) {
        this.arg$1 = map;
        this.arg$2 = sQLiteDatabase;
        this.arg$3 = list;
        this.arg$4 = list2;
        this.arg$5 = map2;
        this.arg$6 = multimap;
    }

    public static Runnable lambdaFactory$(Map map, SQLiteDatabase sQLiteDatabase, List list, List list2, Map map2, Multimap multimap) {
        return new SkinCare3RecommendationHandler$$Lambda$30(map, sQLiteDatabase, list, list2, map2, multimap);
    }

    @Override
    public void run() {
        // run declares no checked exception, so only unchecked failures from the handler can
        // escape it. The captured order has to match the handler's parameter order.
        SkinCare3RecommendationHandler.lambda$null$42(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6);
    }
}
