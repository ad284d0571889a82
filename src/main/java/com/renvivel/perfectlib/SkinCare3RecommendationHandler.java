/*
 * Runs the third-generation skin-care recommendation flow: it syncs a survey, a recommendation
 * setting, a script and product records from the server into preferences and the database, then
 * answers survey-form and recommendation requests from that stored data. syncServer and startSync
 * share one running sync through the syncingTask reference, so concurrent callers join the same
 * cached Completable and each receive progress through its EventPublisher. A sync stages
 * preference writes in one editor and stages database writes in saveProductsAction, and applies
 * both only after every download step completes. getRecommendedProducts runs the stored script
 * with the survey answer and skin scores, then resolves the returned ids against the stored
 * records and their links. clearAll wipes the stored data and is refused while a sync is running,
 * and new syncs and recommendations are refused while clearAll is running.
 */
package com.renvivel.perfectlib;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.common.PfCommons;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.network.RequestTask;
import com.renvivel.common.utility.BasicPreferences;
import com.renvivel.common.utility.DatabaseSharedPreferences;
import com.renvivel.common.utility.EventPublisher;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.exceptions.NoSurveyResultException;
import com.renvivel.perfectlib.exceptions.NoSurveySettingException;
import com.renvivel.perfectlib.exceptions.SkinCareRecommendationIdNotSetException;
import com.renvivel.perfectlib.exceptions.SurveySyncingException;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.InternalErrorRetriever;
import com.renvivel.perfectlib.internal.ModuleConfig;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageInfo;
import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareProductLink;
import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareProductLinkDao;
import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareRecord;
import com.renvivel.perfectlib.ph.database.ymk.skincare.SkinCareRecordDao;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.FileDownloader;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.ProductIdsResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.ProductIdsResponse.SkinCareProductInfo;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.skincare.SkinCareSyncResponse;
import com.renvivel.perfectlib.ph.utility.networkcache.SkinCareRequestFactory;
import com.renvivel.perfectlib.ymk.clflurry.MCSDKGetRecommendationEvent;
import com.renvivel.perfectlib.ymk.utility.SettingHelper;
import com.renvivel.perfectlib.ymk.utility.networkcache.Factory;
import com.renvivel.thirdparty.com.google.common.collect.ArrayListMultimap;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.com.google.common.collect.Maps;
import com.renvivel.thirdparty.com.google.common.collect.Multimap;
import com.renvivel.thirdparty.com.google.common.collect.Multimaps;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Uninterruptibles;
import com.renvivel.thirdparty.com.google.gson.JsonObject;
import com.renvivel.thirdparty.com.google.gson.JsonPrimitive;
import com.renvivel.thirdparty.com.google.gson.reflect.TypeToken;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposables;
import com.renvivel.thirdparty.io.reactivex.functions.Action;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

final class SkinCare3RecommendationHandler {

  /**
   * Holds the sync currently in progress, or null when none is. createSyncingTask fills it with
   * compare-and-set, and the task's own doFinally empties it, so the next call after a sync ends
   * starts a new one.
   */
  final AtomicReference<RecommendationHandler.SyncingTask> syncingTask = new AtomicReference<>();

  /**
   * True while clearAll is wiping data. startSync and getRecommendedProducts check it and fail
   * fast rather than read or write data that is being deleted.
   */
  final AtomicBoolean clearing = new AtomicBoolean();

  private SkinCare3RecommendationHandler() {

  }

  /**
   * Reports the module flag only; the other methods do not check it themselves.
   */
  static boolean isSupported() {
    return ModuleConfig.SUPPORT_SKIN_CARE_3;
  }

  static SkinCare3RecommendationHandler getInstance() {
    return Singleton.instance;
  }

  /**
   * Success and failure are delivered on the main thread. A SkipCallbackException from the shared
   * task counts as a cancellation, so it is only logged and neither callback fires. The Cancelable
   * returned belongs to the shared task, and it also disposes this caller's subscription.
   */
  Cancelable syncServer(final RecommendationHandler.SyncServerCallback callback) {
    final String tag = "SkinCare3RecommendationHandler";
    Objects.requireNonNull(callback, "callback can't be null");
    Log.d(tag, "[syncServer] start");

    final RecommendationHandler.SyncingTask syncingTask;
    try {
      // startSync throws synchronously, for example while clearAll is running or when the callback
      // is null. That error is posted to onFailure, and a no-op Cancelable is returned so the
      // caller never gets null.
      syncingTask = startSync(callback);
    } catch (Throwable throwable) {
      PfCommons.post(() -> callback.onFailure(throwable));
      return DownloadTaskCancelable.NOP;
    }

    final Disposable disposable = syncingTask.completable
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        () -> {
          Log.d(tag, "[syncServer] succeed");
          callback.onSuccess();
        },
        (throwable) -> {
          if (throwable instanceof SkipCallbackException) {
            Log.d(tag, "[syncServer] canceled.", throwable);
          } else {
            Log.e(tag, "[syncServer] failed.", throwable);
            callback.onFailure(InternalErrorRetriever.wrapNoNetworkExceptionIfNecessary(throwable));
          }
        }
      );
    // Tying the subscription to the cancelable means cancelling also stops delivery to this
    // callback.
    syncingTask.cancelable.addDisposables(disposable);

    return syncingTask.cancelable;
  }

  /**
   * Returns either the already running task or a new one, and subscribes progressCallback to that
   * task's publisher so it receives progress values published from then on. The returned task's
   * completable is cached, so subscribing to it again does not restart the network work.
   */
  RecommendationHandler.SyncingTask startSync(final RecommendationHandler.SyncServerCallback progressCallback) {
    Objects.requireNonNull(progressCallback, "progressCallback can't be null");

    if (clearing.get()) {
      throw new IllegalStateException("clearAll() is running");
    }

    final RecommendationHandler.SyncingTask syncingTask = createSyncingTask();
    syncingTask.eventPublisher.subscribe(RecommendationHandler.SyncServerCallback.class, progressCallback);

    // When the task is cancelled, the SyncServerCallback subscription is removed from the
    // publisher, so later progress values are not pushed to it.
    syncingTask.cancelable.addDisposables(Disposables.fromAction(
      () -> syncingTask.eventPublisher.unsubscribe(RecommendationHandler.SyncServerCallback.class)));
    PerfectLib.taskDisposables.add(syncingTask.disposable);

    return syncingTask;
  }

  // returns the running task if there is one, otherwise registers a new one
  private RecommendationHandler.SyncingTask createSyncingTask() {
    DownloadTaskCancelable cancelable = new DownloadTaskCancelable("SkinCare3RecommendationHandler#syncServer");
    EventPublisher eventPublisher = new EventPublisher();

    // defer postpones reading the configuration and building requests until the first
    // subscription. Any exception thrown there, such as a missing survey ID, therefore arrives as
    // an error in the Completable rather than being thrown from this method.
    Completable completable = Completable.defer(() -> syncServerInternal(cancelable,
        // forwards progress to every subscribed callback
        new RecommendationHandler.SyncServerCallback() {
          @Override
          public void progress(double progress) {
            eventPublisher.publish(RecommendationHandler.SyncServerCallback.class,
              (subscriber) -> subscriber.progress(progress));
          }

          @Override
          public void onSuccess() {
          }

          @Override
          public void onFailure(Throwable throwable) {
          }
        }))
      .doFinally(() -> this.syncingTask.set(null)) // set null after syncing
      .cache();

    // Compare-and-set loop. If another thread installs a task between the get and the set, the
    // next pass returns that task, so at most one sync is registered at a time.
    while (true) {
      RecommendationHandler.SyncingTask syncingTask = this.syncingTask.get();
      if (syncingTask != null) {
        return syncingTask;
      }

      syncingTask = new RecommendationHandler.SyncingTask(cancelable, eventPublisher, completable);
      if (this.syncingTask.compareAndSet(null, syncingTask)) return syncingTask;
    }
  }

  /**
   * Builds the whole sync as a single chain. A sync request gives lastModified and base URLs.
   * Then, in order, the survey, the recommendation setting with its script, the products with
   * their thumbnails, and the older missing thumbnails are fetched. Progress runs 0.0, 0.1, 0.2,
   * about 0.3, 0.4, then 0.6 to 0.8 for new thumbnails, 0.8 to 0.99 for older ones, and 1.0 at the
   * end.
   */
  @SuppressLint("ApplySharedPref")
  private static Completable syncServerInternal(final DownloadTaskCancelable cancelable, final RecommendationHandler.SyncServerCallback callback) {
    final boolean needToDownloadThumbnail = PerfectLib.configuration.imageSource == Configuration.ImageSource.FILE;
    final String surveyId = PerfectLib.configuration.skinCareSurveyId;
    final String settingId = PerfectLib.configuration.skinCareSettingId;

    final String tag = "SkinCare3RecommendationHandler";
    Log.d(tag, "[syncServerInternal] needToDownloadThumbnail=" + needToDownloadThumbnail + ", surveyId=" + surveyId + ", settingId=" + settingId);

    if (TextUtils.isEmpty(surveyId)) {
      throw new SkinCareRecommendationIdNotSetException("Doesn't have skin care survey ID.");
    }

    if (TextUtils.isEmpty(settingId)) {
      throw new SkinCareRecommendationIdNotSetException("Doesn't have skin care setting ID.");
    }

    // saves the downloaded products once everything else has succeeded
    final AtomicReference<Action> saveProductsAction = new AtomicReference<>();

    // Shared by the download steps to stage the survey, setting, script and lastModified. It is
    // committed only in doOnComplete, so a failed sync leaves the previously stored values
    // readable.
    final SharedPreferences.Editor editor = Preferences.sharedPreferences.edit();
    PfCommons.post(() -> callback.progress(0.0));
    return new SkinCareRequestFactory.SyncRequestBuilder()
      .build()
      .map((response) -> {
        cancelable.throwIfCanceled();
        return ((SkinCareSyncResponse) Objects.requireNonNull(response.getResult())).result;
      })
      .doOnSuccess((sync) -> PfCommons.post(() -> callback.progress(0.1)))
      .flatMapCompletable((sync) -> {
        SharedPreferences preferences = Preferences.sharedPreferences;
        // The sync is skipped only when the stored timestamp is at least the server's and both
        // stored IDs equal the configured ones. The default of Long.MIN_VALUE makes a first sync
        // never count as up to date. For example, stored 500 against server 500 with matching IDs
        // completes at once, while server 501 downloads again.
        if (preferences.getLong("LAST_MODIFIED", Long.MIN_VALUE) >= sync.lastModified
          && surveyId.equals(preferences.getString("LAST_SURVEY_ID", null))
          && settingId.equals(preferences.getString("LAST_SETTING_ID", null))) {
          Log.d(tag, "[syncServerInternal] up-to-date");
          return Completable.complete();
        }

        // The IDs are committed right away, unlike LAST_MODIFIED, which waits in the editor. After
        // a failed sync the IDs match but the old timestamp stays, so the next sync still
        // downloads when the server timestamp is newer.
        preferences.edit().putString("LAST_SURVEY_ID", surveyId).putString("LAST_SETTING_ID", settingId).commit();
        Objects.requireNonNull(sync.baseURLs);
        editor.putLong("LAST_MODIFIED", sync.lastModified);
        // concatArray runs the three steps one after another and stops at the first error.
        // downloadThumbnails therefore reads the database before saveProductsAction has inserted
        // this sync's image rows, so it covers only rows left by earlier syncs.
        return Completable.concatArray(
          downloadSurvey(sync.baseURLs.getSurveyUrl(surveyId), cancelable, callback, editor),
          downloadRecommendRule(sync.baseURLs.getSettingUrl(settingId), cancelable, callback, editor)
            .flatMapCompletable((products) -> downloadProducts(
              cancelable,
              callback,
              products,
              needToDownloadThumbnail,
              saveProductsAction
            )),
          downloadThumbnails(cancelable, callback, needToDownloadThumbnail)
        );
      })
      .doOnComplete(() -> {
        // Runs when all steps succeed, and also in the up-to-date case, where the action is null
        // and the editor holds no changes.
        Action action = saveProductsAction.get();
        if (action != null) {
          action.run();
        }
        editor.commit();
        PfCommons.post(() -> callback.progress(1.0));
      });
  }

  /**
   * The first throwIfCanceled runs while the chain is being built inside flatMapCompletable, so a
   * cancellation that has already happened surfaces as an error before any request. The deferred
   * check repeats it at the moment the request is actually issued.
   */
  private static Completable downloadSurvey(
                                             final String surveyUrl,
                                             final DownloadTaskCancelable cancelable,
                                             final RecommendationHandler.SyncServerCallback callback,
                                             final SharedPreferences.Editor editor) {
    cancelable.throwIfCanceled();

    return Single
      .defer(() -> {
        cancelable.throwIfCanceled();
        Log.d("SkinCare3RecommendationHandler", "[downloadSurveyContent] start url=" + surveyUrl);
        return new Factory.StringResponseBuilder(surveyUrl, RequestTask.RequestMethod.GET).build();
      })
      .doOnSuccess((response) -> { // save and report progress
        // Staged only. The survey text is committed together with the other values when the whole
        // sync completes.
        editor.putString("SURVEY_CONTENT", (String) response.getResult());
        PfCommons.post(() -> callback.progress(0.2));
        Log.d("SkinCare3RecommendationHandler", "[downloadSurveyContent] end");
      })
      .doOnError((t) -> Log.e("SkinCare3RecommendationHandler", "[downloadSurveyContent] failed", t))
      .ignoreElement();
  }

  /**
   * Downloads the setting JSON, then the script found at its scriptPath, staging both in the
   * editor. It emits the product ids listed in the setting for downloadProducts.
   */
  private static Single<List<String>> downloadRecommendRule(
                                                             final String recommendRuleUrl,
                                                             final DownloadTaskCancelable cancelable,
                                                             final RecommendationHandler.SyncServerCallback callback,
                                                             final SharedPreferences.Editor editor
  ) {
    return Single
      .defer(() -> {
        cancelable.throwIfCanceled();
        Log.d("SkinCare3RecommendationHandler", "[downloadRecommendRule] start url=" + recommendRuleUrl);
        return new Factory.StringResponseBuilder(recommendRuleUrl, RequestTask.RequestMethod.GET).build();
      })
      .flatMap((response) -> {
        String json = (String) response.getResult();
        editor.putString("RECOMMENDATION_SETTING", json);
        PfCommons.post(() -> callback.progress(0.30000000000000004));
        cancelable.throwIfCanceled();

        // Fields missing from the JSON keep the empty defaults of RecommendationSetting's
        // constructor.
        RecommendationSetting setting = GsonHelper.GSON.fromJson(json, RecommendationSetting.class);
        return new Factory.StringResponseBuilder(setting.scriptPath, RequestTask.RequestMethod.GET).build()
          .map((scriptResponse) -> {
            editor.putString("RECOMMENDATION_JS", (String) scriptResponse.getResult());
            PfCommons.post(() -> callback.progress(0.4));
            // Converts the ordered id set to a list because fetchProducts partitions it into
            // batches.
            List<String> productIds = new ArrayList<>(setting.getProductIdSet());
            return productIds;
          });
      })
      .doOnSuccess((result) -> Log.d("SkinCare3RecommendationHandler", "[downloadRecommendRule] end"))
      .doOnError((t) -> Log.e("SkinCare3RecommendationHandler", "[downloadRecommendRule] failed", t));
  }

  /**
   * Fetches the products and their thumbnails. The records are written to the database
   * by the action put into saveProductsAction.
   */
  static Completable downloadProducts(
                                       final DownloadTaskCancelable cancelable,
                                       final RecommendationHandler.SyncServerCallback callback,
                                       final List<String> productIds,
                                       final boolean needToDownloadThumbnail,
                                       final AtomicReference<Action> saveProductsAction
  ) {
    // Used for every log line of this method.
    final String tag = "SkinCare3RecommendationHandler";

    // These three collections are filled here and later read by saveProducts inside the action,
    // which may run on another thread, so synchronized or concurrent types are used.
    final ConcurrentHashMap<String, SkinCareProductInfo> newProductsReadyToSave = new ConcurrentHashMap<>();
    final List<String> removedProductIds = Collections.synchronizedList(new ArrayList<>());
    final Multimap<String, DownloadImageInfo.Builder> url2ImageInfo = Multimaps.synchronizedMultimap(ArrayListMultimap.create());

    return Single
      .defer(() -> {
        cancelable.throwIfCanceled();
        Log.d(tag, "[downloadProducts] start");
        return fetchProducts(productIds);
      })
      .doOnSuccess((fetchedProducts) -> {
        Log.d(tag, fetchedProducts.size() + " product metadata queried");
        // Starts with every id in the database; mergeProducts then strips the fetched ids, leaving
        // those the server no longer lists, which saveProducts deletes.
        removedProductIds.addAll(SkinCareRecordDao.instance.queryAllIds(YMKDatabase.getReadableDatabase()));
        mergeProducts(fetchedProducts, newProductsReadyToSave, removedProductIds);
        Log.d(tag, newProductsReadyToSave.size() + " new products; " + removedProductIds.size() + " removed products");
        PfCommons.post(() -> callback.progress(0.6000000000000001));
      })
      .flatMap((fetchedProducts) -> {
        // Each emitted file is one finished thumbnail download; the Integer is the number of
        // distinct URLs to download.
        Pair<Integer, Observable<File>> pair = collectThumbnailTasks(cancelable, needToDownloadThumbnail, url2ImageInfo, newProductsReadyToSave);
        int total = pair.first;
        AtomicInteger counter = new AtomicInteger();
        return pair.second
          .doOnNext((file) -> PfCommons.post(() -> callback.progress(((double) counter.incrementAndGet() / total + 1.0) * 0.2 + 0.4)))
          .ignoreElements()
          .toSingleDefault(fetchedProducts);
      })
      .doOnSuccess((fetchedProducts) -> {
        // fetchedProducts is the full fetched map, including unchanged products and linked
        // products, so saveProducts can rebuild every link row.
        saveProductsAction.set(() -> saveProducts(fetchedProducts, newProductsReadyToSave, removedProductIds, url2ImageInfo));
        Log.d(tag, "[downloadProducts] end");
      })
      .doOnError((t) -> Log.e(tag, "[downloadProducts] failed", t))
      .ignoreElement();
  }

  /**
   * Starts the recursion at depth 1.
   */
  static Single<Map<String, SkinCareProductInfo>> fetchProducts(final List<String> productIds) {
    return fetchProductsRecursive(productIds, 1);
  }

  /**
   * Requests ids in batches of 30; for example, 65 ids make three requests of 30, 30 and 5.
   * Responses are merged into one map keyed by productId, where a later entry with the same id
   * replaces an earlier one. It then fetches any linked ids that are still missing.
   */
  static Single<Map<String, SkinCareProductInfo>> fetchProductsRecursive(final List<String> productIds, final int depth) {
    return Observable.fromIterable(Lists.partition(productIds, 30))
      .flatMapSingle((pieceOfIds) -> new SkinCareRequestFactory.ProductIdsRequestBuilder(pieceOfIds).build())
      .map((response) -> ((ProductIdsResponse) Objects.requireNonNull(response.getResult())).productIds)
      .flatMapIterable(Functions.identity())
      .collectInto(new ConcurrentHashMap<String, SkinCareProductInfo>(), (products, skinCareProductInfo) -> {
        products.put(skinCareProductInfo.productId, skinCareProductInfo);
      })
      .flatMap((productInfos) -> {
        // linked products that were not fetched yet
        List<String> missingIds = new ArrayList<>();
        for (SkinCareProductInfo skinCareProductInfo : productInfos.values()) {
          for (String linkedId : skinCareProductInfo.getProductLinkList()) {
            if (!productInfos.containsKey(linkedId)) {
              missingIds.add(linkedId);
            }
          }
        }

        // The recursion stops once every linked id has been fetched.
        if (missingIds.isEmpty()) {
          return Single.just(productInfos);
        }

        // Caps following links at 10 levels and returns what has been collected so far, so a chain
        // of links cannot recurse without end.
        if (depth >= 10) {
          Log.w("SkinCare3RecommendationHandler", "Product has recursive reference?");
          return Single.just(productInfos);
        }

        return fetchProductsRecursive(missingIds, depth + 1)
          .map((all) -> {
            // Adds the products found at deeper levels to this level's map, so the top call
            // returns every product reached.
            productInfos.putAll(all);
            return productInfos;
          });
      });
  }

  /**
   * Filter out products that saved no changes
   *
   * @param fetchedProducts  products from server
   * @param newProductsReadyToSave new or changed products that ready to save to database
   * @param removedIdList    ids in the database; the fetched ones are removed from it
   */
  private static void mergeProducts(Map<String, SkinCareProductInfo> fetchedProducts, Map<String, SkinCareProductInfo> newProductsReadyToSave, List<String> removedIdList) {
    // uniqueIndex throws if two stored records share an id, which would fail the sync.
    Map<String, SkinCareRecord> productInfoMap = Maps.uniqueIndex(
      SkinCareRecordDao.instance.queryAll(YMKDatabase.getReadableDatabase()),
      (record) -> Objects.requireNonNull(record).id
    );

    for (Map.Entry<String, SkinCareProductInfo> entry : fetchedProducts.entrySet()) {
      final String id = entry.getKey();
      final SkinCareProductInfo newProductInfo = entry.getValue();

      // The id is still on the server, so it must not be deleted.
      removedIdList.remove(id);

      final SkinCareRecord record = productInfoMap.get(id);
      // A product is kept out of the save set when its stored lastModified is not older. For
      // example, stored 100 against fetched 100 is skipped, while fetched 101 is saved.
      if (record != null && record.lastModified >= newProductInfo.lastModified) {
        continue;
      }

      newProductsReadyToSave.put(id, newProductInfo);
    }
  }

  /**
   * Creates one image-info builder per new product that has a thumbnail URL, but only one download
   * per distinct URL. Two products sharing a URL give two builders and a task count of 1. When
   * thumbnails are not needed, the builders are still recorded, without a file path.
   */
  private static Pair<Integer, Observable<File>> collectThumbnailTasks(
                                                                        final DownloadTaskCancelable cancelable,
                                                                        final boolean needToDownloadThumbnail,
                                                                        final Multimap<String, DownloadImageInfo.Builder> url2ImageInfo,
                                                                        final Map<String, SkinCareProductInfo> newProducts) {
    final Map<String, Single<File>> tasks = new HashMap<>();

    for (Map.Entry<String, SkinCareProductInfo> entry : newProducts.entrySet()) {
      final String productId = entry.getKey();

      final String thumbnailUrl = entry.getValue().getThumbnailUrl();

      // Products without a thumbnail URL get no image row.
      if (TextUtils.isEmpty(thumbnailUrl)) continue;

      url2ImageInfo.put(thumbnailUrl, new DownloadImageInfo.Builder()
        .url(thumbnailUrl)
        .productId(productId)
        .type(DownloadImageDao.Type.SKIN_CARE_3));

      if (needToDownloadThumbnail && !tasks.containsKey(thumbnailUrl)) {
        final Single<File> task = downloadThumbnail(thumbnailUrl, cancelable);
        tasks.put(thumbnailUrl, task);
      }
    }

    // flatMapSingle runs the downloads concurrently, so the order of completion is not fixed.
    final Observable<File> downloadTask = Observable
      .fromIterable(tasks.entrySet())
      .flatMapSingle(
        (entry) -> {
          final String url = entry.getKey();
          return entry.getValue()
            .doOnSuccess((file) -> {
              Log.d("SkinCare3RecommendationHandler", "[getThumbnailDownloadTasks] download successfully. url=" + url);
              // Gives the same file to every builder registered for this URL, so each product's
              // image row points at the shared file.
              for (DownloadImageInfo.Builder builder : url2ImageInfo.get(url)) {
                builder.filePath(file.getAbsolutePath()).fileSize(file.length());
              }
              Log.d("SkinCare3RecommendationHandler", "[getThumbnailDownloadTasks] builder updated. url=" + url);
            })
            .doOnError((t) -> Log.e("SkinCare3RecommendationHandler", "[getThumbnailDownloadTasks] download failed. url=" + url, t));
        }
      );

    return Pair.create(tasks.size(), downloadTask);
  }

  /**
   * Writes in a single transaction: new or changed records, deletion of removed products and their
   * image rows, a full rebuild of the link table from every fetched product, and insertion of the
   * image rows. Files are deleted only after the transaction, and only when no image row still
   * references their URL.
   */
  private static void saveProducts(
                                    Map<String, SkinCareProductInfo> allProducts,
                                    Map<String, SkinCareProductInfo> newProducts,
                                    List<String> removedProductIds,
                                    Multimap<String, DownloadImageInfo.Builder> url2ImageInfo)
  {
    final String tag = "SkinCare3RecommendationHandler";
    final List<DownloadImageInfo> noDownloadReference = new ArrayList<>();
    final SQLiteDatabase sqLiteDatabase = YMKDatabase.getWritableDatabase();
    DatabaseTransactions.runInTransaction(YMKDatabase.getWritableDatabase(), () -> {
      // insert or update new products
      for (SkinCareProductInfo info : newProducts.values()) {
        SkinCareRecordDao.instance.insertOrUpdate(sqLiteDatabase, SkinCareRecord.builder()
          .id(info.productId)
          .payload(GsonHelper.GSON.toJson(info.payload))
          .lastModified(info.lastModified)
          .build());
      }

      // remove products and their images from database
      synchronized (removedProductIds) {
        for (String productId : removedProductIds) {
          SkinCareRecordDao.instance.deleteById(sqLiteDatabase, productId);
          DownloadImageDao imageDao = DownloadImageDao.instance;
          List<DownloadImageInfo> images = imageDao.queryByProductId(sqLiteDatabase, productId);
          // The check below runs after this delete, so it finds other records' rows only.
          imageDao.deleteByProductId(sqLiteDatabase, productId);
          for (DownloadImageInfo image : images) {
            // the file is kept while another record still uses the same url
            if (DownloadImageDao.instance.queryByUrl(sqLiteDatabase, image.getUrl()).isEmpty()) {
              noDownloadReference.add(image);
            }
          }
        }
      }

      // rebuild product links
      SkinCareProductLinkDao.instance.deleteAll(sqLiteDatabase);
      for (SkinCareProductInfo info : allProducts.values()) {
        for (String dst : info.getProductLinkList()) {
          SkinCareProductLinkDao.instance.insert(sqLiteDatabase, SkinCareProductLink.builder().sourceId(info.productId).targetId(dst).build());
        }
      }

      // Locks the synchronized multimap for iteration. A builder whose download did not run is
      // inserted without a file path.
      synchronized (url2ImageInfo) {
        for (DownloadImageInfo.Builder builder : url2ImageInfo.values()) {
          DownloadImageDao.instance.insert(sqLiteDatabase, builder.build());
        }
      }
    });

    // Runs after the transaction, so files are removed only once the database no longer refers to
    // them.
    for (DownloadImageInfo info : noDownloadReference) {
      Log.d(tag, "[downloadProducts] delete download image=" + info.getId());
      if (!TextUtils.isEmpty(info.getFilePath())) {
        FileUtils.deleteRecursive(new File(info.getFilePath()));
      }
    }

    Log.d(tag, "[downloadProducts] " + newProducts.size() + " products and " + url2ImageInfo.size() + " images has been inserted or updated to database");
    Log.d(tag, "[downloadProducts] " + noDownloadReference.size() + " download images has been remove from database and file system");
  }

  /**
   * Downloads files for SKIN_CARE_3 image rows that have no file yet, and writes each file's path
   * and size to every row with that URL as soon as its download finishes. Progress goes from 0.8
   * up to 0.99. For example, with 2 URLs the values are 0.895 and then 0.99.
   */
  private static Completable downloadThumbnails(DownloadTaskCancelable cancelable, RecommendationHandler.SyncServerCallback callback, boolean needToDownloadThumbnail) {
    // When images do not come from files, no thumbnails are fetched at all.
    if (!needToDownloadThumbnail) return Completable.complete();

    return Completable.defer(() -> {
      final String tag = "SkinCare3RecommendationHandler";
      cancelable.throwIfCanceled();
      Log.d(tag, "[downloadThumbnailsForOlderRecords] Start download the images that haven't downloaded");

      final List<String> urls = DownloadImageDao.instance.queryNotDownloadedUrls(YMKDatabase.getReadableDatabase(), DownloadImageDao.Type.SKIN_CARE_3);
      final int totalThumbnails = urls.size();
      Log.d(tag, "[downloadThumbnailsForOlderRecords] " + totalThumbnails + " images need to be downloaded");

      final AtomicInteger counter = new AtomicInteger();

      return Observable
        .fromIterable(urls)
        .flatMapSingle((url) -> downloadThumbnail(url, cancelable)
          .doOnSuccess((file) -> {
            Log.d(tag, "[processProducts] Download success url=" + url);
            SQLiteDatabase sqLiteDatabase = YMKDatabase.getWritableDatabase();
            DownloadImageDao.instance.updateFile(sqLiteDatabase, url, file.getAbsolutePath(), file.length());
            double progress = counter.incrementAndGet() * 0.19 / totalThumbnails + 0.8;
            PfCommons.post(() -> callback.progress(progress));
          })
          .doOnError((t) -> Log.e(tag, "[processProducts] Download failed url=" + url, t)))
        .toList()
        .doOnSuccess((files) -> Log.d(tag, "[downloadThumbnailsForOlderRecords] Download images success"))
        .ignoreElement();
    });
  }

  /**
   * Blocks on the downloader's future while running on the download scheduler. It requests a
   * single file and emits the first file of the result.
   */
  private static Single<File> downloadThumbnail(final String url, final DownloadTaskCancelable cancelable) {
    return Single.fromCallable(() -> (File) Uninterruptibles.getUninterruptibly(
        FileDownloader.download(Collections.singletonList(new FileDownloader.Request(url)), NetworkTaskManager.TaskPriority.LOW, cancelable)
          .map((files) -> files.get(0))
          .toFuture()))
      .subscribeOn(ApplyEffectUtility.DOWNLOAD_SCHEDULER);
  }

  /**
   * Reads the survey JSON staged by the last completed sync on an I/O thread. If it is absent or
   * empty, the error is reported on the main thread. The form is built for the current language
   * code, which is read on the calling thread.
   */
  void getSurveyForm(final RecommendationHandler.GetSurveyFormCallback callback) {
    Objects.requireNonNull(callback, "callback can't be null");
    final String languageCode = SettingHelper.getLanguageLocaleCode();
    Disposable disposable = Single.fromCallable(() -> {
        String content = Preferences.sharedPreferences.getString("SURVEY_CONTENT", "");
        if (TextUtils.isEmpty(content)) {
          throw new IllegalStateException("There has no survey content.");
        }
        SkinCareSurveyForm.Page page = GsonHelper.GSON.fromJson(content, SkinCareSurveyForm.Page.class);
        return new SkinCareSurveyForm(page, languageCode);
      })
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        (form) -> {
          Log.d("SkinCare3RecommendationHandler", "[getSurveyForm] succeed");
          callback.onSuccess(form);
        },
        (t) -> {
          Log.e("SkinCare3RecommendationHandler", "[getSurveyForm] failed.", t);
          callback.onFailure(t);
        });
    PerfectLib.taskDisposables.add(disposable);
  }

  <T> void getRecommendedProducts(RecommendationData data, JsExecutor executor,
                                  RecommendationHandler.GetRecommendedProductsCallback<T> callback) {
    final String tag = "SkinCare3RecommendationHandler";
    Objects.requireNonNull(callback, "callback can't be null");
    Log.d(tag, "[getRecommendedProducts] start");

    if (!(data instanceof SkinCareRecommendationData)) {
      PfCommons.post(() -> callback.onFailure(new IllegalArgumentException("Recommendation type " + RecommendationType.SKIN_CARE
        + " needs a SkinCareRecommendationData.")));
      return;
    }

    final SkinCareRecommendationData skinCareData = (SkinCareRecommendationData) data;
    final String surveyResult = skinCareData.surveyAnswer.toJson();
    // A null from toJson means there is no answer to recommend from.
    if (surveyResult == null) {
      PfCommons.post(() -> callback.onFailure(new NoSurveyResultException()));
      return;
    }

    if (clearing.get()) {
      PfCommons.post(() -> callback.onFailure(new IllegalStateException("clearAll() is running")));
      return;
    }

    final boolean productMappingEnabled = ProductMappingUtility.isEnabled();
    final Configuration.ImageSource imageSource = PerfectLib.configuration.imageSource;
    Disposable disposable = Single.fromCallable(() -> {
        SharedPreferences preferences = Preferences.sharedPreferences;
        String setting = preferences.getString("RECOMMENDATION_SETTING", null);
        String script = preferences.getString("RECOMMENDATION_JS", null);
        // Both come from a completed sync. A missing setting or an empty script means no sync has
        // finished.
        if (setting == null || TextUtils.isEmpty(script)) {
          throw new NoSurveySettingException();
        }
        // Appends a call to the loaded script. For example, it ends with "recommend({setting},
        // {"spot":80}, {answers});", and the value passed back by the executor is parsed as the
        // RecommendationResult JSON.
        return script + ";\n" + String.format("recommend(%s, %s, %s);", setting, buildSkinAnalysisJson(skinCareData.skinAnalysisData), surveyResult);
      })
      .subscribeOn(Schedulers.io())
      .flatMap((script) -> Single.<String>create((emitter) -> {
        try {
          executor.executeJs(script, emitter::onSuccess);
        } catch (Throwable t) {
          emitter.tryOnError(t);
        }
      }))
      .observeOn(Schedulers.io())
      .map((json) -> {
        RecommendationResult result = GsonHelper.GSON.fromJson(json, RecommendationResult.class);
        // Gson returns null for empty JSON input, so that case is reported as an error rather than
        // passed on.
        if (result == null) {
          throw new IllegalArgumentException("Can't get recommended products. json=" + json);
        }
        return convertToProducts(productMappingEnabled, imageSource, result);
      })
      .doOnSuccess((products) -> new MCSDKGetRecommendationEvent(MCSDKGetRecommendationEvent.Type.SKINCARE).send())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        (products) -> {
          Log.d(tag, "[getRecommendedProducts] success");
          callback.onSuccess((List) products);
        },
        (t) -> {
          Log.e(tag, "[getRecommendedProducts] failed", t);
          callback.onFailure(t);
        });
    PerfectLib.taskDisposables.add(disposable);
  }

  // builds a JSON object of feature name to score for the recommendation script
  private static String buildSkinAnalysisJson(Iterable<SkinAnalysisData> skinAnalysisDataList) {

    JsonObject root = new JsonObject();

    for (SkinAnalysisData elem : skinAnalysisDataList) {
      switch (elem.getFeature()) {
        case "age_spot":
          root.add("spot", new JsonPrimitive(elem.getScore()));
          break;

        case "dark_circle":
          root.add("darkCircle", new JsonPrimitive(elem.getScore()));
          break;

        default:
          root.add(elem.getFeature(), new JsonPrimitive(elem.getScore()));
      }
    }

    return GsonHelper.GSON.toJson(root);
  }

  /**
   * Input:   RecommendationResult
   * Output:  List<SkinCareProduct>
   */
  private static List<SkinCareProduct> convertToProducts(boolean productMappingEnabled, Configuration.ImageSource imageSource, RecommendationResult result) {
    Log.d("SkinCare3RecommendationHandler", "[convertToProducts] get " + result.results.products.size() + " products, status=" + result.status);

    return querySkinCareProducts(
      productMappingEnabled,
      imageSource,
      Observable.fromIterable(result.results.products)
        .map((r) -> Long.toString(r.productId)).toList().blockingGet(),
      1
    );
  }

  /**
   * Builds products in the order of the ids given, skipping ids with no stored record. Each
   * product gets its linked products, found by recursing through the link table. From depth 10 on,
   * no further related products are attached, which bounds cyclic links.
   */
  private static List<SkinCareProduct> querySkinCareProducts(
    final boolean productMappingEnabled,
    final Configuration.ImageSource imageSource,
    final List<String> productIds,
    final int depth) {
    final Map<String, SkinCareRecord> recordMap =
      Maps.uniqueIndex(SkinCareRecordDao.instance.queryByIds(YMKDatabase.getReadableDatabase(), productIds), (record) -> Objects.requireNonNull(record).id);

    Log.d("SkinCare3RecommendationHandler", "[querySkinCareProducts] match " + recordMap.size() + " products from database");

    final List<SkinCareProduct> ret = new ArrayList<>();
    for (String id : productIds) {
      final SkinCareRecord productInfo = recordMap.get(id);

      if (productInfo == null) continue;

      final List<SkinCareProduct> allRelatedProducts;
      if (depth >= 10) {
        Log.w("SkinCare3RecommendationHandler", "Product has recursive reference?");
        allRelatedProducts = Collections.emptyList();
      } else {
        final List<String> relatedIds = SkinCareProductLinkDao.instance.queryRelatedIds(YMKDatabase.getReadableDatabase(), id);
        allRelatedProducts = (!relatedIds.isEmpty()) ? querySkinCareProducts(productMappingEnabled, imageSource, relatedIds, depth + 1) : Collections.emptyList();
      }

      // Each product is built from the stored record together with its resolved related products.
      SkinCareProduct product = new SkinCareProduct(Objects.requireNonNull(recordMap.get(id)), allRelatedProducts, productMappingEnabled, imageSource);

      ret.add(product);
    }

    return ret;
  }

  /**
   * Nothing runs until the Completable is subscribed, and then it runs on an I/O thread. It fails
   * with SurveySyncingException while a sync is registered, and fails when another clearAll holds
   * the flag. It deletes every record, link and SKIN_CARE_3 image row in one transaction, clears
   * the preferences, and then deletes the image files.
   */
  Completable clearAll() {
    Log.d("SkinCare3RecommendationHandler", "[clearAll] start");
    return Completable
      .fromRunnable(() -> {
        if (syncingTask.get() != null) {
          throw new SurveySyncingException();
        }

        // Sets the flag that makes startSync and getRecommendedProducts refuse to run until this
        // Completable terminates.
        if (!clearing.compareAndSet(false, true)) {
          throw new IllegalStateException("clearAll() is running");
        }

        final SQLiteDatabase sqLiteDatabase = YMKDatabase.getWritableDatabase();
        final Collection<String> filePaths = new HashSet<>();
        DatabaseTransactions.runInTransaction(sqLiteDatabase, () -> {
          DownloadImageDao imageDao = DownloadImageDao.instance;
          DownloadImageDao.Type type = DownloadImageDao.Type.SKIN_CARE_3;
          // File paths are read before the rows are deleted so the files can still be found
          // afterwards. The HashSet removes paths shared by several rows.
          filePaths.addAll(imageDao.queryFilePaths(sqLiteDatabase, type));
          SkinCareRecordDao.instance.deleteAll(sqLiteDatabase);
          SkinCareProductLinkDao.instance.deleteAll(sqLiteDatabase);
          imageDao.deleteByType(sqLiteDatabase, type);
        });

        // Clearing the preferences also drops LAST_MODIFIED and the IDs, so the next sync
        // downloads everything.
        Preferences.clear();

        for (String filePath : filePaths) {
          if (!TextUtils.isEmpty(filePath)) {
            FileUtils.deleteRecursive(new File(filePath));
          }
        }
      })
      .subscribeOn(Schedulers.io())
      .doOnTerminate(() -> clearing.set(false))
      .doOnComplete(() -> Log.d("SkinCare3RecommendationHandler", "[clearAll] success"))
      .doOnError((t) -> Log.e("SkinCare3RecommendationHandler", "[clearAll] failed", t));
  }

  /**
   * Holder class: the instance is created the first time getInstance reads it.
   */
  private static final class Singleton {

    static final SkinCare3RecommendationHandler instance = new SkinCare3RecommendationHandler();
  }

  @Gsonlizable
  final static class RecommendationSetting {
    /**
     * A JSON array of numeric ids stored as a string, parsed by getProductIdSet.
     */
    final String productIds;
    final String scriptPath;

    RecommendationSetting() {
      productIds = "";
      scriptPath = "";
    }

    /**
     * Parses productIds as a list of longs and returns them as strings in first-seen order with
     * duplicates dropped. For example, "[12,7,12]" gives {"12","7"}, and a null parse gives an
     * empty set.
     */
    Set<String> getProductIdSet() {
      final ImmutableSet.Builder<String> builder = ImmutableSet.builder();

      final List<Long> longList = GsonHelper.GSON.fromJson(productIds, new TypeToken<List<Long>>() {
      }.getType());

      if (longList != null) {
        for (Long i : longList) {
          builder.add(Long.toString(i));
        }
      }

      return builder.build();
    }
  }

  @Gsonlizable
  final static class RecommendationResult {
    final String status;

    final Results results;

    RecommendationResult() {
      status = "";
      results = Results.EMPTY;
    }

    @Gsonlizable
    final static class Results {
      final static Results EMPTY = new Results();

      /**
       * Default is an empty list; Gson replaces it when the JSON has products.
       */
      final List<Product> products = Collections.emptyList();

      @Gsonlizable
      final static class Product {
        /**
         * Defaults to -1 when absent; convertToProducts turns it into the string id used for
         * database lookup.
         */
        final long productId;
        final long weight;

        Product() {
          productId = -1L;
          weight = -1L;
        }
      }
    }
  }

  /**
   * Database-backed preferences holding the sync state: LAST_MODIFIED, LAST_SURVEY_ID,
   * LAST_SETTING_ID, SURVEY_CONTENT, RECOMMENDATION_SETTING and RECOMMENDATION_JS.
   */
  final static class Preferences {

    static final SharedPreferences sharedPreferences = new BasicPreferences(DatabaseSharedPreferences.create("SkinCare3RecommendationPreferences"));

    static void clear() {
      // apply() writes in the background, so clearAll can complete before the removal has been
      // stored.
      sharedPreferences.edit().clear().apply(); // remove all
    }
  }

}
