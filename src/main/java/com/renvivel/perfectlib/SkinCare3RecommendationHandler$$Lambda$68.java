/*
 * As an RxJava Function, turns a RequestTask.Response into whatever
 * SkinCare3RecommendationHandler.access$46700 returns. It carries a SharedPreferences editor, a
 * sync callback and a recommendation setting into that call.
 */
package com.renvivel.perfectlib;

import android.content.SharedPreferences;

import com.renvivel.common.network.RequestTask;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$68 implements Function {

    /**
     * The editor is only held and passed along; nothing in this class commits it.
     */
    private final SharedPreferences.Editor arg$1;
    private final RecommendationHandler.SyncServerCallback arg$2;
    private final SkinCare3RecommendationHandler.RecommendationSetting arg$3;

    private SkinCare3RecommendationHandler$$Lambda$68(SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback, SkinCare3RecommendationHandler.RecommendationSetting recommendationSetting) {
        this.arg$1 = editor;
        this.arg$2 = syncServerCallback;
        this.arg$3 = recommendationSetting;
    }

    public static Function lambdaFactory$(SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback, SkinCare3RecommendationHandler.RecommendationSetting recommendationSetting) {
        return new SkinCare3RecommendationHandler$$Lambda$68(editor, syncServerCallback, recommendationSetting);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // An item that is not a RequestTask.Response throws ClassCastException from apply, before
        // the helper sees it. The result is exactly the helper's return value.
        return SkinCare3RecommendationHandler.access$46700(this.arg$1, this.arg$2, this.arg$3, (RequestTask.Response) obj);
    }
}
