/*
 * Adapts an RxJava Function over SkinCareLookTask.Result so that each result is passed to
 * SkinCare3RecommendationHandler.lambda$reloadLooks$12, and that method's return value becomes the
 * function's output. The two strings, the preferences editor, the cancel handle, the callback, the
 * flag and the AtomicReference are fixed at creation and given unchanged to every apply call, with
 * the result appended last.
 */
package com.renvivel.perfectlib;

import android.content.SharedPreferences;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.SkinCareLookTask;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicReference;

final class SkinCare3RecommendationHandler$$Lambda$10 implements Function {
    private final String arg$1;
    private final String arg$2;
    private final SharedPreferences.Editor arg$3;
    private final DownloadTaskCancelable arg$4;
    private final RecommendationHandler.SyncServerCallback arg$5;
    private final boolean arg$6;
    /**
     * Held by reference, so anything the handler stores in it can be read by any other code
     * holding the same AtomicReference object.
     */
    private final AtomicReference arg$7;

    private SkinCare3RecommendationHandler$$Lambda$10(String str, String str2, SharedPreferences.Editor editor, DownloadTaskCancelable downloadTaskCancelable, RecommendationHandler.SyncServerCallback syncServerCallback, boolean z, AtomicReference atomicReference) {
        this.arg$1 = str;
        this.arg$2 = str2;
        this.arg$3 = editor;
        this.arg$4 = downloadTaskCancelable;
        this.arg$5 = syncServerCallback;
        this.arg$6 = z;
        this.arg$7 = atomicReference;
    }

    public static Function lambdaFactory$(String str, String str2, SharedPreferences.Editor editor, DownloadTaskCancelable downloadTaskCancelable, RecommendationHandler.SyncServerCallback syncServerCallback, boolean z, AtomicReference atomicReference) {
        return new SkinCare3RecommendationHandler$$Lambda$10(str, str2, editor, downloadTaskCancelable, syncServerCallback, z, atomicReference);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The incoming object is cast to SkinCareLookTask.Result, so a value of another type fails
        // here with ClassCastException before the handler runs.
        return SkinCare3RecommendationHandler.lambda$reloadLooks$12(this.arg$1, this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, (SkinCareLookTask.Result) obj);
    }
}
