/*
 * As an RxJava Function, maps each RequestTask.Response through
 * SkinCare3RecommendationHandler.access$23200, together with a DownloadTaskCancelable captured at
 * creation.
 */
package com.renvivel.perfectlib;

import com.renvivel.common.network.RequestTask;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

final /* synthetic */ class SkinCare3RecommendationHandler$$Lambda$8 implements Function {

    private final DownloadTaskCancelable arg$1;

    private SkinCare3RecommendationHandler$$Lambda$8(DownloadTaskCancelable downloadTaskCancelable) {
        this.arg$1 = downloadTaskCancelable;
    }

    public static Function lambdaFactory$(DownloadTaskCancelable downloadTaskCancelable) {
        return new SkinCare3RecommendationHandler$$Lambda$8(downloadTaskCancelable);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The result is whatever the helper returns. An item that is not a Response throws
        // ClassCastException before the helper runs.
        return SkinCare3RecommendationHandler.access$23200(this.arg$1, (RequestTask.Response) obj);
    }
}
