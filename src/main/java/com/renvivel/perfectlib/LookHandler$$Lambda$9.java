/*
 * RxJava Action that runs when a look download completes without error. It calls
 * LookHandler.onDownloadLookIAPComplete with the LookHandler and DownloadTaskCancelable captured
 * at creation, mirroring the error path in LookHandler$$Lambda$8.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.io.reactivex.functions.Action;

final /* synthetic */ class LookHandler$$Lambda$9 implements Action {
    private final LookHandler handler;
    private final DownloadTaskCancelable cancelable;

    private LookHandler$$Lambda$9(LookHandler lookHandler, DownloadTaskCancelable downloadTaskCancelable) {
        this.handler = lookHandler;
        this.cancelable = downloadTaskCancelable;
    }

    public static Action create(LookHandler lookHandler, DownloadTaskCancelable downloadTaskCancelable) {
        return new LookHandler$$Lambda$9(lookHandler, downloadTaskCancelable);
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Action
    public void run() throws Exception {
        LookHandler.onDownloadLookIAPComplete(this.handler, this.cancelable);
    }
}
