/*
 * Collects a look request's options through setters; build then takes one of three paths: finish
 * at once with an installed look, reuse a package already on disk, or start a file download. The
 * package Single is optionally chained into LookInstaller and subscribed on the io scheduler, and
 * its result or error goes into the returned LookHandle's future. The cancelable gets the
 * subscription's disposable, plus the download when tracking is on, and LookHandle keeps the
 * download so its progress and cancel reach it.
 */
package com.renvivel.perfectlib.ph.camera.panel;

import com.renvivel.common.network.BaseDownloadHandle;
import com.renvivel.common.network.DownloadHandle;
import com.renvivel.common.network.DownloadKey;
import com.renvivel.common.network.DownloadTaskHelper;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.Configuration;
import com.renvivel.perfectlib.DownloadCacheStrategy;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageInfo;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.ThumbnailUrls;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.DownloadPriority;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.NetworkTaskManagerHolder;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.util.Collections;

/**
 * Downloads a look's package (DownloadFolderHelper's file of the look) and installs it into the
 * look's folder through {@link LookInstaller}; the handle's file is that folder. Progress is the
 * download's; the handle completes once the look is installed.
 * <ul>
 * <li>CACHE_FIRST (default): an installed look is given back without a download.</li>
 * <li>CACHE_FIRST_THEN_UPDATE: only the package is fetched, for a later replaceExisting install;
 * the handle's file is the package.</li>
 * <li>replaceExisting: a package fetched before is installed over the look instead of a new
 * download.</li>
 * </ul>
 */
public final class LookDownloadRequestFactory {
    private static final String TAG = "LookDownloadRequest";

    /**
     * newRequest and builder do the same thing: each returns a fresh Request with the defaults
     * below.
     */
    public static Request newRequest(MakeupMetadata metadata) {
        return new Request(metadata);
    }

    public static Request builder(MakeupMetadata metadata) {
        return new Request(metadata);
    }

    public static final class Request {
        private final MakeupMetadata metadata;
        /**
         * Defaults: cache first, file images, a no-op cancelable, normal priority, progress shown,
         * thumbnail prefetched, download tracked, no replacement.
         */
        private DownloadCacheStrategy cacheStrategy = DownloadCacheStrategy.CACHE_FIRST;
        private Configuration.ImageSource imageSource = Configuration.ImageSource.FILE;
        private DownloadTaskCancelable cancelable = DownloadTaskCancelable.NOP;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private boolean showProgress = true;
        private boolean prefetchImages = true;
        private boolean trackDownload = true;
        private boolean replaceExisting;

        Request(MakeupMetadata metadata) {
            this.metadata = metadata;
        }

        public Request setCacheStrategy(DownloadCacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        /**
         * cacheStrategy, imageSource and cancelable are aliases of the matching setters, as
         * priority is below.
         */
        public Request cacheStrategy(DownloadCacheStrategy cacheStrategy) {
            return setCacheStrategy(cacheStrategy);
        }

        public Request setImageSource(Configuration.ImageSource imageSource) {
            this.imageSource = imageSource;
            return this;
        }

        public Request imageSource(Configuration.ImageSource imageSource) {
            return setImageSource(imageSource);
        }

        public Request setCancelable(DownloadTaskCancelable cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Request cancelable(DownloadTaskCancelable cancelable) {
            return setCancelable(cancelable);
        }

        public Request setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public Request priority(NetworkTaskManager.TaskPriority priority) {
            return setPriority(priority);
        }

        /**
         * false: the handle reports no progress between 0 and done.
         */
        public Request setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        /**
         * With ImageSource.FILE, also fetch the look's thumbnail into the image folder.
         */
        public Request setPrefetchImages(boolean prefetchImages) {
            this.prefetchImages = prefetchImages;
            return this;
        }

        /**
         * false: the download is not tied to the cancelable, so cancelling it leaves the download
         * running.
         */
        public Request setTrackDownload(boolean trackDownload) {
            this.trackDownload = trackDownload;
            return this;
        }

        public Request setReplaceExisting(boolean replaceExisting) {
            this.replaceExisting = replaceExisting;
            return this;
        }

        /**
         * Starts the request.
         */
        public DownloadHandle build() {
            // The package path is computed first because the handle is built on it, even when the
            // look turns out to be installed.
            final File zip = new File(DownloadFolderHelper.getDestinationFilePath(metadata));
            final LookHandle handle = new LookHandle(zip);
            // The shortcut needs all three: the default strategy, no replacement, and a look found
            // both in the id-usage table and by the template parser.
            if (cacheStrategy == DownloadCacheStrategy.CACHE_FIRST && !replaceExisting && isInstalled()) {
                Log.d(TAG, "[build] installed already, guid=" + metadata.getGuid());
                // No download is attached, so getProgress reports 1.0 from the completed future;
                // the result is the look's folder, not the package.
                handle.getFuture().set(new File(DownloadFolderHelper.getFilesFolderPath(metadata)));
                return handle;
            }
            final Single<File> packageFile;
            // A replacement with no package on disk falls through to a fresh download.
            if (replaceExisting && zip.isFile()) {
                packageFile = Single.just(zip);
            } else {
                zip.getParentFile().mkdirs();
                // The download is keyed by the look's guid and starts at once on the shared
                // network task manager.
                final DownloadHandle download = new DownloadTaskHelper.FileDownloader()
                        .setURI(uri(metadata.getDownloadUrl()))
                        .setKey(DownloadKey.Guid.make(metadata.getGuid()))
                        .setPriority(priority)
                        .setThreadPriority(DownloadPriority.getDownloadPriority())
                        .setDestination(zip)
                        .startDownload(NetworkTaskManagerHolder.get());
                if (trackDownload) {
                    cancelable.addDownloadHandles(Collections.singletonList(download));
                }
                // Stored so LookHandle can read its progress and cancel it.
                handle.download = download;
                packageFile = download.toSingle(report -> {
                    // Reports at 1.0 are dropped, so the handle doesn't show done before the
                    // install finishes; with showProgress false nothing is published.
                    if (showProgress && report.getProgress() < 1.0) {
                        handle.publishProgress(report.getProgress());
                    }
                }).map(report -> report.getFile());
            }
            // CACHE_FIRST_THEN_UPDATE stops at the package; every other strategy installs it and
            // emits the install's result.
            final Single<File> result = cacheStrategy == DownloadCacheStrategy.CACHE_FIRST_THEN_UPDATE
                    ? packageFile
                    : packageFile.flatMap(file -> LookInstaller.create(metadata, file).install().toSingle()
                            .doOnSuccess(folder -> {
                                // The package is deleted only after a successful install, so a
                                // package kept by CACHE_FIRST_THEN_UPDATE stays until a
                                // replaceExisting install uses it.
                                file.delete();
                                if (prefetchImages) {
                                    // The thumbnail fetch runs, blocking, on the io thread before
                                    // the handle's future is set.
                                    prefetchThumbnail();
                                }
                            }));
            // subscribeOn moves the download wait and the install off the caller's thread; if the
            // cancelable disposes the subscription, the future fails with SkipCallbackException
            // instead of staying pending.
            final Disposable disposable = result.subscribeOn(Schedulers.io())
                    .doOnDispose(() -> handle.getFuture().setException(new SkipCallbackException("Cancelable had been canceled.")))
                    .subscribe(file -> handle.getFuture().set(file), error -> handle.getFuture().setException(error));
            // Registering the disposable lets the cancelable stop the chain even when
            // trackDownload is false.
            cancelable.addDisposables(disposable);
            return handle;
        }

        private boolean isInstalled() {
            // Both must hold: a record for the guid in the id-usage table and a look the parser
            // can load.
            return IdUsageDao.findById(YMKDatabase.getReadableDatabase(), metadata.getGuid()).isPresent()
                    && MakeupTemplateParser.getLook(metadata.getGuid()) != null;
        }

        /**
         * The thumbnail is an extra: a failure is only logged.
         */
        private void prefetchThumbnail() {
            final String url = metadata.getThumbnailUrl();
            // Thumbnails are stored only for file-based image sources and for looks that have a
            // thumbnail URL.
            if (imageSource != Configuration.ImageSource.FILE || url.isEmpty()) {
                return;
            }
            try {
                // Fetches the single URL, waits for the first emission and takes its first file.
                final File file = ThumbnailUrls.fetch(Collections.singleton(new ThumbnailUrls.Request(url)), priority, DownloadTaskCancelable.NOP)
                        .blockingFirst().get(0);
                // The file's path and size are recorded against the look's guid as a LOOK image in
                // one transaction.
                DatabaseTransactions.runInTransaction(YMKDatabase.getWritableDatabase(), () ->
                        DownloadImageDao.instance.insert(YMKDatabase.getWritableDatabase(), new DownloadImageInfo.Builder()
                                .url(url).productId(metadata.getGuid()).type(DownloadImageDao.Type.LOOK)
                                .filePath(file.getAbsolutePath()).fileSize(file.length()).build()));
            } catch (Throwable t) {
                Log.e(TAG, "[prefetchThumbnail] failed, url=" + url, t);
            }
        }
    }

    private static URI uri(String url) {
        // URLs with a "${" placeholder are resolved through NetworkManager.getHeDomainUri; others
        // are parsed as they are.
        return url.contains("${") ? NetworkManager.getHeDomainUri(url) : URI.create(url);
    }

    /**
     * Completes with the installed folder (or the package); cancelling it cancels the download.
     */
    static final class LookHandle extends BaseDownloadHandle {
        /**
         * Set on the thread that calls build and read from whichever thread asks for progress or
         * cancels, hence volatile.
         */
        volatile DownloadHandle download;

        LookHandle(File file) {
            super(DownloadKey.NULL, file);
        }

        @Override
        public double getProgress() {
            final DownloadHandle current = download;
            // Progress is the download's, capped at 0.99 until the future completes: a finished
            // download at 1.0 shows 0.99 while the look installs, and 0.0 while no download is
            // attached.
            return getFuture().isDone() ? 1.0 : current != null ? Math.min(current.getProgress(), 0.99) : 0.0;
        }

        @Override
        public boolean cancel() {
            // Cancels the running download, if any, before the handle itself; a handle completed
            // from an installed look has no download.
            final DownloadHandle current = download;
            if (current != null) {
                current.cancel();
            }
            return super.cancel();
        }
    }

    private LookDownloadRequestFactory() {
    }
}
