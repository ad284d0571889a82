/*
 * RxJava error Consumer for a look download. When the stream fails, it passes the LookHandler and
 * DownloadTaskCancelable captured at creation, along with the Throwable, to
 * LookHandler.onDownloadLookIAPError.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

final /* synthetic */ class LookHandler$$Lambda$8 implements Consumer {
    private final LookHandler handler;
    /**
     * This is captured per download, which is why create() builds a fresh instance instead of
     * sharing one.
     */
    private final DownloadTaskCancelable cancelable;

    private LookHandler$$Lambda$8(LookHandler lookHandler, DownloadTaskCancelable downloadTaskCancelable) {
        this.handler = lookHandler;
        this.cancelable = downloadTaskCancelable;
    }

    public static Consumer create(LookHandler lookHandler, DownloadTaskCancelable downloadTaskCancelable) {
        return new LookHandler$$Lambda$8(lookHandler, downloadTaskCancelable);
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Consumer
    public void accept(Object obj) throws Exception {
        LookHandler.onDownloadLookIAPError(this.handler, this.cancelable, (Throwable) obj);
    }
}
