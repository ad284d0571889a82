/*
 * Base download handle that holds a key, a target file and a settable future for the downloaded
 * file, and fans progress values out to registered callbacks. Progress is pushed in through
 * publishProgress and completion through the future. Callers read both either as an RxJava Single
 * or as a ListenableFuture of the complete report. The Single's stream is a one-slot replay
 * subject fed by a progress callback and a completion callback. Cancelling the handle cancels the
 * file future without interrupting.
 */
package com.renvivel.common.network;

import com.renvivel.common.concurrent.CallingThread;
import com.renvivel.common.guava.MoreFutures;
import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.collect.Sets;
import com.renvivel.thirdparty.com.google.common.util.concurrent.FutureCallback;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.SettableFuture;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Scheduler;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;
import com.renvivel.thirdparty.io.reactivex.functions.Function;
import com.renvivel.thirdparty.io.reactivex.functions.Predicate;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;
import com.renvivel.thirdparty.io.reactivex.subjects.ReplaySubject;
import com.renvivel.thirdparty.io.reactivex.subjects.Subject;

import java.io.File;
import java.util.Collection;

public abstract class BaseDownloadHandle implements DownloadHandle {

    private final SettableFuture<File> future = SettableFuture.create();
    /**
     * A concurrent set, so publishProgress can iterate while other threads add callbacks; an equal
     * callback is held only once.
     */
    private final Collection<ProgressCallback> callbacks = Sets.newConcurrentHashSet();
    private final DownloadTask.Key key;
    private final File file;

    public BaseDownloadHandle(DownloadTask.Key key, File file) {
        this.key = key;
        this.file = file;
    }

    private void addCallback(ProgressCallback callback) {
        callbacks.add(Objects.requireNonNull(callback));
    }

    /**
     * Runs on the caller's thread and reaches every registered callback, including those added by
     * earlier toSingle and toFuture calls.
     */
    public void publishProgress(final double progress) {
        for (ProgressCallback callback : callbacks) {
            callback.onProgressChange(progress);
        }
    }

    public final DownloadTask.Key getKey() {
        return key;
    }

    public final File getFile() {
        return file;
    }

    public final SettableFuture<File> getFuture() {
        return future;
    }

    @Override
    public Single<DownloadReport.CompleteReport> toSingle() {
        return toSingle(null, null);
    }

    @Override
    public Single<DownloadReport.CompleteReport> toSingle(Consumer<DownloadReport.ProgressReport> onProgressChange) {
        return toSingle(onProgressChange, null);
    }

    @Override
    public Single<DownloadReport.CompleteReport> toSingle(Consumer<DownloadReport.ProgressReport> onProgressChange, Scheduler scheduler) {
        // doOnNext in buildSingle rejects a null consumer, so a no-op one stands in.
        Consumer<DownloadReport.ProgressReport> progressConsumer = onProgressChange != null ? onProgressChange : new EmptyProgressConsumer();
        // Each call builds a new subject and registers one more callback on this handle.
        final Observable<ProgressState> publishObservable = createProgressStream(this);
        return buildSingle(publishObservable, progressConsumer, scheduler);
    }

    @Override
    public ListenableFuture<DownloadReport.CompleteReport> toFuture(ProgressCallback callback) {
        // The callback stays registered and keeps receiving published progress after the returned
        // future completes.
        if (callback != null) {
            addCallback(callback);
        }

        final SettableFuture<File> downloadFuture = getFuture();
        final SettableFuture<DownloadReport.CompleteReport> reportFuture = SettableFuture.create();

        Futures.addCallback(
                downloadFuture,
                new ReportFutureCallback(this, reportFuture, downloadFuture),
                CallingThread.ANY
        );
        // Cancelling the returned future does not reach downloadFuture, since only this forward
        // callback links them.
        return reportFuture;
    }

    @Override
    public boolean cancel() {
        // false means a running download thread is not interrupted; the call returns false if the
        // future has already completed.
        return future.cancel(false);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    private static Observable<ProgressState> createProgressStream(final BaseDownloadHandle handle) {
        // A size-one replay keeps only the latest state, so a subscriber arriving after the
        // subscribeOn hop still sees the current progress or the final state. Serialization is
        // needed because progress and completion can be pushed from different threads.
        final Subject<ProgressState> progressSubject = ReplaySubject.<ProgressState>createWithSize(1).toSerialized();

        // Registered before the completion callback and before the first publish, so no progress
        // published from here on is missed.
        handle.addCallback(new SubjectProgressCallback(progressSubject, handle));

        final SettableFuture<File> downloadFuture = handle.getFuture();
        MoreFutures.addCallback(
                downloadFuture,
                new SubjectCompleteCallback(progressSubject, handle, downloadFuture),
                CallingThread.ANY
        );

        // Seeds the stream with the current progress; this publish goes to every callback of the
        // handle, not only the new one.
        handle.publishProgress(handle.getProgress());

        return progressSubject;
    }

    private static Single<DownloadReport.CompleteReport> buildSingle(Observable<ProgressState> subject,
                                                                     Consumer<DownloadReport.ProgressReport> onProgressChange,
                                                                     Scheduler scheduler) {
        // Subscription happens on an io thread, so items pushed before it are seen only through
        // the replay slot.
        subject = subject.subscribeOn(Schedulers.io());

        if (scheduler != null) {
            // Without a scheduler, items are delivered on whichever thread pushed them into the
            // subject.
            subject = subject.observeOn(scheduler);
        }

        // Example: states 0.3, 0.8, then the completion state with progress 1.0 and a file. The
        // consumer sees all three, the filter passes only the last, and the Single emits its
        // complete report. A stream error fails the Single. A stream that completes with no state
        // carrying a file makes firstOrError fail with NoSuchElementException.
        return subject
                .map(new ToProgressReport())
                .doOnNext(onProgressChange)
                .filter(new IsDownloadComplete())
                .map(new ToCompleteReport())
                .firstOrError();
    }

    private static final class EmptyProgressConsumer implements Consumer<DownloadReport.ProgressReport> {
        @Override
        public void accept(DownloadReport.ProgressReport progressReport) throws Exception {

        }
    }

    /**
     * file is null in every state except the one built on successful completion.
     */
    private static final class ProgressState {
        private final DownloadTask.Key key;
        private final double progress;
        private final File file;

        ProgressState(DownloadTask.Key key, double progress, File file) {
            this.key = key;
            this.progress = progress;
            this.file = file;
        }
    }

    private static final class ProgressReportImpl extends DownloadReport.ProgressReport {
        /**
         * Kept so later stages can read the file, which ProgressReport does not expose.
         */
        final ProgressState state;

        ProgressReportImpl(ProgressState state) {
            super(state.key, state.progress);
            this.state = state;
        }
    }

    private static final class CompleteReportImpl extends DownloadReport.CompleteReport {
        CompleteReportImpl(ProgressState state) {
            super(state.key, state.file);
        }

        /**
         * Used by toFuture, which has no ProgressState to build from.
         */
        CompleteReportImpl(DownloadTask.Key key, File file) {
            super(key, file);
        }
    }

    /**
     * Turns each progress change of the handle into a state without a file.
     */
    private static final class SubjectProgressCallback implements ProgressCallback {
        private final Subject<ProgressState> subject;
        private final BaseDownloadHandle handle;

        SubjectProgressCallback(Subject<ProgressState> subject, BaseDownloadHandle handle) {
            this.subject = subject;
            this.handle = handle;
        }

        @Override
        public void onProgressChange(double progress) {
            // Progress states always carry a null file, even at progress 1.0, so they never pass
            // IsDownloadComplete.
            subject.onNext(new ProgressState(handle.getKey(), progress, null));
        }
    }

    /**
     * Ends the stream: a finished download gives the complete state with its file, a failed or
     * cancelled one the error.
     */
    private static final class SubjectCompleteCallback implements FutureCallback<File> {
        private final Subject<ProgressState> subject;
        private final BaseDownloadHandle handle;
        private final SettableFuture<File> future;

        SubjectCompleteCallback(Subject<ProgressState> subject, BaseDownloadHandle handle, SettableFuture<File> future) {
            this.subject = subject;
            this.handle = handle;
            this.future = future;
        }

        @Override
        public void onSuccess(File file) {
            // Emitted before onComplete so the one-slot replay holds it for late subscribers.
            subject.onNext(new ProgressState(handle.getKey(), 1.0, file));
            subject.onComplete();
        }

        @Override
        public void onFailure(Throwable t) {
            subject.onError(t);
        }
    }

    /**
     * Maps the download future onto the report future of toFuture, keeping cancellation as
     * cancellation rather than as an exception.
     */
    private static final class ReportFutureCallback implements FutureCallback<File> {
        private final BaseDownloadHandle handle;
        private final SettableFuture<DownloadReport.CompleteReport> reportFuture;
        private final SettableFuture<File> downloadFuture;

        ReportFutureCallback(BaseDownloadHandle handle, SettableFuture<DownloadReport.CompleteReport> reportFuture, SettableFuture<File> downloadFuture) {
            this.handle = handle;
            this.reportFuture = reportFuture;
            this.downloadFuture = downloadFuture;
        }

        @Override
        public void onSuccess(File file) {
            reportFuture.set(new CompleteReportImpl(handle.getKey(), file));
        }

        @Override
        public void onFailure(Throwable t) {
            // Guava delivers cancellation and other failures alike through onFailure, so the
            // download future's state tells them apart.
            if (downloadFuture.isCancelled()) {
                reportFuture.cancel(false);
            } else {
                reportFuture.setException(t);
            }
        }
    }

    private static final class ToProgressReport implements Function<ProgressState, DownloadReport.ProgressReport> {
        @Override
        public DownloadReport.ProgressReport apply(ProgressState state) {
            return new ProgressReportImpl(state);
        }
    }

    /**
     * Only the state the finished download emits carries a file.
     */
    private static final class IsDownloadComplete implements Predicate<DownloadReport.ProgressReport> {
        @Override
        public boolean test(DownloadReport.ProgressReport report) {
            // The cast holds because every report in this chain comes from ToProgressReport.
            // Example: publishProgress(1.0) yields progress 1.0 with a null file and is skipped,
            // while the completion state passes.
            return report.getProgress() == 1.0 && ((ProgressReportImpl) report).state.file != null;
        }
    }

    private static final class ToCompleteReport implements Function<DownloadReport.ProgressReport, DownloadReport.CompleteReport> {
        @Override
        public DownloadReport.CompleteReport apply(DownloadReport.ProgressReport report) {
            return new CompleteReportImpl(((ProgressReportImpl) report).state);
        }
    }
}
