/*
 * Manages makeup looks: it checks and syncs the server look list, lists looks, downloads one or
 * many looks, deletes them and reports per-GUID update status, and passes nail-type requests to a
 * NailLookHandler. Each public call builds an RxJava chain that does its database, preference and
 * network work on io threads. Most callbacks arrive on the main thread or through PfCommons.post.
 * Subscriptions go into one CompositeDisposable, so release can stop them all. One instance is
 * created by init and torn down by release, and the static helpers reach it through getInstance
 * and still work when it is absent. Downloaded Look objects are cached by GUID in maps shared with
 * the LookInfo objects handed out. Each look's last-modified time and the list digest are kept in
 * preferences to decide what is outdated.
 */
package com.renvivel.perfectlib;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.DownloadReport;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.utility.BasicPreferences;
import com.renvivel.common.utility.DatabaseSharedPreferences;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.InternalErrorRetriever;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.camera.panel.LookDownloadRequestFactory;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.core.helper.DatabaseManager;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDao;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDbConstants;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.look.LookListResponse;
import com.renvivel.perfectlib.ph.utility.networkcache.LookCacheHolder;
import com.renvivel.perfectlib.ph.utility.networkcache.LookListRequestBuilder;
import com.renvivel.perfectlib.ph.utility.networkcache.LookMetadataRequestBuilder;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.utility.SettingHelper;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposables;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Only one instance exists at a time, held in the static instance field. Package code creates it
 * with init and drops it with release, and callers reach it through getInstance, which returns
 * null between a release and the next init.
 */
@Keep
@KeepPublicClassMembers
public final class LookHandler {
    private static final String TAG = "LookHandler";
    /**
     * Volatile so that the unlocked null checks in init and release see a fully built instance;
     * the lock still guards creation, teardown and getInstance.
     */
    private static volatile LookHandler instance;
    private static final Object lock = new Object();

    /**
     * Holds every subscription made by the public methods, plus a Disposable for each Cancelable
     * registered through cancelOnRelease. Disposing it in release stops the pending chains and
     * cancels those tasks. Anything added after that is disposed at once, per RxJava's
     * CompositeDisposable.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Maps GUID to a downloaded makeup Look. The same map object is passed into every makeup
     * LookInfo, so entries added or cleared here are seen through them. It is concurrent because
     * io threads write it while other threads read it.
     */
    final Map<String, YMKPrimitiveData.Look> looks = new ConcurrentHashMap<>();
    final NailLookHandler nailHandler;
    /**
     * Non-null while a makeup syncServer run is in flight. It lets a new sync cancel the previous
     * one, and lets getList refuse to read during a sync.
     */
    final AtomicReference<Cancelable> syncCancelable = new AtomicReference<>();
    /**
     * Handed to the NailLookHandler, to every download request builder and to every LookInfo
     * created here.
     */
    final Configuration.ImageSource imageSource;

    public static LookHandler getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * Package-private; instances come from init, which also builds the nail handler with the same
     * image source.
     */
    LookHandler(final Configuration.ImageSource imageSource) {
        this.imageSource = imageSource;
        this.nailHandler = new NailLookHandler(imageSource);
    }

    /**
     * Check if needs to get look list from server to update/download.
     *
     * @param callback Listener for this method. Must not be {@code null}.
     */
    public void checkNeedToUpdate(LookType type, CheckNeedToUpdateCallback callback) {
        // Checked before the nail branch, so a null callback fails for both look types.
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[checkNeedToUpdate] start");
        if (LookType.NAIL == type) {
            nailHandler.checkNeedToUpdate(callback);
            return;
        }
        // Deferred so the language check and the digest read happen on the io thread at
        // subscription time, not on the calling thread.
        Disposable disposable = Single.defer(() -> {
            // A changed look language forces an update without any network request, since the
            // local list no longer matches the wanted language.
            if (SettingHelper.isLookLanguageChanged()) {
                return Single.just(Boolean.TRUE);
            }
            // Falls back to a default when no digest has been saved yet, which makes the server
            // answer with a full list rather than not-modified.
            final String messageDigest = Preferences.getDigest();
            // HTTP 304 means the look list hasn't changed since the stored digest.
            return new LookListRequestBuilder(messageDigest, true)
                    .build()
                    .flatMap(response -> Single.just(response.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        needToUpdate -> {
                            // Any response code other than not-modified counts as needing an
                            // update, including other non-success codes that did not raise an
                            // error.
                            Log.d(TAG, "[checkNeedToUpdate] success. needToUpdate=" + needToUpdate);
                            callback.onSuccess(needToUpdate);
                        },
                        error -> {
                            Log.e(TAG, "[checkNeedToUpdate] query failed", error);
                            // The error may be wrapped by InternalErrorRetriever when it indicates
                            // missing network, so callers can tell that case apart.
                            callback.onFailure(InternalErrorRetriever.wrapNoNetworkExceptionIfNecessary(error));
                        });
        disposables.add(disposable);
    }

    /**
     * Syncs local look list with server.
     *
     * @param callback Listener for this method. Must not be {@code null}.
     */
    public Cancelable syncServer(LookType type, SyncServerCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[syncServer] start");
        if (LookType.NAIL == type) {
            return nailHandler.syncServer(callback);
        }
        // Registered with cancelOnRelease so that release cancels it. If no instance exists at
        // that moment, it is cancelled immediately and the chain stops at its first
        // throwIfCanceled.
        final DownloadTaskCancelable cancelable = new DownloadTaskCancelable("syncServer");
        cancelOnRelease(cancelable);
        // Only one makeup sync runs at a time. Example: a second call swaps in its own cancelable
        // and cancels the first, whose chain then ends through the SkipCallbackException path
        // without calling its callback.
        final Cancelable lastCancelable = this.syncCancelable.getAndSet(cancelable);
        if (lastCancelable != null) {
            lastCancelable.cancel();
        }
        Disposable disposable = Completable.defer(() -> {
            // Checked again inside the deferred block because cancellation may arrive between the
            // call and subscription on the io thread.
            cancelable.throwIfCanceled();
            if (SettingHelper.isLookLanguageChanged()) {
                // After a language change, all cached makeup looks and their preferences are wiped
                // before the new list is fetched, so nothing in the old language survives.
                return clearAllCompletable();
            }
            return Completable.complete();
        }).subscribeOn(Schedulers.io())
                .doOnComplete(SettingHelper::syncLookLanguageSetting)
                .andThen(Single.defer(() -> {
                    cancelable.throwIfCanceled();
                    // Syncing the language setting runs only after the clear step completes, so a
                    // failed clear leaves the language marked as changed and the next sync retries
                    // the wipe.
                    return fetchLookListFromServer();
                }))
                .doOnSuccess(ignore -> syncCancelable.compareAndSet(cancelable, null))
                .doOnError(ignore -> syncCancelable.compareAndSet(cancelable, null))
                .doOnDispose(() -> syncCancelable.compareAndSet(cancelable, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> {
                            Log.d(TAG, "[syncServer] success");
                            callback.onSuccess();
                        },
                        error -> {
                            // Cancellation surfaces as SkipCallbackException and is only logged.
                            // Any other error reaches onFailure.
                            if (error instanceof SkipCallbackException) {
                                Log.d(TAG, "[syncServer] canceled.", error);
                            } else {
                                Log.e(TAG, "[syncServer] failed", error);
                                callback.onFailure(InternalErrorRetriever.wrapNoNetworkExceptionIfNecessary(error));
                            }
                        });
        disposables.add(disposable);
        return cancelable;
    }

    @SuppressLint("ApplySharedPref")
    final Single<List<MakeupMetadata>> fetchLookListFromServer() {
        // The stored digest tells the server which list version the client holds.
        final String messageDigest = Preferences.getDigest();
        return new LookListRequestBuilder(messageDigest, false)
                .build()
                .flatMap(response -> {
                    // Not-modified yields an empty list and leaves both the digest and the stored
                    // dates unchanged.
                    if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        return Single.just(Collections.<MakeupMetadata>emptyList());
                    }
                    // The item GUIDs are mapped lazily through Lists.transform and passed to
                    // fetchLookMetadata, which sends them in batches.
                    return Single.just(((LookListResponse) Objects.requireNonNull(response.getResult())).getItems())
                            .flatMap(items -> fetchLookMetadata(Lists.transform(items, item -> Objects.requireNonNull(item).guid))
                                    .map(metadataList -> {
                                        // Each listed item's lastModified is stored under its GUID
                                        // only after all metadata batches succeed. A batch failure
                                        // stores nothing.
                                        final SharedPreferences.Editor editor = Preferences.modifiedDatePreferences.edit();
                                        for (LookListResponse.LookItem item : items) {
                                            editor.putLong(item.guid, item.lastModified);
                                        }
                                        // commit writes synchronously, which is why lint's
                                        // ApplySharedPref warning is suppressed. The calling
                                        // thread here is the io thread.
                                        editor.commit();
                                        return metadataList;
                                    }))
                            .doOnSuccess(ignore -> Preferences.saveDigest(((LookListResponse) response.getResult()).getMessageDigest()));
                });
    }

    /**
     * Example: 65 GUIDs become batches of 30, 30 and 5. concatMap sends them one after another in
     * order, and their results are merged into one list in that order. Any failed batch fails the
     * whole Single. An empty input gives an empty list without a request.
     */
    static Single<List<MakeupMetadata>> fetchLookMetadata(List<String> lookGuids) {
        // Metadata is requested in batches of at most 30 GUIDs.
        return Single.fromCallable(() -> Lists.partition(lookGuids, 30))
                .flattenAsObservable(Functions.identity())
                .concatMap(
                        guids ->
                                new LookMetadataRequestBuilder(guids)
                                        .build()
                                        .toObservable())
                .flatMapIterable(Functions.identity())
                .toList();
    }

    /**
     * Get the look list.
     *
     * @param callback Listener for this method. Must not be {@code null}.
     */
    public void getList(LookType type, GetListCallback callback) {
        // Nail requests are delegated after the null check, so the nail handler also gets a
        // non-null callback.
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[getList] start");

        if (LookType.NAIL == type) {
            nailHandler.getList(callback);
            return;
        }

        // While a makeup sync is running, the list is refused with an IllegalStateException posted
        // asynchronously rather than thrown, so the callback contract stays the same.
        if (syncCancelable.get() != null) {
            PfCommons.post(() -> {
                Log.e(TAG, "[getList] failed. Data is synchronizing.");
                callback.onFailure(new IllegalStateException("Data is synchronizing."));
            });
            return;
        }
        Disposable disposable = Single.fromCallable(() -> {
            // The cached server look list sets the GUIDs and their order when present. Otherwise
            // the GUIDs come from makeup-category rows in the local database.
            final LookListResponse response = LookCacheHolder.INSTANCE.cache.getLookList();
            if (response != null) {
                return FluentIterable.from(response.getItems()).transform(item -> Objects.requireNonNull(item).guid).toList();
            }
            return LookDao.queryLookGuids(YMKDatabase.getReadableDatabase(), LookDbConstants.LookCategory.MAKEUP.value, new String[0]);
        })
                .subscribeOn(Schedulers.io())
                .flattenAsObservable(Functions.identity())
                .map(lookGuid -> {
                    // Runs on the io thread. GUIDs without stored metadata are logged and dropped
                    // by the filter that follows, so the result can be shorter than the GUID list.
                    final MakeupMetadata metadata = MakeupDao.queryMetadata(YMKDatabase.getReadableDatabase(), lookGuid);
                    if (metadata == null) {
                        Log.e(TAG, "Can't find metadata of " + lookGuid);
                    }
                    return Optional.fromNullable(metadata);
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(metadata -> {
                    final String lookGuid = metadata.getGuid();
                    // Looks already downloaded are cached in the shared map. Others get a LookInfo
                    // with a null Look.
                    final Optional<YMKPrimitiveData.Look> look = ApplyEffectUtility.getLookIfDownloaded(lookGuid);
                    if (look.isPresent()) {
                        looks.put(lookGuid, look.get());
                    }
                    // The LookInfo keeps a reference to the shared map, not a copy, so later
                    // downloads or clears are visible through it.
                    return new LookInfo(looks, metadata, look.orNull(), imageSource);
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        lookInfos -> {
                            Log.d(TAG, "[getList] success, result.size=" + lookInfos.size());
                            callback.onSuccess(lookInfos);
                        },
                        error -> {
                            Log.e(TAG, "[getList] failed", error);
                            callback.onFailure(error);
                        });
        disposables.add(disposable);
    }

    /**
     * Starts to download a look.
     *
     * @param lookInfo {@link LookInfo} to be fetched. Must not be {@code null}.
     * @param callback Listener for this method. Must not be {@code null}.
     *                 Process information will go back to it.
     * @return {@link Cancelable} to cancel download process.
     */
    public Cancelable download(LookInfo lookInfo, DownloadCallback callback) {
        // Both arguments are checked before any work starts. The metadata is read from lookInfo
        // right away, on the calling thread.
        Objects.requireNonNull(lookInfo, "lookInfo can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        Log.d(TAG, "[download] start, lookInfo.getGuid=" + lookInfo.getGuid());

        // Registered for release-time cancellation and handed to the request builder, so cancel
        // stops both the network task and the chain.
        final DownloadTaskCancelable cancelable = new DownloadTaskCancelable("download");
        cancelOnRelease(cancelable);

        // The download itself runs on ApplyEffectUtility.DOWNLOAD_SCHEDULER and blocks there through
        // Future.get, so downloads go through that scheduler; later steps switch back to io.
        Disposable disposable = Single.just(lookInfo.getMakeupItemMetadata())
                .subscribeOn(Schedulers.io())
                .flatMap(metadata -> {
                    // A cancel that arrives before the download starts ends the chain here,
                    // without building a request.
                    cancelable.throwIfCanceled();
                    return Single.fromCallable(() -> LookDownloadRequestFactory.builder(metadata)
                            .cacheStrategy(DownloadCacheStrategy.CACHE_FIRST)
                            .imageSource(imageSource)
                            .cancelable(cancelable)
                            .priority(NetworkTaskManager.TaskPriority.LOW)
                            .build()
                            .toSingle((DownloadReport.ProgressReport report) -> PfCommons.post(() -> callback.progress(report.getProgress())), null)
                            .toFuture())
                            .map(Future::get)
                            .subscribeOn(ApplyEffectUtility.DOWNLOAD_SCHEDULER)
                            .observeOn(Schedulers.io());
                })
                .map(report -> {
                    // After a successful download the Look is read back and cached by its stored
                    // type. Nail looks go to the nail handler's map so that nail LookInfos see
                    // them.
                    final String lookGuid = lookInfo.getGuid();
                    final Optional<YMKPrimitiveData.Look> look = ApplyEffectUtility.getLookIfDownloaded(lookGuid);
                    if (look.isPresent()) {
                        if (look.get().getType().equals(LookDbConstants.LookCategory.NAIL.value)) {
                            nailHandler.looks.put(lookGuid, look.get());
                        } else {
                            looks.put(lookGuid, look.get());
                        }
                    }
                    return report;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        report -> {
                            Log.d(TAG, "[download] success");
                            callback.onSuccess();
                        },
                        error -> {
                            // A cancelled download only logs. Other failures reach onFailure,
                            // wrapped when they indicate missing network.
                            if (error instanceof SkipCallbackException) {
                                Log.d(TAG, "[download] canceled. guid=" + lookInfo.getGuid(), error);
                            } else {
                                Log.e(TAG, "[download] failed. guid=" + lookInfo.getGuid(), error);
                                callback.onFailure(InternalErrorRetriever.wrapNoNetworkExceptionIfNecessary(error));
                            }
                        });
        disposables.add(disposable);
        return cancelable;
    }

    public Cancelable downloadLooks(List<String> lookGuids, DownloadLooksCallback callback) {
        Objects.requireNonNull(lookGuids, "lookGuids can't be null");
        Objects.requireNonNull(callback, "callback can't be null");

        Log.d(TAG, "[downloadLooks] start, lookGuids.size=" + lookGuids.size());

        // An empty list completes asynchronously with two empty maps and returns the shared no-op
        // cancelable, so nothing is registered for release.
        if (lookGuids.isEmpty()) {
            Log.d(TAG, "Look GUID list is empty.");
            PfCommons.post(() -> callback.onComplete(Collections.emptyMap(), Collections.emptyMap()));
            return DownloadTaskCancelable.NOP;
        }

        // Every GUID advances the progress counter exactly once, whichever way it ends. Example: 3
        // GUIDs with 1 local, 1 downloaded and 1 failed gives progress 0/3, then 1/3, 2/3 and 3/3
        // in completion order.
        final int total = lookGuids.size();
        // The increment happens inside the posted runnable, so counts rise in the order the posts
        // run, not the order the events happened.
        final AtomicInteger completed = new AtomicInteger();
        final DownloadTaskCancelable cancelable = new DownloadTaskCancelable("downloadLooks");
        cancelOnRelease(cancelable);
        final Map<String, LookInfo> lookInfos = new ConcurrentHashMap<>();
        final Map<String, Throwable> errors = new ConcurrentHashMap<>();
        Disposable disposable = Observable.defer(() -> {
            // Runs at subscription on the io thread, so the local database checks in the loop
            // below stay off the calling thread.
            PfCommons.post(() -> callback.progress(0, total));
            // Looks already available locally are reported directly; only the rest are fetched.
            final List<String> remoteLookGuids = new ArrayList<>();
            for (String lookGuid : lookGuids) {
                // A GUID whose local lookup throws is treated as not local and is fetched from the
                // server instead.
                if (loadLocalLook(lookInfos, lookGuid)) {
                    notifyDownloadProgress(callback, completed, total);
                    continue;
                }
                remoteLookGuids.add(lookGuid);
            }
            if (remoteLookGuids.isEmpty()) {
                return Observable.<MakeupMetadata>empty();
            }
            // A cancel that arrives before the metadata request makes the deferred block throw,
            // which ends the whole chain through the cancellation path.
            cancelable.throwIfCanceled();
            return fetchLookMetadata(remoteLookGuids)
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(error -> {
                        Log.e(TAG, "Get look metadata failed. guids=" + remoteLookGuids, error);
                        for (String lookGuid : remoteLookGuids) {
                            errors.put(lookGuid, error);
                            notifyDownloadProgress(callback, completed, total);
                        }
                        return Collections.emptyList();
                    })
                    .flattenAsObservable(metadataList -> {
                        cancelable.throwIfCanceled();
                        return metadataList;
                    });
        })
                .flatMapSingle(metadata -> {
                    cancelable.throwIfCanceled();
                    final String lookGuid = metadata.getGuid();
                    try {
                        // A look whose metadata status is unusable is recorded as an error and
                        // skipped, so its download is never attempted.
                        ApplyEffectUtility.checkLookStatus(metadata);
                    } catch (Throwable e) {
                        Log.e(TAG, "Invalid look metadata. guid=" + lookGuid, e);
                        errors.put(lookGuid, e);
                        notifyDownloadProgress(callback, completed, total);
                        return Single.just(Optional.<MakeupMetadata>absent());
                    }
                    // As in download, the request future is resolved on DOWNLOAD_SCHEDULER.
                    // flatMapSingle can therefore start several look downloads, each holding a
                    // thread of that scheduler while it waits.
                    return Single.fromCallable(() -> LookDownloadRequestFactory.builder(metadata)
                            .cacheStrategy(DownloadCacheStrategy.CACHE_FIRST)
                            .imageSource(imageSource)
                            .cancelable(cancelable)
                            .priority(NetworkTaskManager.TaskPriority.LOW)
                            .build()
                            .toSingle()
                            .map(report -> {
                                // The modified date is saved only after a successful download, so
                                // a failed look keeps its older date and is reported outdated
                                // later.
                                saveModifiedDate(metadata);
                                return Optional.of(metadata);
                            })
                            .onErrorReturn(e -> {
                                // Cancellation is rethrown unchecked so that it ends the entire
                                // batch and skips onComplete. Any other per-look error is recorded
                                // and turned into an absent result so the remaining looks
                                // continue.
                                if (e instanceof SkipCallbackException) {
                                    Log.d(TAG, "[downloadLooks] canceled. guid=" + lookGuid, e);
                                    throw Unchecked.of(e);
                                }
                                Log.e(TAG, "[downloadLooks] download look failed. guid=" + lookGuid, e);
                                errors.put(lookGuid, e);
                                notifyDownloadProgress(callback, completed, total);
                                return Optional.absent();
                            })
                            .toFuture())
                            .map(Future::get)
                            .subscribeOn(ApplyEffectUtility.DOWNLOAD_SCHEDULER)
                            .observeOn(Schedulers.io());
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(metadata -> {
                    // Builds the LookInfo for a freshly downloaded look, using the map that
                    // matches its type. A failure here is recorded per GUID instead of failing the
                    // batch.
                    final String lookGuid = metadata.getGuid();
                    try {
                        final Optional<YMKPrimitiveData.Look> look = ApplyEffectUtility.getLookIfDownloaded(lookGuid);
                        if (look.isPresent()) {
                            if (look.get().getType().equals(LookDbConstants.LookCategory.NAIL.value)) {
                                nailHandler.looks.put(lookGuid, look.get());
                                lookInfos.put(lookGuid, new LookInfo(nailHandler.looks, metadata, look.orNull(), imageSource));
                            } else {
                                looks.put(lookGuid, look.get());
                                lookInfos.put(lookGuid, new LookInfo(looks, metadata, look.orNull(), imageSource));
                            }
                        }
                        // Ticks even when getLookIfDownloaded comes back empty. That GUID then
                        // appears in neither result map but still counts toward the total.
                        notifyDownloadProgress(callback, completed, total);
                    } catch (Throwable e) {
                        Log.e(TAG, "Create LookInfo failed. guid=" + lookGuid, e);
                        errors.put(lookGuid, e);
                        notifyDownloadProgress(callback, completed, total);
                    }
                    return metadata;
                })
                .subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ignore -> {
                            Log.d(TAG, "[downloadLooks] success, lookInfos.size=" + lookInfos.size());
                            callback.onComplete(lookInfos, errors);
                        },
                        error -> {
                            // Only cancellation suppresses the callback. Any other error still
                            // delivers the partial maps gathered so far, so callers always get
                            // onComplete unless they cancelled.
                            if (error instanceof SkipCallbackException) {
                                Log.d(TAG, "[downloadLooks] canceled.", error);
                            } else {
                                Log.e(TAG, "[downloadLooks] shouldn't failed!!!", error);
                                callback.onComplete(lookInfos, errors);
                            }
                        });
        disposables.add(disposable);
        return cancelable;
    }

    /**
     * Returns true only when a LookInfo was found and added to the map. Lookup errors are logged
     * and reported as false.
     */
    final boolean loadLocalLook(Map<String, LookInfo> lookInfos, String lookGuid) {
        try {
            Optional<LookInfo> lookInfo = queryLocalLook(lookGuid);
            if (lookInfo.isPresent()) {
                lookInfos.put(lookGuid, lookInfo.get());
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Query local look failed. guid=" + lookGuid, e);
        }
        return false;
    }

    /**
     * Caches the Look in the map matching its type even when its metadata is missing. In that case
     * the result is still absent, so the caller treats the GUID as not available locally.
     */
    final Optional<LookInfo> queryLocalLook(String lookGuid) {
        Optional<YMKPrimitiveData.Look> optional = ApplyEffectUtility.getLookIfDownloaded(lookGuid);
        if (optional.isPresent()) {
            final YMKPrimitiveData.Look look = optional.get();
            if (look.getType().equals(LookDbConstants.LookCategory.NAIL.value)) {
                nailHandler.looks.put(lookGuid, optional.get());
                final MakeupMetadata metadata = MakeupDao.queryMetadata(YMKDatabase.getReadableDatabase(), lookGuid);
                if (metadata != null) {
                    return Optional.of(new LookInfo(nailHandler.looks, metadata, optional.orNull(), imageSource));
                }
            } else {
                looks.put(lookGuid, optional.get());
                final MakeupMetadata metadata = MakeupDao.queryMetadata(YMKDatabase.getReadableDatabase(), lookGuid);
                if (metadata != null) {
                    return Optional.of(new LookInfo(looks, metadata, optional.orNull(), imageSource));
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Shared by every path in downloadLooks, which keeps the count at exactly one tick per GUID.
     */
    static void notifyDownloadProgress(final DownloadLooksCallback callback, final AtomicInteger completed, final int total) {
        PfCommons.post(() -> callback.progress(completed.incrementAndGet(), total));
    }

    public void deleteLooks(List<String> lookGuids, DeleteLooksCallback callback) {
        Objects.requireNonNull(lookGuids, "lookGuids can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[deleteLooks] start, lookGuids.size=" + lookGuids.size());

        // For each GUID this removes the cached files and entry through CacheCleaner, the makeup
        // map entry and the stored modified date, then commits the date removals together. Nail
        // data for the same GUIDs is removed afterwards by the nail handler.
        final Disposable disposable = Completable.fromRunnable(() -> {
            final SharedPreferences.Editor editor = Preferences.modifiedDatePreferences.edit();
            for (String lookGuid : lookGuids) {
                removeLookLocally(lookGuid);
                editor.remove(lookGuid);
            }
            editor.commit();
            nailHandler.removeLooks(lookGuids);
        })
                .subscribeOn(Schedulers.io())
                .doOnTerminate(callback::onComplete)
                .subscribe(
                        () -> Log.d(TAG, "[deleteLooks] success"),
                        error -> Log.d(TAG, "[deleteLooks] failed", error));
        disposables.add(disposable);
    }

    /**
     * Clears only the makeup-side cache. Nail entries and modified dates are handled by the
     * callers.
     */
    final void removeLookLocally(String lookGuid) {
        CacheCleaner.deleteById(lookGuid, true);
        looks.remove(lookGuid);
    }

    public void checkNeedToUpdateWithGuids(List<String> lookGuids, CheckNeedToUpdateWithGuidsCallback callback) {
        Objects.requireNonNull(lookGuids, "lookGuids can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[checkNeedToUpdateWithGuids] start, lookGuids.size=" + lookGuids.size());

        // GUIDs missing from the metadata response never get an entry, so the map can hold fewer
        // keys than the input list.
        final Map<String, MakeupItemStatus> statusMap = new ConcurrentHashMap<>();
        final Disposable disposable = fetchLookMetadata(lookGuids)
                .subscribeOn(Schedulers.io())
                .flattenAsObservable(Functions.identity())
                .map(metadata -> {
                    final String lookGuid = metadata.getGuid();
                    // Status codes are checked first, before the download state. A look that was
                    // never downloaded counts as OUTDATED rather than missing.
                    if (metadata.getStatusCode() == 1) {
                        statusMap.put(lookGuid, MakeupItemStatus.NOT_FOUND);
                    } else if (metadata.getStatusCode() == 2) {
                        statusMap.put(lookGuid, MakeupItemStatus.NOT_SUPPORTED);
                    } else if (!ApplyEffectUtility.getLookIfDownloaded(lookGuid).isPresent()) {
                        statusMap.put(lookGuid, MakeupItemStatus.OUTDATED);
                    } else if (LookDbConstants.LookCategory.MAKEUP.value.equals(metadata.getType())
                            && metadata.getLastModified() > Preferences.modifiedDatePreferences.getLong(lookGuid, 0L)) {
                        statusMap.put(lookGuid, MakeupItemStatus.OUTDATED);
                    } else if (LookDbConstants.LookCategory.NAIL.value.equals(metadata.getType())
                            && metadata.getLastModified() > NailLookHandler.Preferences.modifiedDatePreferences.getLong(lookGuid, 0L)) {
                        statusMap.put(lookGuid, MakeupItemStatus.OUTDATED);
                    } else {
                        statusMap.put(lookGuid, MakeupItemStatus.UPDATED);
                    }
                    return metadata;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ignore -> {
                            Log.d(TAG, "[checkNeedToUpdateWithGuids] success, needToUpdateMap.size" + statusMap.size());
                            callback.onSuccess(statusMap);
                        },
                        error -> {
                            // A failed metadata request fails the whole check. No partial map is
                            // delivered.
                            Log.e(TAG, "[checkNeedToUpdateWithGuids] failed", error);
                            callback.onFailure(error);
                        });
        disposables.add(disposable);
    }

    public void getLookInfosWithGuids(List<String> lookGuids, GetLookInfosWithGuidsCallback callback) {
        Objects.requireNonNull(lookGuids, "lookGuids can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[getLookInfosWithGuids] start, lookGuids.size=" + lookGuids.size());

        final Disposable disposable =
                Observable.fromIterable(lookGuids)
                        .subscribeOn(Schedulers.io())
                        .map(this::queryLocalLook)
                        .onErrorReturn(error -> {
                            Log.e(TAG, "getDownloadedLookInfo failed", error);
                            return Optional.absent();
                        })
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                lookInfos -> {
                                    Log.d(TAG, "[getLookInfosWithGuids] success, result.size=" + lookInfos.size());
                                    callback.onComplete(lookInfos);
                                },
                                error -> {
                                    Log.e(TAG, "[getLookInfosWithGuids] shouldn't failed!!!", error);
                                    // Even an unexpected failure yields an empty list, so callers
                                    // always receive onComplete.
                                    callback.onComplete(Collections.emptyList());
                                });
        disposables.add(disposable);
    }

    public void clearAll(LookType type, ClearCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[clearAll] start");
        if (LookType.NAIL == type) {
            nailHandler.clearAll(callback);
            return;
        }
        // clearAllCompletable does its work on the thread that subscribes here, since this chain
        // adds no subscribeOn. Only the callback is moved to the main thread.
        final Disposable disposable = clearAllCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(callback::onCleared)
                .subscribe(
                        () -> Log.d(TAG, "[clearAll] ended."),
                        error -> Log.d(TAG, "[clearAll] failed.", error));
        disposables.add(disposable);
    }

    @Keep
    static Completable clearAllCompletable() {
        // A failed file or database deletion is ignored so that the preferences and in-memory
        // caches are still reset.
        return CacheCleaner.deleteByType(IdUsageDao.IdUsageType.MAKEUP_LOOK)
                .onErrorResumeNext(e -> Completable.complete())
                .andThen(Completable.fromRunnable(() -> {
                    // Clearing the status preferences drops the saved digest, so the next list
                    // request fetches the full list again.
                    clearStatusPreferences();
                    Preferences.modifiedDatePreferences.clear();
                    LookCacheHolder.INSTANCE.cache.evictAll();
                    // Static, so it may run with no live instance. The in-memory map is cleared
                    // only if one exists.
                    final LookHandler lookHandler = getInstance();
                    if (lookHandler != null) {
                        lookHandler.clearLookCache();
                    }
                }));
    }

    @Keep
    static void init(Configuration.ImageSource imageSource) {
        Log.d(TAG, "[init] start");
        // Double-checked creation. A second init while an instance exists keeps the first one and
        // ignores the new image source.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LookHandler(imageSource);
                }
            }
        }
        Log.d(TAG, "[init] end");
    }

    @Keep
    static void release() {
        Log.d(TAG, "[release] start");
        if (instance != null) {
            synchronized (lock) {
                if (instance != null) {
                    // Disposing first stops pending chains and cancels the registered download and
                    // sync tasks before the caches are cleared and the instance is dropped.
                    instance.disposables.dispose();
                    instance.clearLookCache();
                    instance.nailHandler.release();
                    instance = null;
                }
            }
        }
        Log.d(TAG, "[release] end");
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    static void deleteLooksByServerResponse() {
        Log.d(TAG, "[deleteLooksByServerResponse] start");
        // With no cached server list nothing is deleted on the makeup side, but the nail cleanup
        // below still runs.
        final LookListResponse response = LookCacheHolder.INSTANCE.cache.getLookList();
        if (response != null) {
            // Delete local looks that are no longer in the server's look list.
            final List<String> serverLookGuids = FluentIterable.from(response.getItems())
                    .transform(item -> Objects.requireNonNull(item).guid)
                    .toList();
            // Deprecated GUIDs are makeup looks in the local database that do not appear in the
            // cached server list. contains is a linear scan, so cost grows with both list sizes.
            final List<String> deprecatedLookGuids = FluentIterable.from(LookDao.queryLookGuids(YMKDatabase.getReadableDatabase(),
                    LookDbConstants.LookCategory.MAKEUP.value, new String[0]))
                    .filter(lookGuid -> !serverLookGuids.contains(lookGuid))
                    .toList();
            final SQLiteDatabase writableDatabase = DatabaseManager.getInstance().getWritableDatabase();
            // Cache entries, metadata rows and date preferences for each deprecated look are
            // removed inside one database transaction.
            DatabaseTransactions.runInTransaction(
                    writableDatabase,
                    () -> {
                        final SharedPreferences.Editor editor = Preferences.modifiedDatePreferences.edit();
                        for (String lookGuid : deprecatedLookGuids) {
                            CacheCleaner.deleteById(lookGuid, true);
                            MakeupDao.deleteMetadata(writableDatabase, lookGuid);
                            editor.remove(lookGuid);
                        }
                        editor.commit();
                    });
        }
        Log.d(TAG, "[deleteLooksByServerResponse] end");
        NailLookHandler.deleteLooksByServerResponse();
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    static void deleteLooksForFunStickerQualityChanged() {
        Log.d(TAG, "[deleteLooksForFunStickerQualityChanged] start");
        // The IDs come from the fun sticker database. Their cached data and stored dates are
        // removed, but their metadata rows stay, unlike in deleteLooksByServerResponse.
        final List<String> funStickerLookIds = LookDao.queryFunStickerLookIds(YMKDatabase.getFunStickerDatabase());
        Log.d(TAG, "[deleteLooksForFunStickerQualityChanged] funStickerLookIds=" + funStickerLookIds);
        DatabaseTransactions.runInTransaction(
                DatabaseManager.getInstance().getWritableDatabase(),
                () -> {
                    final SharedPreferences.Editor editor = Preferences.modifiedDatePreferences.edit();
                    for (String lookGuid : funStickerLookIds) {
                        CacheCleaner.deleteById(lookGuid, true);
                        editor.remove(lookGuid);
                    }
                    editor.commit();
                });
        Log.d(TAG, "[deleteLooksForFunStickerQualityChanged] end");
    }

    /**
     * Ties a task's lifetime to the current instance. With no instance the task is cancelled at
     * once, so work started after release never runs.
     */
    static void cancelOnRelease(final Cancelable cancelable) {
        final LookHandler lookHandler = LookHandler.getInstance();
        if (lookHandler != null) {
            Log.d(TAG, "[cancelOnReleased] add cancelable \"" + cancelable + "\" to taskDisposables");
            // Wrapped as a Disposable so that disposing the composite in release calls cancel.
            lookHandler.disposables.add(Disposables.fromRunnable(cancelable::cancel));
        } else {
            Log.d(TAG, "[cancelOnReleased] cancelable \"" + cancelable + "\" cancel directly");
            cancelable.cancel();
        }
    }

    /**
     * Empties the shared map in place, so every LookInfo holding it loses its cached Looks too.
     */
    final void clearLookCache() {
        looks.clear();
    }

    static void clearStatusPreferences() {
        Preferences.statusPreferences.clear();
    }

    /**
     * statusPreferences holds only the look list digest, while modifiedDatePreferences maps each
     * makeup look GUID to the server lastModified stored for it.
     */
    static final class Preferences {
        private static final BasicPreferences statusPreferences = new BasicPreferences(DatabaseSharedPreferences.create("LookHandlerStatusPreferences"));
        static final BasicPreferences modifiedDatePreferences = new BasicPreferences(DatabaseSharedPreferences.create("LookHandlerLookModifiedDatePreferences"));

        @SuppressLint("ApplySharedPref")
        static void saveDigest(final String digest) {
            statusPreferences.edit()
                    .putString("LOOK_LIST_MESSAGE_DIGEST", digest)
                    .commit();
        }

        static String getDigest() {
            return statusPreferences.getString("LOOK_LIST_MESSAGE_DIGEST", "");
        }
    }

    @SuppressLint("ApplySharedPref")
    static void saveModifiedDate(final MakeupMetadata master) {
        // The assertion ensures the synchronous commit below never runs on a worker-excluded
        // thread.
        PerfectLib.assertWorkerThread();
        // Nail dates are kept by NailLookHandler; every other type goes to the makeup store.
        if (LookDbConstants.LookCategory.NAIL.value.equals(master.getType())) {
            NailLookHandler.saveLastModified(master);
        } else {
            Preferences.modifiedDatePreferences.edit()
                    .putLong(master.getGuid(), master.getLastModified())
                    .commit();
        }
    }

    static long getModifiedDate(final MakeupMetadata master) {
        PerfectLib.assertWorkerThread();
        if (LookDbConstants.LookCategory.NAIL.value.equals(master.getType())) {
            return NailLookHandler.getLastModified(master);
        } else {
            // An unknown makeup GUID reads as Long.MIN_VALUE, so any server lastModified compares
            // as newer.
            return Preferences.modifiedDatePreferences.getLong(master.getGuid(), Long.MIN_VALUE);
        }
    }

    @SuppressLint("ApplySharedPref")
    static void removeModifiedDate(String makeupItemGuid) {
        // The GUID is removed from both the makeup and nail date stores, because the caller does
        // not say which type it is.
        PerfectLib.assertWorkerThread();
        Preferences.modifiedDatePreferences.edit()
                .remove(makeupItemGuid)
                .commit();
        NailLookHandler.removeLastModified(makeupItemGuid);
    }

    @FunctionalInterface
    @Keep
    @KeepPublicClassMembers
    public interface ClearCallback {
        /**
         * Called after all looks are cleared.
         */
        void onCleared();
    }

    @Keep
    @KeepPublicClassMembers
    public interface GetLookInfosWithGuidsCallback {
        /**
         * Called after get look information of all GUID by look GUID.
         *
         * @param lookInfos List of look information.
         */
        void onComplete(List<LookInfo> lookInfos);
    }

    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateWithGuidsCallback {
        /**
         * Called after checking the status of each look.
         *
         * @param statusMap looks GUID map with its status.
         */
        void onSuccess(Map<String, MakeupItemStatus> statusMap);

        /**
         * Called when Failed.
         *
         * @param throwable {@link Throwable} The cause of the failure.
         */
        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DeleteLooksCallback {
        /**
         * Called when deletion ends, after success or failure alike, and on the io thread rather
         * than the main thread.
         */
        void onComplete();
    }

    @Keep
    @KeepPublicClassMembers
    public interface DownloadLooksCallback {
        /**
         * Called when all downloads have ended.
         *
         * @param lookInfos look information of the available looks.
         * @param errors    errors when download look.
         */
        void onComplete(Map<String, LookInfo> lookInfos, Map<String, Throwable> errors);

        /**
         * Called for process update.
         *
         * @param completed The number of finished task.
         * @param total     Total task number.
         */
        void progress(int completed, int total);
    }

    @Keep
    @KeepPublicClassMembers
    public interface DownloadCallback {
        /**
         * Called for process update.
         *
         * @param progress progress of downloading.
         */
        void progress(double progress);

        /**
         * Called when success.
         */
        void onSuccess();

        /**
         * Called when Failed.
         *
         * @param throwable {@link Throwable} The cause of the download failure.
         */
        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface GetListCallback {
        /**
         * Called when success.
         *
         * @param lookInfoList Look list.
         */
        void onSuccess(List<LookInfo> lookInfoList);

        /**
         * Called when Failed.
         *
         * @param throwable {@code Throwable} The cause of the failure.
         */
        void onFailure(Throwable throwable);
    }

    /**
     * Callback for {@link LookHandler#syncServer(LookType, SyncServerCallback)}
     */
    @Keep
    @KeepPublicClassMembers
    public interface SyncServerCallback {
        /**
         * Called when success.
         */
        void onSuccess();

        /**
         * Called when Failed.
         *
         * @param throwable {@link Throwable} This exception will be thrown when failed to get look lists from the server.
         */
        void onFailure(Throwable throwable);
    }

    @Keep
    @KeepPublicClassMembers
    public interface CheckNeedToUpdateCallback {
        /**
         * Called when success.
         *
         * @param needToUpdate {@code true} if the look list needs to be updated. Otherwise, {@code false}.
         */
        void onSuccess(boolean needToUpdate);

        /**
         * Receives the failure from the list request. InternalErrorRetriever may wrap it when it
         * signals missing network.
         */
        void onFailure(Throwable throwable);
    }
}
