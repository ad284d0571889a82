package com.renvivel.common.network;

import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.io.reactivex.Scheduler;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

/**
 * A started download, seen as a Single or a future of its complete report.
 */
public interface DownloadHandle {

    /**
     * Each view stands for the same started download.
     */
    Single<DownloadReport.CompleteReport> toSingle();

    Single<DownloadReport.CompleteReport> toSingle(Consumer<DownloadReport.ProgressReport> onProgressChange);

    Single<DownloadReport.CompleteReport> toSingle(Consumer<DownloadReport.ProgressReport> onProgressChange, Scheduler scheduler);

    /**
     * Progress reaches the callback as a fraction, as in onProgressChange(double).
     */
    ListenableFuture<DownloadReport.CompleteReport> toFuture(ProgressCallback callback);

    boolean cancel();

    boolean isCancelled();

    /**
     * @return from 0 to 1
     */
    double getProgress();
}
