/*
 * RxJava Function that maps each RequestTask.Response to whatever
 * SkinCare3RecommendationHandler.lambda$null$19 returns for it. It supplies a preferences editor,
 * a sync callback and a cancel handle that are fixed when the object is made and reused for every
 * response.
 */
package com.renvivel.perfectlib;

import android.content.SharedPreferences;

import com.renvivel.common.network.RequestTask;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final class SkinCare3RecommendationHandler$$Lambda$16 implements Function {
    private final SharedPreferences.Editor arg$1;
    private final RecommendationHandler.SyncServerCallback arg$2;
    private final DownloadTaskCancelable arg$3;

    private SkinCare3RecommendationHandler$$Lambda$16(SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback, DownloadTaskCancelable downloadTaskCancelable) {
        this.arg$1 = editor;
        this.arg$2 = syncServerCallback;
        this.arg$3 = downloadTaskCancelable;
    }

    public static Function lambdaFactory$(SharedPreferences.Editor editor, RecommendationHandler.SyncServerCallback syncServerCallback, DownloadTaskCancelable downloadTaskCancelable) {
        return new SkinCare3RecommendationHandler$$Lambda$16(editor, syncServerCallback, downloadTaskCancelable);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The response is cast and passed last, so a value of another type throws
        // ClassCastException. An Exception from the handler surfaces through apply into the
        // reactive chain.
        return SkinCare3RecommendationHandler.lambda$null$19(this.arg$1, this.arg$2, this.arg$3, (RequestTask.Response) obj);
    }
}
