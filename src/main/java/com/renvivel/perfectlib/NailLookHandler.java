/*
 * Keeps the nail-look catalogue in step with the server, lists the looks stored on the device and
 * deletes them. It uses a stored message digest to ask whether the server list changed, and it
 * saves the server list together with each look's last-modified time. Network and database work
 * runs on the io scheduler and callbacks arrive on the main thread. Every subscription goes into
 * one CompositeDisposable that release() disposes. Only one sync runs at a time: a new syncServer
 * cancels the previous one through syncCancelable, and getList fails while that reference is set.
 */
package com.renvivel.perfectlib;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.BasicPreferences;
import com.renvivel.common.utility.DatabaseSharedPreferences;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.InternalErrorRetriever;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.core.helper.DatabaseManager;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDbConstants;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.nailLook.NailLookResult;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.nailLook.NailLookResult.NailLookItem;
import com.renvivel.perfectlib.ph.utility.networkcache.NetworkCacheRequestBuilder;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.utility.SettingHelper;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.com.google.gson.reflect.TypeToken;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposables;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Nail look flow handler.
 */
@Keep
@KeepPublicClassMembers
final class NailLookHandler {
    /**
     * Holds every subscription plus a cancel hook for each sync task, so release() stops pending
     * callbacks and cancels running syncs in one call.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    final Configuration.ImageSource imageSource;

    /**
     * Caches downloaded looks by guid. It is written on the io thread in getList and cleared from
     * other threads, hence the concurrent map. The same map instance is handed to every LookInfo.
     */
    final Map<String, YMKPrimitiveData.Look> looks = new ConcurrentHashMap<>();

    /**
     * The sync in flight, or null when none. Finished syncs reset it only with compareAndSet, so a
     * stale sync ending late cannot clear a newer one's slot.
     */
    final AtomicReference<Cancelable> syncCancelable = new AtomicReference<>();

    NailLookHandler(Configuration.ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    /**
     * Check whether local data need to update or not.
     *
     * @param callback Listener for result callback.
     */
    void checkNeedToUpdate(final LookHandler.CheckNeedToUpdateCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d("LookHandler", "[checkNeedToUpdate] start");
        // A changed look language counts as needing an update straight away, with no network
        // request.
        Disposable disposable = Single.defer(() -> {
            if (SettingHelper.isLookLanguageChanged()) {
                return Single.just(Boolean.TRUE);
            }
            String messageDigest = Preferences.getMessageDigest();
            // Sends the stored digest, which is empty if none was saved. HTTP 304 means the server
            // list still matches that digest, so any other code, for example 200, yields true.
            return new NetworkCacheRequestBuilder(messageDigest).build()
                    .flatMap(response -> Single.just(response.getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(needToUpdate -> {
                    Log.d("LookHandler", "[checkNeedToUpdate] success. needToUpdate=" + needToUpdate);
                    callback.onSuccess(needToUpdate);
                }, error -> {
                    Log.e("LookHandler", "[checkNeedToUpdate] query failed", error);
                    callback.onFailure(InternalErrorRetriever.wrapNoNetworkExceptionIfNecessary(error));
                });
        // Tracked so that release() drops the callback if the request is still pending.
        disposables.add(disposable);
    }

    Cancelable syncServer(final LookHandler.SyncServerCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d("LookHandler", "[syncServer] start");
        DownloadTaskCancelable cancelable = new DownloadTaskCancelable("syncServer");
        // Registered before the old sync is cancelled, so release() can also cancel this task.
        addTaskDisposable(cancelable);
        Cancelable oldCancelable = syncCancelable.getAndSet(cancelable);
        if (oldCancelable != null) {
            // Cancel last sync task
            oldCancelable.cancel();
        }
        // throwIfCanceled runs before each stage, so a cancel between clearing and fetching aborts
        // the chain before the fetch starts.
        Disposable disposable = Completable.defer(() -> {
            cancelable.throwIfCanceled();
            // After a language change all nail data is wiped first. doOnComplete then records the
            // current language, so the next check does not clear again.
            if (SettingHelper.isLookLanguageChanged()) {
                return clearAllCompletable();
            } else {
                return Completable.complete();
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnComplete(SettingHelper::syncLookLanguageSetting)
                .andThen(Single.defer(() -> {
                    cancelable.throwIfCanceled();
                    return fetchLookList();
                }))
                .doOnSuccess(list -> syncCancelable.compareAndSet(cancelable, null))
                .doOnError(error -> syncCancelable.compareAndSet(cancelable, null))
                .doOnDispose(() -> syncCancelable.compareAndSet(cancelable, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    Log.d("LookHandler", "[syncServer] success");
                    callback.onSuccess();
                }, error -> {
                    // SkipCallbackException is treated as a cancellation: it is only logged and
                    // the caller gets no callback.
                    if (error instanceof SkipCallbackException) {
                        Log.d("LookHandler", "[syncServer] canceled.", error);
                    } else {
                        Log.e("LookHandler", "[syncServer] failed", error);
                        callback.onFailure(InternalErrorRetriever.wrapNoNetworkExceptionIfNecessary(error));
                    }
                });
        disposables.add(disposable);
        return cancelable;
    }

    /**
     * Returns the metadata of the server's looks, or an empty list when the server answers 304. In
     * that case nothing stored is touched.
     */
    @SuppressLint("ApplySharedPref")
    final Single<List<MakeupMetadata>> fetchLookList() {
        final String messageDigest = Preferences.getMessageDigest();
        return new NetworkCacheRequestBuilder(messageDigest)
                .build()
                .flatMap(result -> {
                    if (result.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        return Single.just(Collections.<MakeupMetadata>emptyList());
                    }
                    // Each server item's guid is looked up through LookHandler.fetchLookMetadata.
                    // Only after that succeeds are the last-modified times written and committed
                    // synchronously.
                    return Single.just(((NailLookResult) Objects.requireNonNull(result.getResult())).getItems()).flatMap(serverLooks -> {
                        List<String> newGuidList = Lists.transform(serverLooks, item -> Objects.requireNonNull(item).guid);
                        return loadLooksByGuids(newGuidList).map(makeupMetadataList -> {
                            SharedPreferences.Editor editor = Preferences.modifiedDatePreferences.edit();
                            for (NailLookItem makeup : serverLooks) {
                                editor.putLong(makeup.guid, makeup.lastModified);
                            }
                            editor.commit();
                            return makeupMetadataList;
                        });
                    }).doOnSuccess(makeupMetadataList -> {
                        // Digest and item list are saved last. If loading the metadata fails, the
                        // old digest stays, so the next request is not answered with 304 and the
                        // sync can be retried.
                        Preferences.saveLookList(((NailLookResult) result.getResult()).getDigest(), ((NailLookResult) result.getResult()).getItems());
                    });
                });
    }

    private static Single<List<MakeupMetadata>> loadLooksByGuids(final List<String> guidList) {
        return LookHandler.fetchLookMetadata(guidList);
    }

    void getList(final LookHandler.GetListCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d("LookHandler", "[getList] start");
        // Refuses while a sync holds syncCancelable. The failure is delivered through
        // PfCommons.post rather than thrown, so the caller still gets it as a callback.
        if (syncCancelable.get() != null) {
            PfCommons.post(() -> {
                Log.e("LookHandler", "[getList] failed. Data is synchronizing.");
                callback.onFailure(new IllegalStateException("Data is synchronizing."));
            });
            return;
        }
        Disposable disposable = Single.<List<String>>fromCallable(() -> {
            // Prefers the saved server list and keeps its order. If no list was saved, or it was
            // cleared, it falls back to the nail-look guids found in the database.
            List<NailLookItem> cacheList = Preferences.getLookList();
            if (cacheList != null) {
                return FluentIterable.from(cacheList)
                        .transform(item -> Objects.requireNonNull(item).guid)
                        .toList();
            }
            return LookDao.queryLookGuids(YMKDatabase.getReadableDatabase(), LookDbConstants.LookCategory.NAIL.value, new String[0]);
        }).subscribeOn(Schedulers.io())
                .flattenAsObservable(Functions.identity())
                .map(guid -> {
                    // A guid without metadata is logged and then dropped by the following filter,
                    // so the result can be shorter than the guid list.
                    MakeupMetadata metadata = MakeupDao.queryMetadata(YMKDatabase.getReadableDatabase(), guid);
                    if (metadata == null) {
                        Log.e("LookHandler", "Can't find metadata of " + guid);
                    }
                    return Optional.fromNullable(metadata);
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(metadata -> {
                    String guid = metadata.getGuid();
                    // Only looks already downloaded are put into the shared map. For the others
                    // LookInfo receives null.
                    Optional<YMKPrimitiveData.Look> lookOptional = ApplyEffectUtility.getLookIfDownloaded(guid);
                    if (lookOptional.isPresent()) {
                        looks.put(guid, lookOptional.get());
                    }
                    return new LookInfo(looks, metadata, lookOptional.orNull(), imageSource);
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.d("LookHandler", "[getList] success, result.size=" + result.size());
                    callback.onSuccess(result);
                }, error -> {
                    Log.e("LookHandler", "[getList] failed", error);
                    callback.onFailure(error);
                });
        disposables.add(disposable);
    }

    /**
     * Deletes each look's cached files, drops it from the map and removes its last-modified entry.
     * All preference removals go in a single commit at the end.
     */
    void removeLooks(List<String> guidList) {
        SharedPreferences.Editor editor = Preferences.modifiedDatePreferences.edit();
        for (String guid : guidList) {
            removeLook(guid);
            editor.remove(guid);
        }
        editor.commit();
    }

    private void removeLook(String guid) {
        CacheCleaner.deleteById(guid, true);
        looks.remove(guid);
    }

    void clearAll(final LookHandler.ClearCallback callback) {
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d("LookHandler", "[clearAll] start");
        // doOnTerminate fires onCleared after both success and error, so the caller always hears
        // back. A failure is only logged.
        Disposable disposable = clearAllCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(callback::onCleared)
                .subscribe(() -> Log.d("LookHandler", "[clearAll] ended."), error ->  Log.d("LookHandler", "[clearAll] failed.", error));
        disposables.add(disposable);
    }

    @Keep
    static Completable clearAllCompletable() {
        // Deletion errors are swallowed so that both preference stores are still cleared
        // afterwards.
        return CacheCleaner.deleteByType(IdUsageDao.IdUsageType.NAIL_LOOK)
                .onErrorResumeNext(error -> Completable.complete())
                .andThen(Completable.fromRunnable(() -> {
                    Preferences.listPreferences.clear();
                    Preferences.modifiedDatePreferences.clear();
                    // Being static, it reaches the in-memory cache through the singleton's
                    // nailHandler. The step is skipped when no LookHandler instance exists.
                    LookHandler handler = LookHandler.getInstance();
                    if (handler != null) {
                        handler.nailHandler.clearLooks();
                    }
                }));
    }

    /**
     * Disposing the composite also runs the cancel hooks added by addTaskDisposable, which stops
     * any sync in progress.
     */
    void release() {
        Log.d("LookHandler", "[release] start");
        disposables.dispose();
        clearLooks();
        Log.d("LookHandler", "[release] end");
    }

    @SuppressLint("ApplySharedPref")
    static void deleteLooksByServerResponse() {
        Log.d("LookHandler", "[deleteLooksByServerResponse] start");

        List<NailLookItem> cacheList = Preferences.getLookList();
        if (cacheList != null) {
            ImmutableList<String> guidListInServerResponse = FluentIterable.from(cacheList)
                    .transform(item -> Objects.requireNonNull(item).guid)
                    .toList();
            final List<String> guidListToDeleted = FluentIterable
                    .from(LookDao.queryLookGuids(YMKDatabase.getReadableDatabase(), LookDbConstants.LookCategory.NAIL.value, new String[0]))
                    .filter(id -> !guidListInServerResponse.contains(id))
                    .toList();
            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().getWritableDatabase();
            // Metadata rows for all stale guids are deleted inside one transaction on the writable
            // database. Their last-modified entries are committed inside the same block.
            DatabaseTransactions.runInTransaction(sqLiteDatabase, () -> {
                SharedPreferences.Editor editor = Preferences.modifiedDatePreferences.edit();
                for (String guid : guidListToDeleted) {
                    CacheCleaner.deleteById(guid, true);
                    MakeupDao.deleteMetadata(sqLiteDatabase, guid);
                    editor.remove(guid);
                }
                editor.commit();
            });
        }
        Log.d("LookHandler", "[deleteLooksByServerResponse] end");
    }

    void addTaskDisposable(Cancelable cancelable) {
        Log.d("LookHandler", "[cancelOnReleased] add cancelable \"" + cancelable + "\" to taskDisposables");
        // Wraps cancel() so that disposing the composite cancels the task.
        disposables.add(Disposables.fromRunnable(cancelable::cancel));
    }

    final void clearLooks() {
        looks.clear();
    }

    static void clearMessageDigest() {
        // Without a digest the next request sends the empty default, so it can't match a 304 and
        // the list is fetched again.
        Preferences.listPreferences.remove("LOOK_LIST_MESSAGE_DIGEST");
    }

    @SuppressLint("ApplySharedPref")
    static void saveLastModified(MakeupMetadata metadata) {
        // Must run off the main thread because commit writes synchronously.
        PerfectLib.assertWorkerThread();
        Preferences.modifiedDatePreferences.edit().putLong(metadata.getGuid(), metadata.getLastModified()).commit();
    }

    static long getLastModified(MakeupMetadata metadata) {
        PerfectLib.assertWorkerThread();
        // Long.MIN_VALUE is returned when no time was recorded, so it sorts below any real
        // timestamp.
        return Preferences.modifiedDatePreferences.getLong(metadata.getGuid(), Long.MIN_VALUE);
    }

    @SuppressLint("ApplySharedPref")
    static void removeLastModified(String guid) {
        PerfectLib.assertWorkerThread();
        Preferences.modifiedDatePreferences.edit().remove(guid).commit();
    }

    static final class Preferences {
        /**
         * Holds the digest and the JSON form of the server list. modifiedDatePreferences maps each
         * guid to its last-modified time.
         */
        private static final BasicPreferences listPreferences = new BasicPreferences(DatabaseSharedPreferences.create("NailLookTreePreferences"));
        static final BasicPreferences modifiedDatePreferences = new BasicPreferences(DatabaseSharedPreferences.create("NailLookHandlerLookModifiedDatePreferences"));

        @SuppressLint("ApplySharedPref")
        static void saveLookList(String messageDigest, List<NailLookItem> list) {
            listPreferences.edit()
                    .putString("LOOK_LIST_MESSAGE_DIGEST", messageDigest)
                    .putString("LOOK_LIST_ITEMS", GsonHelper.GSON_NO_EMPTY_STRING.toJson(list))
                    .commit();
        }

        static String getMessageDigest() {
            return listPreferences.getString("LOOK_LIST_MESSAGE_DIGEST", "");
        }

        static List<NailLookItem> getLookList() {
            // When nothing is stored, the JSON is null and Gson returns null. Callers test for
            // that case.
            String itemsJson = listPreferences.getString("LOOK_LIST_ITEMS", null);
            Type type = new TypeToken<List<NailLookItem>>() {}.getType();
            return GsonHelper.GSON_NO_EMPTY_STRING.fromJson(itemsJson, type);
        }
    }
}
