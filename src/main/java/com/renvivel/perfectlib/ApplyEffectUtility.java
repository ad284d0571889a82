/*
 * Resolves SKUs, sku sets and makeup looks, downloads what is missing or stale, and turns the
 * stored records into the guids, colors and payload settings used to apply an effect. Downloads
 * follow a DownloadCacheStrategy: CACHE_FIRST reuses local data, UPDATE_FIRST checks server
 * timestamps first, and CACHE_FIRST_THEN_UPDATE returns local data while a background refresh
 * runs. Background subscriptions go into SkuHandler's or LookHandler's disposables through
 * trackSkuTask and trackLookTask, which throw once a handler is gone. generateApplySkuInfo and the
 * fill*Parameters helpers read the local database and parsed templates synchronously, so they rely
 * on earlier downloads, and several entry points assert a worker thread.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.common.PfCommons;
import com.renvivel.common.concurrent.NamedThreadFactory;
import com.renvivel.common.concurrent.Threads;
import com.renvivel.common.guava.predicate.StringPredicates;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.network.ProgressCallback;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.exceptions.LookNotFoundException;
import com.renvivel.perfectlib.exceptions.LookNotSupportedException;
import com.renvivel.perfectlib.exceptions.SkuNotFoundException;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.FaceContourSettingHelper;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.BlushPayload;
import com.renvivel.perfectlib.makeupcam.camera.FaceContourPayload;
import com.renvivel.perfectlib.makeupcam.camera.LipLinerPayload;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.camera.panel.LookDownloadRequestFactory;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.cachestrategy.CacheStrategyDao;
import com.renvivel.perfectlib.ph.database.ymk.core.helper.DatabaseManager;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteColorRecord;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteDao;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteQuery;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternDao;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuItemQuery;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuItemRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuQuery;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetEntry;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemRecord;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetRecord;
import com.renvivel.perfectlib.ph.kernelctrl.dataeditcenter.model.EditRecord;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku.SkuItemProductResponse;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuRemover;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ph.template.FunStickerTemplateLoader;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ph.template.PatternInfo;
import com.renvivel.perfectlib.ph.unit.sku.SkuSetHelper;
import com.renvivel.perfectlib.ph.unit.sku.SkuUnit.IntensityParams;
import com.renvivel.perfectlib.ph.utility.networkcache.NetworkCache.LookMetadataRequestBuilder;
import com.renvivel.perfectlib.ph.utility.networkcache.NetworkCache.SkuMetadataRequestBuilder;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.template.TemplateConsts;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.base.Predicates;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.renvivel.thirdparty.com.google.common.collect.Iterables;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Uninterruptibles;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Scheduler;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.SingleSource;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The nested ApplySkuInfo carries resolved apply parameters,
 * ProgressCallbackMainThreadWrapper moves progress reports onto the main thread, and
 * LookCacheFirstThenUpdateStrategy runs the background look refresh.
 */
public final class ApplyEffectUtility
{
    /**
     * Read once at class load. With 4 processors CORE_POOL_SIZE is 2 * 4 - 1 = 7 threads, and on a
     * single-processor device it is 1.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = 2 * CPU_COUNT - 1;
    /**
     * The maximum equals the core size, and the work queue is unbounded, so the executor queues
     * extra tasks instead of growing and at most CORE_POOL_SIZE tasks run at once.
     */
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Must stay below the pool-size fields. Static fields initialize in textual order and
     * CPU_COUNT is a runtime value, so moving this line above them would build the pool with zero
     * sizes. ThreadPoolExecutor rejects those with IllegalArgumentException, and class
     * initialization would fail.
     */
    private static final Executor DOWNLOAD_EXECUTOR = createDownloadExecutor();

    /**
     * Builds the shared pool behind DOWNLOAD_SCHEDULER, which runs SKU component downloads and the
     * per-SKU work of downloadSkuSets. Threads get the "SkuAndLookDownloadExecutor#" prefix plus a
     * counter, so they can be told apart in logs and thread dumps.
     */
    private static Executor createDownloadExecutor()
    {
        // The 30 passed with KEEP_ALIVE_TIME_UNIT is a 30-second idle timeout. The
        // LinkedBlockingQueue has no capacity bound, so submissions are not rejected for lack of
        // space.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                30,
                KEEP_ALIVE_TIME_UNIT,
                new LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory.withNameAndCounter("SkuAndLookDownloadExecutor#")
        );
        // Lets even core threads exit after 30 idle seconds. The pool therefore shrinks to zero
        // threads between downloads instead of keeping 2 * CPU_COUNT - 1 threads alive.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Rx scheduler view of DOWNLOAD_EXECUTOR. Using it with subscribeOn moves a download's
     * subscription, and the work that subscription starts, onto the pool.
     */
    static final Scheduler DOWNLOAD_SCHEDULER = Schedulers.from(DOWNLOAD_EXECUTOR);

    /**
     * An immutable set of three beauty modes, so no caller can add or remove entries.
     */
    static final Set<BeautyMode> SHAPE_BEAUTY_MODES = ImmutableSet.of(BeautyMode.SKIN_SMOOTHER, BeautyMode.FACE_RESHAPE,
            BeautyMode.EYE_SIZE);

    /**
     * Normalizes a callback so progress can be reported from any thread. Null becomes the shared
     * no-op; anything else is returned as is if already wrapped, or wrapped once. Each report is
     * therefore posted to the main thread once, not twice through nested wrappers.
     */
    static ProgressCallback toMainThreadCallback(final ProgressCallback callback)
    {
        if (callback != null)
        {
            // The no-op is returned unwrapped, so reporting progress to it posts nothing to the
            // main thread.
            if (callback == ProgressCallbackMainThreadWrapper.NO_OP_CALLBACK)
            {
                return callback;
            }
            if (callback instanceof ProgressCallbackMainThreadWrapper)
            {
                return callback;
            }
            else
            {
                return new ProgressCallbackMainThreadWrapper(callback);
            }
        }
        else
        {
            return ProgressCallbackMainThreadWrapper.NO_OP_CALLBACK;
        }
    }

    /**
     * Returns true when the guids do not name a usable database entry for the mode. Accessory
     * modes need only an existing pattern, and skin toner and hair dye need only an existing
     * palette. Every other mode needs both guids and a stored pattern–palette pairing. An empty
     * guid counts as invalid without any query.
     */
    private static boolean isInvalidItem(BeautyMode beautyMode, String patternGuid, String paletteGuid)
    {
        boolean result = false;
        SQLiteDatabase database = YMKDatabase.getReadableDatabase();
        switch (beautyMode)
        {
            case EYE_WEAR:
            case HAIR_BAND:
            case NECKLACE:
            case EARRINGS:
            case HAT:
                result = TextUtils.isEmpty(patternGuid) || PatternDao.get(database, patternGuid) == null;
                break;
            case SKIN_TONER:
            case HAIR_DYE:
                result = TextUtils.isEmpty(paletteGuid) || PaletteDao.get(database, paletteGuid) == null;
                break;
            default:
                // Palette "A" and pattern "B" pass only if findPatternPalette finds the pair (A,
                // B). Two guids that exist on their own but were never stored together still fail.
                result = TextUtils.isEmpty(paletteGuid) || TextUtils.isEmpty(patternGuid)
                         || !PatternQuery.findPatternPalette(database, paletteGuid, patternGuid).isPresent();
                break;
        }
        return result;
    }

    /**
     * Returns the guid of the product's first SKU item in query order, skipping null rows, or ""
     * when the product has none. A null or DEFAULT product throws IllegalArgumentException before
     * the query runs.
     */
    private static String getFirstItemGuid(final ProductRecord product)
    {
        validateProduct(product);
        final List<String> skuItemGuids = FluentIterable.from(SkuItemQuery.querySkuItems(YMKDatabase.getReadableDatabase(), product.getGuid()))
                                                        .filter(Predicates.notNull())
                                                        .transform(skuItem -> Objects.requireNonNull(skuItem).getGuid())
                                                        .toList();
        return !skuItemGuids.isEmpty() ? skuItemGuids.get(0) : "";
    }

    /**
     * Compares by identity with the ProductRecord.DEFAULT sentinel. Only that exact instance is
     * rejected alongside null, not an equal copy.
     */
    private static void validateProduct(final ProductRecord product)
    {
        if (product == null || product == ProductRecord.DEFAULT)
        {
            throw new IllegalArgumentException("Invalid product");
        }
    }

    /**
     * Queries pattern guids for the SKU item and returns the first one whose texture mode the
     * beauty mode supports, or "" when none qualifies. generateApplySkuInfo uses it to pick a
     * pattern once a palette is chosen.
     */
    private static String getDefaultPatternGuid(BeautyMode beautyMode, String skuItemGuid)
    {
        return findFirstUsableItem(beautyMode,
                PatternQuery.queryPatternGuids(YMKDatabase.getReadableDatabase(), skuItemGuid, "", true)).or("");
    }

    /**
     * Returns the first guid that PatternQuery.queryPaletteGuids lists for the given guid, or ""
     * if there is none. The pattern-first repair in generateApplySkuInfo passes a pattern guid
     * here to pick a palette for it.
     */
    private static String getFirstPatternGuid(String skuItemGuid)
    {
        final List<String> patternGuids = PatternQuery.queryPaletteGuids(YMKDatabase.getReadableDatabase(), skuItemGuid, true);
        return !patternGuids.isEmpty() ? patternGuids.get(0) : "";
    }

    /**
     * Works like getFirstItemGuid, except each of the product's SKU item guids is checked as a
     * pattern id through findFirstUsableItem. The result is the first item with a pattern row and
     * a supported texture, or "".
     */
    private static String getFirstValidItemGuid(final BeautyMode beautyMode, final ProductRecord product)
    {
        validateProduct(product);
        final List<String> patternGuids = FluentIterable.from(SkuItemQuery.querySkuItems(YMKDatabase.getReadableDatabase(), product.getGuid()))
                                                        .filter(Predicates.notNull())
                                                        .transform(skuItem -> Objects.requireNonNull(skuItem).getGuid())
                                                        .toList();
        return findFirstUsableItem(beautyMode, patternGuids).or("");
    }

    /**
     * Scans the ids in order, skipping any without a pattern row, and returns the first whose
     * texture mode is not unsupported for the beauty mode. An empty list or no match yields
     * absent. Each iteration fetches the readable database again for its lookup.
     */
    private static Optional<String> findFirstUsableItem(BeautyMode beautyMode,
            List<String> patternIds)
    {
        for (String patternId : patternIds)
        {
            final PatternInfo patternInfo = PatternDao.get(YMKDatabase.getReadableDatabase(), patternId);
            if (patternInfo != null)
            {
                final YMKPrimitiveData.TextureSupportedMode textureMode =
                        YMKPrimitiveData.TextureSupportedMode.fromName(patternInfo.getTextureSupportedMode());
                if (!SubItemInfo.isTextureUnsupported(beautyMode, textureMode))
                {
                    return Optional.of(patternId);
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Combines template values with fallbacks. Intensity takes the first template intensity for
     * the pattern–palette pair, else the first palette color's intensity, and stays -1 if both
     * lists are empty. Shine and radius use the template value unless it is -1, in which case the
     * defaults' values are used. For example, no template intensities and a first color of 60 give
     * intensity 60.
     */
    private static IntensityParams buildIntensityParams(
            final String patternId,
            final String paletteId,
            final IntensityParams defaultIntensityParams)
    {
        int intensity = -1;
        final List<Integer> intensities = MakeupTemplateParser.getIntensities(patternId, paletteId);
        if (!intensities.isEmpty())
        {
            intensity = intensities.get(0);
        }

        final YMKPrimitiveData.Palette xmlPalette = MakeupTemplateParser.getPalette(paletteId);
        if (intensity == -1)
        {
            final List<YMKPrimitiveData.MakeupColor> colors = FunStickerTemplateLoader.getColors(xmlPalette);
            if (!MoreCollections.isEmpty(colors))
            {
                intensity = colors.get(0).getIntensity();
            }
        }

        int shineIntensity = MakeupTemplateParser.getShineIntensity(patternId, paletteId);
        if (shineIntensity == -1)
        {
            shineIntensity = defaultIntensityParams.getShineIntensity();
        }

        int radiusIntensity = MakeupTemplateParser.getRadiusIntensity(patternId, paletteId);
        if (radiusIntensity == -1)
        {
            radiusIntensity = defaultIntensityParams.getRadiusIntensity();
        }

        return new IntensityParams.Builder()
                .setIntensity(intensity)
                .setShineIntensity(shineIntensity)
                .setRadiusIntensity(radiusIntensity)
                .build();
    }

    /**
     * Returns the locally parsed look only when the id is non-empty and the parsed look reports
     * the same id. A look that parsed under another id is treated as not downloaded, and absent is
     * returned.
     */
    static Optional<YMKPrimitiveData.Look> getLookIfDownloaded(final String id)
    {
        YMKPrimitiveData.Look look = null;
        if (!TextUtils.isEmpty(id))
        {
            final YMKPrimitiveData.Look localLook = MakeupTemplateParser.getLook(id);
            if (localLook != null && id.equals(localLook.getId()))
            {
                look = localLook;
            }
        }
        return Optional.fromNullable(look);
    }

    /**
     * Download a look by given cache strategy.
     *
     * @param id            the look id
     * @param cacheStrategy the cache strategy
     * @param imageSource   the image source
     * @param callback      the progress callback
     * @return a single that would complete when the look become available
     */
    static Single<YMKPrimitiveData.Look> downloadLook(
            final String id,
            final DownloadCacheStrategy cacheStrategy,
            final Configuration.ImageSource imageSource,
            final ProgressCallback callback,
            final DownloadTaskCancelable cancelable
    )
    {
        Log.d("ApplyEffectUtility", "[getDownloadAndApplyLookSingle] cacheStrategy=" + cacheStrategy);
        // Each strategy returns a deferred Single, so no database or network work happens until
        // subscription. An unknown strategy throws right here, at call time, not through the
        // Single.
        switch (cacheStrategy)
        {
            case CACHE_FIRST:
                return cacheFirstLookSingle(id, callback, imageSource, cancelable);
            case UPDATE_FIRST:
                return updateFirstLookSingle(id, callback, imageSource, cancelable);
            case CACHE_FIRST_THEN_UPDATE:
                return LookCacheFirstThenUpdateStrategy.newLookSingle(id, imageSource, callback, cancelable);
            default:
                throw new IllegalArgumentException("[getDownloadAndApplyLookSingle] Unknown strategy=" + cacheStrategy);
        }
    }

    /**
     * At subscription, emits the local look without any network call when it is present. Otherwise
     * the metadata query and full download run with CACHE_FIRST.
     */
    private static Single<YMKPrimitiveData.Look> cacheFirstLookSingle(
            final String lookId,
            final ProgressCallback callback,
            final Configuration.ImageSource imageSource,
            final DownloadTaskCancelable cancelable)
    {
        return Single.defer(() -> {
            final Optional<YMKPrimitiveData.Look> lookOpt = getLookIfDownloaded(lookId);
            if (lookOpt.isPresent())
            {
                Log.d("ApplyEffectUtility", "[newLookCacheFirstStrategySingle] Look downloaded. lookGuid=" + lookId);
                return Single.just(lookOpt.get());
            }
            Log.d("ApplyEffectUtility", "[newLookCacheFirstStrategySingle] Start downloading. lookGuid=" + lookId);
            return downloadLookByStrategy(lookId, callback, DownloadCacheStrategy.CACHE_FIRST, imageSource, cancelable);
        });
    }

    /**
     * At subscription, a local look triggers a metadata query. The look is downloaded again only
     * when the server copy is newer than the modified date saved after the last download;
     * otherwise, including when the query fails, the local look is emitted. A look with no local
     * copy is downloaded.
     */
    private static Single<YMKPrimitiveData.Look> updateFirstLookSingle(
            final String lookId,
            final ProgressCallback callback,
            final Configuration.ImageSource imageSource,
            final DownloadTaskCancelable cancelable)
    {
        return Single.defer(() -> {
            final Optional<YMKPrimitiveData.Look> lookOpt = getLookIfDownloaded(lookId);
            if (lookOpt.isPresent())
            {
                Log.d("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Look status checking. lookGuid=" + lookId);
                // Only the first metadata entry is used. An empty list makes get(0) throw inside
                // the map, which the error handler below also catches.
                return LookHandler.fetchLookMetadata(Collections.singletonList(lookId))
                                  .map(metadataList -> Optional.of(metadataList.get(0)))
                                  .onErrorReturn(throwable -> {
                                      // Turns a failed query into absent, so an offline check
                                      // falls back to the cached look instead of failing the
                                      // apply.
                                      Log.e("ApplyEffectUtility",
                                            "[newLookUpdateFirstStrategySingle] Query look metadata failed. lookGuid=" + lookId,
                                            throwable);
                                      return Optional.<MakeupMetadata>absent();
                                  })
                                  .flatMap(metadataOpt -> {
                                      if (metadataOpt.isPresent())
                                      {
                                          final MakeupMetadata metadata = metadataOpt.get();
                                          // For example, a server lastModified of 200 against a
                                          // saved date of 100 triggers a new download, while equal
                                          // values keep the cached look.
                                          if (metadata.getLastModified() > LookHandler.getModifiedDate(metadata))
                                          {
                                              Log.d("ApplyEffectUtility",
                                                    "[newLookUpdateFirstStrategySingle] Updating outdated look. lookGuid=" + lookId);
                                              // The old files are removed before the new download
                                              // starts. If that download then fails, the Single
                                              // errors and the cached look is not returned.
                                              CacheCleaner.deleteById(metadata.getGuid(), true);
                                              return downloadLookByMetadata(metadata,
                                                                            callback,
                                                                            DownloadCacheStrategy.UPDATE_FIRST,
                                                                            imageSource,
                                                                            cancelable);
                                          }
                                      }
                                      return Single.just(lookOpt.get());
                                  });
            }
            Log.d("ApplyEffectUtility", "[newLookUpdateFirstStrategySingle] Start downloading. lookGuid=" + lookId);
            return downloadLookByStrategy(lookId, callback, DownloadCacheStrategy.UPDATE_FIRST, imageSource, cancelable);
        });
    }

    //********************************** Start : SkuHandler *****************************************
    public static void trackSkuDisposable(final Disposable disposable)
    {
        // Wraps an already created Disposable and gets the same handler check. If the handler is
        // gone, the disposable is not added anywhere and this method leaves it undisposed.
        trackSkuTask(() -> disposable);
    }

    public static void trackSkuTask(final Callable<Disposable> disposableCallable)
    {
        // The handler is checked before the callable runs, so after release the task is not
        // started and IllegalStateException is thrown instead. A checked exception from the
        // callable is rethrown unchecked through Unchecked.of. The resulting Disposable is added
        // to the handler's disposables.
        SkuHandler handler = SkuHandler.getInstance();
        if (handler == null)
        {
            throw new IllegalStateException("SkuHandler is null. SDK might be released.");
        }
        final Disposable disposable;
        try
        {
            disposable = disposableCallable.call();
        }
        catch (Throwable throwable)
        {
            throw Unchecked.of(throwable);
        }
        handler.disposables.add(disposable);
    }
    //*********************************** End : SkuHandler ******************************************

    //********************************* Start : LookHandler *****************************************
    public static void trackLookDisposable(final Disposable disposable)
    {
        // Does for LookHandler what trackSkuDisposable does for SkuHandler. When the handler is
        // gone, the disposable is not added and this method leaves it undisposed.
        trackLookTask(() -> disposable);
    }

    public static void trackLookTask(final Callable<Disposable> disposableCallable)
    {
        // Follows the same contract as trackSkuTask, except the Disposable goes to LookHandler,
        // which is checked before the callable runs.
        LookHandler handler = LookHandler.getInstance();
        if (handler == null)
        {
            throw new IllegalStateException("LookHandler is null. SDK might be released.");
        }
        final Disposable disposable;
        try
        {
            disposable = disposableCallable.call();
        }
        catch (Throwable throwable)
        {
            throw Unchecked.of(throwable);
        }
        handler.disposables.add(disposable);
    }
    //*********************************** End : LookHandler *****************************************

    private static SingleSource<YMKPrimitiveData.Look> downloadLookByStrategy(
            final String lookGuid,
            final ProgressCallback callback,
            final DownloadCacheStrategy cacheStrategy,
            final Configuration.ImageSource imageSource,
            final DownloadTaskCancelable cancelable
    )
    {
        // Cancellation is checked before the query, after the metadata arrives and before the
        // download, so a cancel between stages stops the chain. Only the first valid metadata
        // entry whose guid equals lookGuid is used; checkLookStatus may still reject it, and no
        // match gives LookNotFoundException. Every caller in this file runs this inside
        // Single.defer, so the throw reaches subscribers as an error.
        cancelable.throwIfCanceled();
        return queryLookMetadata(lookGuid)
                .map(metadataList -> {
                    cancelable.throwIfCanceled();
                    for (MakeupMetadata metadata : metadataList)
                    {
                        if (!MakeupMetadata.isInvalid(metadata) && metadata.getGuid().equals(lookGuid))
                        {
                            return checkLookStatus(metadata);
                        }
                    }
                    throw new LookNotFoundException("No guid matched!");
                })
                .flatMap(metadata -> {
                    cancelable.throwIfCanceled();
                    return downloadLookByMetadata(metadata, callback, cacheStrategy, imageSource, cancelable);
                });
    }

    /**
     * Builds the download request with the strategy, image source and cancelable, and posts each
     * progress report to the main thread. On success it saves the look's modified date, then emits
     * the look parsed from the stored templates. Because the date is saved only after success, a
     * failed download keeps the old date and the next UPDATE_FIRST check still sees the look as
     * outdated.
     */
    private static Single<YMKPrimitiveData.Look> downloadLookByMetadata(
            final MakeupMetadata metadata,
            final ProgressCallback callback,
            final DownloadCacheStrategy cacheStrategy,
            final Configuration.ImageSource imageSource,
            final DownloadTaskCancelable cancelable)
    {
        cancelable.throwIfCanceled();
        return LookDownloadRequestFactory.newRequest(metadata)
                                         .setCacheStrategy(cacheStrategy)
                                         .setImageSource(imageSource)
                                         .setCancelable(cancelable)
                                         .build()
                                         .toSingle(report -> PfCommons.post(() -> callback.onProgressChange(report.getProgress())),
                                                   null)
                                         .onErrorResumeNext(throwable -> Single.error(throwable))
                                         .doOnSuccess(report -> LookHandler.saveModifiedDate(metadata))
                                         .map(report -> MakeupTemplateParser.getLook(metadata.getGuid()));
    }

    /**
     * Maps server status codes to exceptions: 1 throws LookNotFoundException and 2 throws
     * LookNotSupportedException. Any other code still needs a non-empty download URL. The same
     * metadata object is returned, so the method can sit inside a map step.
     */
    public static MakeupMetadata checkLookStatus(final MakeupMetadata metadata)
    {
        if (metadata.getStatusCode() == 1)
        {
            throw new LookNotFoundException("lookGuid=" + metadata.getGuid());
        }
        else if (metadata.getStatusCode() == 2)
        {
            throw new LookNotSupportedException("lookGuid=" + metadata.getGuid());
        }

        if (TextUtils.isEmpty(metadata.getDownloadUrl()))
        {
            throw new LookNotFoundException("Empty URI. lookGuid=" + metadata.getGuid() + ", statusCode=" +
                                            metadata.getStatusCode());
        }
        return metadata;
    }

    /**
     * An empty or null id becomes an error Single rather than a thrown exception, so it reaches
     * the subscriber through the normal error path.
     */
    private static Single<List<MakeupMetadata>> queryLookMetadata(final String lookId)
    {
        if (!TextUtils.isEmpty(lookId))
        {
            return new LookMetadataRequestBuilder(Collections.singletonList(lookId)).build();
        }
        else
        {
            return Single.error(new IllegalArgumentException("Empty look guid."));
        }
    }

    /**
     * Downloads sku and returns a Single which completed with a non-null {@link ProductRecord}
     * when sku become available. Sku would be returned immediately if it has been downloaded and
     * satisfied the cache strategy.
     *
     * @param skuGuid       the sku id to be downloaded
     * @param cacheStrategy the cache strategy
     * @param imageSource   the image source
     * @param cancelable    the cancelable
     * @param priority      the priority
     * @param callback      the progress callback
     * @return a {@link Single} which emits sku
     */
    public static Single<ProductRecord> useSkuByCacheStrategy(
            final String skuGuid,
            final DownloadCacheStrategy cacheStrategy,
            final Configuration.ImageSource imageSource,
            final DownloadTaskCancelable cancelable,
            final NetworkTaskManager.TaskPriority priority,
            final ProgressCallback callback)
    {
        // Must run on a worker thread because the database lookup below happens synchronously when
        // this method is called, not when the returned Single is subscribed.
        PerfectLib.assertWorkerThread();
        // Whether the product row exists decides the path. A stored product is handled by the
        // cache strategy, and a missing one is downloaded whatever the strategy.
        final Optional<ProductRecord> skuOpt = SkuQuery.findProduct(YMKDatabase.getReadableDatabase(), skuGuid);
        if (skuOpt.isPresent())
        {
            Log.d("ApplyEffectUtility", "[useSkuByCacheStrategy] Check sku download state. skuGuid=" + skuGuid);
            return useDownloadedSku(skuGuid, skuOpt.get(), cacheStrategy, imageSource, cancelable, callback);
        }
        else
        {
            Log.d("ApplyEffectUtility", "[useSkuByCacheStrategy] Start download. skuGuid=" + skuGuid);
            return downloadSku(skuGuid, cancelable, priority, imageSource, callback);
        }
    }

    /**
     * Applies the cache strategy to a SKU already in the database. CACHE_FIRST returns it,
     * UPDATE_FIRST checks server metadata first, and CACHE_FIRST_THEN_UPDATE returns it at once
     * after starting a tracked background refresh.
     */
    private static Single<ProductRecord> useDownloadedSku(
            final String productId,
            final ProductRecord skuRecord,
            final DownloadCacheStrategy strategy,
            final Configuration.ImageSource imageSource,
            final DownloadTaskCancelable cancelable,
            final ProgressCallback callback)
    {
        Log.d("ApplyEffectUtility", "[useSkuByCacheStrategy] Sku downloaded. skuGuid=" + productId);
        Log.d("ApplyEffectUtility", "[useSkuByCacheStrategy] CacheStrategy is " + strategy);
        switch (strategy)
        {
            case CACHE_FIRST:
                return Single.just(skuRecord);
            case UPDATE_FIRST:
                return downloadIfSkuUpdated(skuRecord, cancelable, imageSource, callback);
            // trackSkuTask subscribes at call time, so the refresh starts even if the returned
            // Single is never subscribed. It throws IllegalStateException if SkuHandler is gone.
            case CACHE_FIRST_THEN_UPDATE:
                // Return the cached sku directly and update it in the background.
                trackSkuTask(() -> SkuCacheUpdater.downloadThenUpdateOnNextSdkInit(skuRecord, imageSource, cancelable)
                        .subscribe(product -> Log.d("ApplyEffectUtility",
                                                    "downloadThenUpdateOnNextSdkInit task done, guid=" + skuRecord.getGuid()),
                                   throwable -> Log.e("ApplyEffectUtility",
                                                      "downloadThenUpdateOnNextSdkInit failed, guid=" + skuRecord.getGuid())));
                return Single.just(skuRecord);
            default:
                throw new IllegalArgumentException("Unknown strategy=" + strategy);
        }
    }

    /**
     * Queries a single guid with a threshold of 0 and emits its SkuData. A response without that
     * guid fails the Single with a plain Exception naming the guid.
     */
    static Single<SkuData> fetchSkuMetadata(final String skuGuid)
    {
        return queryMetadataMap(Collections.singleton(skuGuid), 0).map(metadataMap -> {
            if (metadataMap.isEmpty() || metadataMap.get(skuGuid) == null)
            {
                throw new Exception("get metadata from server failed, guid=" + skuGuid);
            }
            return metadataMap.get(skuGuid);
        });
    }

    /**
     * Collects the streamed SkuData into a map keyed by guid, where a duplicate guid keeps the
     * last item received. ConcurrentHashMap rejects null keys and values, so an item with a null
     * guid fails the Single with NullPointerException.
     */
    static Single<Map<String, SkuData>> queryMetadataMap(
            final Collection<String> skuGuids,
            final int minutes360Threshold)
    {
        return queryMetadataObservable(skuGuids, minutes360Threshold)
                .collectInto(new ConcurrentHashMap<>(),
                             (metadataMap, skuData) -> metadataMap.put(skuData.getGuid(), skuData));
    }

    /**
     * Fetches fresh metadata and lets saveSkuMetadata clear the cached product when the server
     * copy is newer, then looks the product up again. If clearing removed the row, the SKU is
     * downloaded with NORMAL priority; otherwise the stored record is emitted.
     */
    private static Single<ProductRecord> downloadIfSkuUpdated(
            final ProductRecord skuRecord,
            final DownloadTaskCancelable cancelable,
            final Configuration.ImageSource imageSource,
            final ProgressCallback callback)
    {
        Log.d("ApplyEffectUtility", "downloadIfSkuUpdated start.");
        return fetchSkuMetadata(skuRecord.getGuid()).flatMap(skuData -> {
            saveSkuMetadata(Collections.singleton(skuData));
            final Optional<ProductRecord> productOpt = SkuQuery.findProduct(YMKDatabase.getReadableDatabase(), skuData.getGuid());
            if (!productOpt.isPresent())
            {
                return downloadSku(skuData.getGuid(), cancelable, NetworkTaskManager.TaskPriority.NORMAL, imageSource, callback);
            }
            return Single.just(productOpt.get());
        });
    }

    /**
     * Every error from the download chain, not only an empty guid, is rewrapped as
     * SkuNotFoundException with the original error as its cause.
     */
    private static Single<ProductRecord> downloadSku(
            final String guid,
            final DownloadTaskCancelable cancelable,
            final NetworkTaskManager.TaskPriority priority,
            final Configuration.ImageSource imageSource,
            final ProgressCallback callback)
    {
        return downloadSkuIfValid(guid, cancelable, priority, imageSource, callback)
                // Error would be thrown here if sku is invalid.
                // Catch it and throw SkuNotFoundException instead.
                .onErrorResumeNext(err -> {
                    throw new SkuNotFoundException(err);
                });
    }

    /**
     * An empty guid fails through an error Single, which downloadSku then turns into
     * SkuNotFoundException.
     */
    private static Single<ProductRecord> downloadSkuIfValid(
            final String guid,
            final DownloadTaskCancelable cancelable,
            final NetworkTaskManager.TaskPriority priority,
            final Configuration.ImageSource imageSource,
            final ProgressCallback callback)
    {
        if (TextUtils.isEmpty(guid))
        {
            return Single.error(new IllegalArgumentException("Empty sku guid."));
        }
        else
        {
            return downloadSkuByProtocolMethod(guid, cancelable, priority, imageSource, callback);
        }
    }

    /**
     * Downloads one SKU. Progress 0 is reported at subscription, metadata for the guid is fetched,
     * and SkuDataForProtocol lists the components to download. The components download in parallel
     * on DOWNLOAD_SCHEDULER; only after all of them finish is the data committed to the database
     * and the product record for the guid emitted.
     */
    private static Single<ProductRecord> downloadSkuByProtocolMethod(
            final String guid,
            final DownloadTaskCancelable cancelable,
            final NetworkTaskManager.TaskPriority priority,
            final Configuration.ImageSource imageSource,
            final ProgressCallback callback)
    {
        Log.d("ApplyEffectUtility", "[downloadSkuByProtocolMethod] id=" + guid);
        // Wrapping here turns a null callback, which downloadSkuSets passes, into a no-op, and
        // posts reports from pool threads to the main thread.
        final ProgressCallback callbackMainThread = toMainThreadCallback(callback);
        return Observable.defer(() -> {
                             callbackMainThread.onProgressChange(0.0);
                             return queryMetadataObservable(Collections.singleton(guid), 0);
                         })
                         .toList()
                         .flatMap(metadataList -> {
                             Log.d("ApplyEffectUtility",
                                   "[downloadSkuByProtocolMethod] metadataList.size=" + metadataList.size());
                             final SkuDataForProtocol protocol = SkuDataForProtocol.create(metadataList, imageSource);
                             if (protocol.downloadComponentView.isEmpty())
                             {
                                 // With no components to download, the chain goes straight to the
                                 // commit.
                                 return Single.just(protocol);
                             }
                             // Kept as a double so completed/total is a fraction. With 4
                             // components progress goes 0.25, 0.5, 0.75, 1.0, whereas integer
                             // division would report 0 until the last one.
                             final double componentCount = protocol.downloadComponentView.size();
                             // flatMapSingle subscribes to every component download at once, each
                             // subscription starting on a DOWNLOAD_SCHEDULER thread. The first
                             // failure errors the whole chain, and the commit below does not run.
                             return Observable.fromIterable(protocol.downloadComponentView)
                                              .flatMapSingle(component -> component.download(guid, priority, cancelable)
                                                                                   .toSingleDefault(component.getKey())
                                                                                   .subscribeOn(DOWNLOAD_SCHEDULER))
                                              .collectInto(new AtomicInteger(0),
                                                           (downloadedCount, componentGuid) -> callbackMainThread.onProgressChange(
                                                                   downloadedCount.incrementAndGet() / componentCount))
                                              .map(downloadedCount -> protocol);
                         })
                         .map(protocol -> {
                             Log.d("ApplyEffectUtility", "[downloadSkuByProtocolMethod] insertToDb id=" + guid);
                             // Runs only after every component has finished, so a failed component
                             // download never reaches this commit.
                             protocol.commitToDb();
                             return protocol.getSku(guid).toProductRecord();
                         });
    }

    /**
     * Wraps SkuRemover.queryMetadata with NORMAL priority and flattens the returned list into one
     * emission per SkuData.
     */
    private static Observable<SkuData> queryMetadataObservable(
            Collection<String> skuGuids,
            final int minutes360Threshold)
    {
        return SkuRemover.queryMetadata(
                skuGuids,
                minutes360Threshold,
                new SkuRemover.Options.Builder().setPriority(NetworkTaskManager.TaskPriority.NORMAL).build()
        ).flattenAsObservable(Functions.identity());
    }

    /**
     * In one transaction on the writable database, clears the cached files of each stored product
     * whose server lastModified is newer than the local one. Unknown guids are skipped, and no
     * SkuData is written here. For example, local 100 and server 150 clear the product, while
     * local 150 and server 150 leave it.
     */
    public static void saveSkuMetadata(final Iterable<SkuData> skuDataList)
    {
        final SQLiteDatabase database = DatabaseManager.getInstance().getWritableDatabase();
        DatabaseTransactions.runInTransaction(database, () -> {
            for (SkuData skuData : skuDataList)
            {
                final Optional<ProductRecord> productOpt = SkuQuery.findProduct(database, skuData.getGuid());
                if (!productOpt.isPresent())
                {
                    continue;
                }
                final ProductRecord product = productOpt.get();
                if (product.getLastModified() < skuData.getLastModified())
                {
                    clearCache(product.getGuid(), true);
                }
            }
        });
    }

    /**
     * Picks the guids for this product's feature type from the setting, then builds the apply info
     * with no intensity overrides and with the publish-list check enabled.
     */
    static ApplySkuInfo buildApplySkuInfo(final VtoSetting vtoSkuSetting, final ProductRecord productRecord)
    {
        final String skuSetGuid = vtoSkuSetting.skuSetGuid;
        final String productGuid = vtoSkuSetting.productGuid;
        final String skuGuid = vtoSkuSetting.skuGuid;
        final String subItemGuid = vtoSkuSetting.getGuidForFeatureType(productRecord.getType());
        final String subSubItemGuid = vtoSkuSetting.getPatternGuidForFeatureType(productRecord.getType());
        return generateApplySkuInfo(skuSetGuid, productGuid, skuGuid, subItemGuid, subSubItemGuid, productRecord,
                                    Collections.emptyList(), true);
    }

    /**
     * Handles the sku-set path. Colors come from the set's color references, then any valid caller
     * intensities overwrite them through updateValidIntensitiesOnly. The result carries the set
     * guid and no item guids.
     */
    private static ApplySkuInfo generateSkuSetApplySkuInfo(
            final BeautyMode beautyMode,
            final String skuSetGuid,
            final ProductRecord productRecord,
            List<Integer> intensities)
    {
        Log.d("ApplyEffectUtility", "[generateApplySkuInfoForSkuSetInternal] Use sku set. beautyMode=" + beautyMode + ", skuSetGuid=" +
                   skuSetGuid);
        final List<YMKPrimitiveData.MakeupColor> colors = getSkuSetColors(beautyMode, skuSetGuid);
        TemplateConsts.TemplateWorkarounds.updateValidIntensitiesOnly(colors, intensities);
        return new ApplySkuInfo(productRecord, beautyMode, skuSetGuid, colors);
    }

    /**
     * Builds one color per color reference, in reference order: the palette color at the
     * reference's index, with the reference's shine intensity set on it. An index outside the
     * palette throws IllegalArgumentException; index 3 against a three-color palette fails because
     * the valid indexes are 0 to 2. The references' intensities are then passed to updateColors.
     */
    public static List<YMKPrimitiveData.MakeupColor> getSkuSetColors(BeautyMode beautyMode, String skuSetGuid)
    {
        // Throws when the set has no entry, no metadata or no color references, so the
        // requireNonNull below cannot fail.
        SkuSetEntry skuSet = getSkuSetForHairDye(skuSetGuid);

        SkuSetEntry.Metadata metadata = Objects.requireNonNull(skuSet.getMetadata());

        ImmutableList.Builder<YMKPrimitiveData.MakeupColor> builder = new ImmutableList.Builder<>();

        List<Integer> intensities = new ArrayList<>();

        //grab colors in order as listed in metadata
        for (SkuSetEntry.SkuSetItemStyle colorRef : metadata.colorReferences)
        {
            String paletteId = colorRef.paletteGuid;
            final List<YMKPrimitiveData.MakeupColor> colors =
                    FunStickerTemplateLoader.getColors(MakeupTemplateParser.getPalette(paletteId));
            int colorIdx = colorRef.getPaletteColorIndex();
            if (colorIdx >= 0 && colorIdx < colors.size())
            {
                YMKPrimitiveData.MakeupColor color = colors.get(colorIdx);
                // The shine is set on the color object the loader returned, and the list built
                // here holds those same objects.
                color.setShineIntensity(colorRef.getShineIntensity());
                builder.add(color);
            }
            else
            {
                throw new IllegalArgumentException(
                        "color index out of bounds, skuSetGuid=" + skuSetGuid + ", colorRef.paletteGuid="
                        + colorRef.paletteGuid + ", colors.size()=" + colors.size() + ", colorRef.getPaletteColorIndex()="
                        + colorRef.getPaletteColorIndex());
            }
            intensities.add(colorRef.getIntensity());
        }

        ImmutableList<YMKPrimitiveData.MakeupColor> colors = builder.build();
        //apply the intensities to the colors
        TemplateConsts.TemplateWorkarounds.updateColors(colors, intensities, LiveSettingCtrl.getDefaultIntensity(beautyMode));
        return colors;
    }

    /**
     * Resolves the palette, pattern and item guids to apply for a product and builds its
     * ApplySkuInfo. Sku sets go to generateSkuSetApplySkuInfo, and face contour, eye shadow and
     * lip liner go to generateSubPaletteApplySkuInfo. Other modes derive palette and pattern from
     * the given guids and repair invalid ones from the product's first usable items.
     * IllegalArgumentException is thrown when nothing valid remains or, with shouldValidate, when
     * skuItemGuid is not published for the product.
     */
    private static ApplySkuInfo generateApplySkuInfo(
            final String skuSetGuid,
            final String productId,
            final String skuItemGuid,
            final String subItemGuid,
            final String subSubItemGuid,
            final ProductRecord productRecord,
            List<Integer> intensities,
            boolean shouldValidate)
    {
        // The database reads below run synchronously, which is why a worker thread is required.
        PerfectLib.assertWorkerThread();
        final BeautyMode beautyMode = BeautyModeChecker.toBeautyMode(productRecord.getType());
        final ItemSubType itemSubType = ItemSubType.of(beautyMode, productRecord.getSubType());
        // The sku-set check comes first, so a set guid takes precedence over any item guids passed
        // in.
        if (SkuSetHelper.isSkuSet(skuSetGuid))
        {
            return generateSkuSetApplySkuInfo(beautyMode, skuSetGuid, productRecord, intensities);
        }

        final int defaultRadiusIntensity = LiveSettingCtrl.getDefaultIntensity(beautyMode);

        switch (beautyMode)
        {
            case FACE_CONTOUR:
            case EYE_SHADOW:
            case LIP_LINER:
                return generateSubPaletteApplySkuInfo(beautyMode,
                                                      productId,
                                                      skuItemGuid,
                                                      subItemGuid,
                                                      subSubItemGuid,
                                                      productRecord,
                                                      intensities,
                                                      defaultRadiusIntensity);
            default:
            {
                String paletteGuid;
                String patternGuid;
                paletteGuid = BeautyModeChecker.getPaletteGuid(productRecord.getType(), skuItemGuid, subItemGuid);
                patternGuid = BeautyModeChecker.getPatternGuid(productRecord.getType(), skuItemGuid, subItemGuid);
                // Decides which guid the mode treats as primary. Pattern-first modes fill the
                // pattern before the palette when repairing, and report the pattern as
                // finalSkuItemGuid.
                final boolean shouldPriorPatternGuid = BeautyModeChecker.isPatternFirst(beautyMode);

                // 3D mask is placed in SkuItem
                String maskPath3d = null;
                // For 3D eyewear, a non-empty mask path from the SKU item is validated and applied
                // in place of the pattern guid. get() throws if the SKU item row is missing.
                if (itemSubType == ItemSubType.EYEWEAR_3D)
                {
                    final SkuItemRecord itemRecord = SkuItemQuery.findSkuItem(YMKDatabase.getReadableDatabase(), skuItemGuid).get();
                    final String maskPath = itemRecord.getMaskPath3d();
                    if (!TextUtils.isEmpty(maskPath))
                    {
                        maskPath3d = maskPath;
                    }
                }
                // Only the first validity check sees the mask path; the repair and the second
                // check below use the plain pattern guid.
                String testingPatternGuid = maskPath3d != null ? maskPath3d : patternGuid;

                // Update the parameters if they are invalid.
                if (isInvalidItem(beautyMode, testingPatternGuid, paletteGuid))
                {
                    // Reached when the given guids fail isInvalidItem. The repair keeps any
                    // non-empty guid the caller gave and fills the rest from the product's first
                    // usable entries.
                    Log.d("ApplyEffectUtility", "[generateApplySkuInfo] Invalid sku parameter. Try to find first item. beautyMode=" +
                               beautyMode + ", skuGuid=" + productId + ", skuItemGuid=" + skuItemGuid + ", subItemGuid="
                               +
                               subItemGuid + ", subSubItemGuid=" + subSubItemGuid + ", patternGuid=" + patternGuid +
                               ", paletteGuid=" + paletteGuid);
                    // Try to find a valid item; throw if none can be applied.
                    if (shouldPriorPatternGuid)
                    {
                        // For pattern-first modes, an empty pattern becomes the product's first
                        // SKU item with a supported texture. A non-empty but invalid pattern is
                        // kept and left for the final check.
                        if (TextUtils.isEmpty(patternGuid))
                        {
                            patternGuid = getFirstValidItemGuid(beautyMode, productRecord);
                        }

                        // Accessories keep their palette guid, since isInvalidItem ignores it for
                        // them. Other modes use subItemGuid as the palette when it is given, else
                        // the first palette listed for the chosen pattern.
                        if (!beautyMode.isAccessory())
                        {
                            // fallback to some other colors if paletteId is wrong.
                            paletteGuid = !TextUtils.isEmpty(subItemGuid) ? subItemGuid :
                                          getFirstPatternGuid(patternGuid);
                        }
                    }
                    else
                    {
                        // For palette-first modes, an empty palette becomes the product's first
                        // SKU item. The pattern is subItemGuid when given, else the first usable
                        // pattern of that palette.
                        if (TextUtils.isEmpty(paletteGuid))
                        {
                            paletteGuid = getFirstItemGuid(productRecord);
                        }
                        if (!TextUtils.isEmpty(subItemGuid))
                        {
                            patternGuid = subItemGuid;
                        }
                        else
                        {
                            patternGuid = getDefaultPatternGuid(beautyMode, paletteGuid);
                        }
                    }

                    // Runs a second check on the repaired guids. Failing here means no item can be
                    // applied, and the exception message lists every guid involved.
                    if (isInvalidItem(beautyMode, patternGuid, paletteGuid))
                    {
                        throw new IllegalArgumentException(
                                "[generateApplySkuInfo] Invalid sku parameter. No item can be applied. " +
                                "beautyMode=" + beautyMode + ", skuGuid=" + productId + ", skuItemGuid=" + skuItemGuid +
                                ", subItemGuid=" + subItemGuid + ", subSubItemGuid=" + subSubItemGuid +
                                ", patternGuid=" + patternGuid + ", paletteGuid=" + paletteGuid);
                    }
                }

                final String finalSkuItemGuid;
                final String finalSubItemGuid;
                // For example, a pattern-first mode with pattern "T" and palette "C" reports
                // finalSkuItemGuid "T" and finalSubItemGuid "C". A palette-first mode reports them
                // the other way round.
                if (shouldPriorPatternGuid)
                {
                    finalSkuItemGuid = patternGuid;
                    finalSubItemGuid = paletteGuid;
                }
                else
                {
                    finalSkuItemGuid = paletteGuid;
                    finalSubItemGuid = patternGuid;
                }
                // Replaced after the final guids are picked. For 3D eyewear, finalSkuItemGuid
                // keeps the pattern guid while patternGuid carries the mask path used for the
                // template lookups and intensities below.
                patternGuid = maskPath3d != null ? maskPath3d : patternGuid;
                Log.d("ApplyEffectUtility", "[generateApplySkuInfo] Usable IDs : beautyMode=" + beautyMode +
                           ", skuGuid=" + productId + ", skuItemGuid=" + skuItemGuid +
                           ", subItemGuid=" + subItemGuid + ", subSubItemGuid=" + subSubItemGuid +
                           ", finalSkuItemGuid=" + finalSkuItemGuid + ", finalSubItemGuid=" + finalSubItemGuid);
                final List<YMKPrimitiveData.MakeupColor> colors =
                        FunStickerTemplateLoader.getColors(MakeupTemplateParser.getPalette(paletteGuid));

                // Only the intensity is set here, to the mode's default intensity. Shine and
                // radius keep whatever the builder produces when they are not set.
                final IntensityParams defaultParams = new IntensityParams.Builder()
                        .setIntensity(defaultRadiusIntensity)
                        .build();
                final IntensityParams intensityParams = buildIntensityParams(patternGuid, paletteGuid, defaultParams);
                int radiusIntensity = intensityParams.getRadiusIntensity();

                // Template intensities are applied first and caller intensities second, so a valid
                // caller intensity takes precedence over the template.
                TemplateConsts.TemplateWorkarounds.updateColors(colors, intensityParams.getIntensities(), defaultRadiusIntensity);
                TemplateConsts.TemplateWorkarounds.updateValidIntensitiesOnly(colors, intensities);

                Log.d("ApplyEffectUtility", "[generateApplySkuInfo] Start apply. beautyMode:" + beautyMode + ", skuSetGuid:" +
                           skuSetGuid + ", skuGuid:" +
                           productId + ", patternGuid:" + patternGuid + ", paletteGuid:" + paletteGuid + ", intensity:" +
                           (MoreCollections.isEmpty(colors) ? "N/A" : colors.get(0).getIntensity()) + (",radiusIntensity:" +
                                                                                       radiusIntensity));

                // Checks the caller's original skuItemGuid, not the repaired one, against the
                // guids published for the product.
                if (shouldValidate)
                {
                    if (!SkuHandler.getPublishedSkuGuids(productId).contains(skuItemGuid))
                    {
                        final String ownMsg = "The SKU isn't presented in publish list. productGuid=" +
                                              productId + ", skuGuid=" + skuItemGuid;
                        Log.e("ApplyEffectUtility", "[generateApplySkuInfoInternal] " + ownMsg);
                        throw new IllegalArgumentException(ownMsg);
                    }
                }
                // On this path skuGuid holds the product id and subSubItemGuid is "".
                return new ApplySkuInfo(productRecord, beautyMode, productId, paletteGuid, patternGuid,
                                        finalSkuItemGuid, finalSubItemGuid, "", colors, radiusIntensity);
            }
        }
    }

    /**
     * Resolves the three-level ids used by sub-palette modes: the palette (skuId), the sub-palette
     * value "palette_i_j" listing color indexes (subItemId), and the pattern (subSubItemId).
     * Missing levels are filled from the database in that order. If any remains empty,
     * IllegalArgumentException is thrown.
     */
    private static ApplySkuInfo generateSubPaletteApplySkuInfo(
            final BeautyMode beautyMode,
            final String productId,
            final String skuItemGuid,
            final String subItemGuid,
            final String subSubItemGuid,
            final ProductRecord productRecord,
            final List<Integer> intensities,
            final int defaultRadiusIntensity)
    {
        String skuId = skuItemGuid;
        String subItemId = subItemGuid;
        String subSubItemId = subSubItemGuid;

        {
            Log.d("ApplyEffectUtility", "[generateSubPaletteApplySkuInfo] Input sku parameters. Try to find first item. " +
                       "beautyMode=" + beautyMode + ", skuGuid=" + productId + ", skuItemGuid=" + skuItemGuid +
                       ", subItemGuid=" + subItemGuid + ", subSubItemGuid=" + subSubItemGuid + ", patternGuid=" +
                       subSubItemId + ", paletteGuid=" + skuId + ", intensities" + intensities);

            final String targetBaseId;
            // An empty palette id falls back to the product's first SKU item, which is itself ""
            // when the product has no items.
            if (TextUtils.isEmpty(skuId))
            {
                targetBaseId = getFirstItemGuid(productRecord);
                skuId = targetBaseId;
            }
            else
            {
                targetBaseId = skuId;
            }
            if (!TextUtils.isEmpty(targetBaseId))
            {
                List<PatternRecord> patternList = null;
                // With neither sub-palette nor pattern given, the first pattern-palette record
                // queried for the palette with the argument "1" supplies the color indexes. With
                // only a pattern given, that pattern's record supplies them. For example, palette
                // "P" and index text "0, 2" give subItemId "P_0_2".
                if (TextUtils.isEmpty(subItemId))
                {
                    if (TextUtils.isEmpty(subSubItemId))
                    {
                        patternList = PatternQuery.queryPatternPalettes(YMKDatabase.getReadableDatabase(),
                                                                        targetBaseId,
                                                                        "1");
                        if (!MoreCollections.isEmpty(patternList))
                        {
                            subItemId = buildEffectValue(targetBaseId, patternList.get(0).getColorIndexText());
                        }
                    }
                    else
                    {
                        final Optional<PatternRecord> recordOpt = PatternQuery.findPatternPalette(YMKDatabase.getReadableDatabase(),
                                                                                                  targetBaseId,
                                                                                                  subSubItemId);
                        if (recordOpt.isPresent())
                        {
                            subItemId = buildEffectValue(targetBaseId, recordOpt.get().getColorIndexText());
                        }
                    }
                }
                // When a pattern is still missing, it takes the first record's pattern guid,
                // either from the list fetched above or from records matching the sub-palette's
                // indexes. For example, "P_0_2" becomes the index text "0, 2".
                if (TextUtils.isEmpty(subSubItemId) && !TextUtils.isEmpty(subItemId))
                {
                    // patternList is non-null only when it came from the first query above. This
                    // branch therefore handles caller-given sub-palettes and single-pattern
                    // lookups.
                    if (patternList == null)
                    {
                        final String patternName = joinPatternNames(targetBaseId, subItemId);
                        patternList = PatternQuery.queryPatternPalettesByColorIndexes(YMKDatabase.getReadableDatabase(),
                                                                                      targetBaseId, patternName, "1");
                    }
                    if (!MoreCollections.isEmpty(patternList))
                    {
                        subSubItemId = patternList.get(0).getPatternGuid();
                    }
                }
            }

            if (TextUtils.isEmpty(skuId) ||
                TextUtils.isEmpty(subItemId) || TextUtils.isEmpty(subSubItemId))
            {
                throw new IllegalArgumentException(
                        "[generateSubPaletteApplySkuInfo] Fallback sku parameters. No item can be applied. " +
                        "beautyMode=" + beautyMode + ", skuGuid=" + productId + ", skuItemGuid=" + skuItemGuid +
                        ", subItemGuid=" + subItemId + ", subSubItemGuid=" + subSubItemGuid + ", patternGuid=" +
                        subSubItemId + ", paletteGuid=" + skuId);
            }
        }
        final List<YMKPrimitiveData.MakeupColor> colors =
                getSubPaletteColors(subSubItemId, skuId, subItemId, intensities, defaultRadiusIntensity);
        // The palette id fills both the palette and skuItemGuid slots, the pattern fills
        // patternGuid and subSubItemGuid, and the radius intensity is 0.
        return new ApplySkuInfo(productRecord, beautyMode, productId, skuId, subSubItemId, skuId,
                                subItemId, subSubItemId, colors, 0);
    }

    /**
     * Loads the palette's colors and sets their intensities per color position from
     * getSubPaletteIntensities. An unknown sub-palette yields an empty intensity list for
     * updateColors.
     */
    static List<YMKPrimitiveData.MakeupColor> getSubPaletteColors(
            String patternId,
            String paletteId,
            String subItemId,
            List<Integer> intensities,
            int defaultRadiusIntensity)
    {
        List<YMKPrimitiveData.MakeupColor> colors =
                FunStickerTemplateLoader.getColors(MakeupTemplateParser.getPalette(paletteId));
        final List<Integer> subPaletteIntensities =
                getSubPaletteIntensities(patternId, paletteId, subItemId, colors.size(), intensities,
                                         defaultRadiusIntensity);
        TemplateConsts.TemplateWorkarounds.updateColors(colors, subPaletteIntensities, defaultRadiusIntensity);
        return colors;
    }

    /**
     * Builds one intensity per palette color position. Without color indexes, position i takes the
     * caller's i-th intensity, else the record's i-th, else the default. With indexes, only listed
     * positions get a value, taken by their place in the list. For example, 4 colors, indexes [1,
     * 3], caller [70], record [40, 50] and default 30 give [30, 70, 30, 50].
     */
    private static List<Integer> getSubPaletteIntensities(
            final String patternId,
            final String paletteId,
            final String subItemId,
            final int colorSize,
            final List<Integer> intensities,
            final int defaultRadiusIntensity)
    {
        final PatternRecord subPaletteInfo =
                getPatternPaletteInfo(YMKDatabase.getReadableDatabase(), patternId, paletteId, subItemId);
        if (subPaletteInfo != null)
        {
            List<Integer> subPaletteIntensities = new ArrayList<>(colorSize);
            Log.d("ApplyEffectUtility", "[getSubPaletteIntensities] colorIndex=[" +
                       subPaletteInfo.getColorIndexText() +
                       "] colorIntensities=[" +
                       subPaletteInfo.getColorIntensityText() + "]");
            final List<Integer> colorIndices = subPaletteInfo.getColorIndexes();
            final List<Integer> subPaletteInfoIntensities = subPaletteInfo.getColorIntensities();
            if (colorIndices.isEmpty())
            {
                for (int i = 0; i < colorSize; i++)
                {
                    int intensity = defaultRadiusIntensity;
                    if (i < intensities.size())
                    {
                        intensity = intensities.get(i);
                    }
                    else if (i < subPaletteInfoIntensities.size())
                    {
                        intensity = subPaletteInfoIntensities.get(i);
                    }
                    subPaletteIntensities.add(intensity);
                }
            }
            else
            {
                for (int i = 0; i < colorSize; i++)
                {
                    int intensity = defaultRadiusIntensity;
                    int colorIndexIdx = colorIndices.indexOf(i);
                    if (colorIndexIdx >= 0)
                    {
                        if (colorIndexIdx < intensities.size())
                        {
                            intensity = intensities.get(colorIndexIdx);
                        }
                        else if (colorIndexIdx < subPaletteInfoIntensities.size())
                        {
                            intensity = subPaletteInfoIntensities.get(colorIndexIdx);
                        }
                    }
                    subPaletteIntensities.add(intensity);
                }
            }
            return subPaletteIntensities;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * deleteSkuFilesOnly is passed unchanged to CacheCleaner.deleteById.
     */
    public static void clearCache(final String productId, final boolean deleteSkuFilesOnly)
    {
        CacheCleaner.deleteById(productId, deleteSkuFilesOnly);
    }

    /**
     * Releases SkuHandler before LookHandler, the two handlers that trackSkuTask and trackLookTask
     * register background work with.
     */
    public static void release()
    {
        SkuHandler.release();
        LookHandler.release();
    }

    /**
     * Each brow value comes from the pattern–palette settings unless it equals -1000 (-1 for
     * definition), in which case the first mask of the pattern's template supplies it. For
     * example, a stored X of -1000 and a mask X of 12 give 12. The pattern needs at least one
     * mask, and the first must be a Mask.
     */
    static void fillBrowParameters(final ApplyEffectCtrl.PayloadCreatorParameters.Builder parametersBuilder,
            final String patternGuid, final String paletteGuid)
    {
        final PatternRecord.Settings objSettings =
                PatternQuery.querySettings(YMKDatabase.getReadableDatabase(), patternGuid, paletteGuid);

        final YMKPrimitiveData.Mask currentMask = (YMKPrimitiveData.Mask) MakeupTemplateParser.getMasks(patternGuid).get(0);
        parametersBuilder.setBrowPositionX(objSettings.getBrowPositionX() != -1000 ? objSettings.getBrowPositionX() : currentMask.getBrowPositionX())
                         .setBrowPositionY(objSettings.getBrowPositionY() != -1000 ? objSettings.getBrowPositionY() : currentMask.getBrowPositionY())
                         .setBrowThickness(objSettings.getBrowThickness() != -1000 ? objSettings.getBrowThickness() : currentMask.getBrowThickness())
                         .setBrowCurvature(objSettings.getBrowCurvature() != -1000 ? objSettings.getBrowCurvature() : currentMask.getBrowCurvature())
                         .setBrowDefinition(objSettings.getBrowDefinition() != -1 ? objSettings.getBrowDefinition() : currentMask.getBrowDefinition())
                         .setBrowHeadLocation(objSettings.getBrowHeadLocation() != -1000 ? objSettings.getBrowHeadLocation() : currentMask.getBrowHeadLocation())
                         .setBrowTailLocation(objSettings.getBrowTailLocation() != -1000 ? objSettings.getBrowTailLocation() : currentMask.getBrowTailLocation());
    }

    /**
     * Sku sets (non-empty and not "N/A") take ombre range and offset from the set metadata, plus
     * one palette and shine per color reference and intensities from the resolved colors.
     * Otherwise one palette is used with the first color's intensity and shine. A one-color ombre
     * pattern then also reads range, offset and coloring section from its pattern–palette
     * settings.
     */
    static void fillHairDyeParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder parametersBuilder, String skuSetId,
            String patternId, String paletteId, List<YMKPrimitiveData.MakeupColor> colors)
    {
        if (MoreCollections.isEmpty(colors))
        {
            throw new IllegalArgumentException("[fillHairDyeParameters] color is empty!");
        }

        float range;
        float lineOffset;

        if (!TextUtils.isEmpty(skuSetId) && !"N/A".equals(skuSetId))
        {
            SkuSetEntry skuSet = getSkuSetForHairDye(skuSetId);
            SkuSetEntry.Metadata metadata = Objects.requireNonNull(skuSet.getMetadata());

            range = metadata.getOmbreRange();
            lineOffset = metadata.getOmbreLineOffset();

            // Lists.transform returns lazy views, so the guids and intensities are read from the
            // metadata and colors when the builder's consumer reads them.
            parametersBuilder
                    .setPalettes(Lists.transform(metadata.colorReferences,
                            colorRef -> Objects.requireNonNull(colorRef).getPaletteGuid()))
                    .setColorIntensities(Lists.transform(colors, color -> Objects.requireNonNull(color).getIntensity()))
                    .setShineIntensities(Lists.transform(metadata.colorReferences,
                            colorRef -> Objects.requireNonNull(colorRef).getShineIntensity()))
                    .setOmbreRange(range)
                    .setOmbreLineOffset(lineOffset);
        }
        else
        {
            int intensity = colors.get(0).getIntensity();
            int shineIntensity = colors.get(0).getShineIntensity();

            YMKPrimitiveData.Pattern xmlPattern = MakeupTemplateParser.getPattern(patternId);
            YMKPrimitiveData.HairDyePatternType hairDyePatternType = YMKPrimitiveData.HairDyePatternType.NONE;
            Optional<PatternRecord> patternRecordOptional = Optional.absent();
            // The hair-dye type and settings are read only when the pattern template exists.
            // Without it the type stays NONE and no ombre values are set.
            if (xmlPattern != null)
            {
                hairDyePatternType = xmlPattern.getHairDyePatternType();
                parametersBuilder.setHairDyePatternType(hairDyePatternType);
                patternRecordOptional = PatternQuery.findPatternPalette(YMKDatabase.getReadableDatabase(), paletteId, patternId);
            }
            if (hairDyePatternType == YMKPrimitiveData.HairDyePatternType.ONE_COLOR_OMBRE)
            {
                // With no stored pairing, the ombre values come from PatternRecord.DEFAULT.
                PatternRecord.Settings patternSettings = patternRecordOptional.isPresent() ? patternRecordOptional.get().getSettings() :
                                                         PatternRecord.DEFAULT;

                parametersBuilder.setOmbreRange(patternSettings.getOmbreRange());
                parametersBuilder.setOmbreLineOffset(patternSettings.getOmbreLineOffset());
                parametersBuilder.setColoringSection(patternSettings.getColoringSection());
            }

            parametersBuilder
                    .setPalettes(Collections.singletonList(paletteId))
                    .setColorIntensities(Collections.singletonList(intensity))
                    .setShineIntensities(Collections.singletonList(shineIntensity));
        }
    }

    /**
     * Glow and skin smoothing are read from the first color only; an empty list throws
     * IllegalArgumentException.
     */
    static void fillFoundationParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder parametersBuilder,
            List<YMKPrimitiveData.MakeupColor> colors)
    {
        if (MoreCollections.isEmpty(colors))
        {
            throw new IllegalArgumentException("[fillFoundationParameters] color is empty!");
        }

        int glowIntensity = colors.get(0).getGlowIntensity();
        int smoothIntensity = colors.get(0).getSkinSmoothIntensity();

        parametersBuilder.setGlowIntensity(glowIntensity)
                         .setSmoothIntensity(smoothIntensity);
    }

    /**
     * Each palette color overwrites the same four builder fields, so with several colors the last
     * one's values remain. An empty palette leaves the builder unchanged.
     */
    static void fillBlushParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder parametersBuilder, String paletteId)
    {
        final List<PaletteColorRecord> paletteColors =
                PaletteQuery.queryColors(YMKDatabase.getReadableDatabase(), paletteId);
        for (final PaletteColorRecord paletteColor : paletteColors)
        {
            final PaletteColorRecord.Info info = paletteColor.getInfo();

            parametersBuilder.setBlushTextureType(BlushPayload.textureIdToType(paletteColor.getTextureId()))
                             .setBlushShimmerDensity(info.getShimmerDensity())
                             .setBlushGlowIntensity(info.getGlowIntensity())
                             .setBlushShimmerColor(info.getShimmerColor());
        }
    }

    /**
     * Returns the first sku-set entry after checking that it has metadata with at least one color
     * reference. getSkuSetColors relies on it too, and its messages carry the
     * fillHairDyeParameters tag whichever caller triggers them.
     */
    static SkuSetEntry getSkuSetForHairDye(final String skuSetId)
    {
        List<SkuSetEntry> supportedPatterns = FunStickerTemplateLoader.SkuSetQuery.getSkuSetEntries(skuSetId);

        if (MoreCollections.isEmpty(supportedPatterns))
        {
            throw new IllegalArgumentException("[fillHairDyeParameters] supportedPatterns is empty!");
        }

        SkuSetEntry skuSetEntry = supportedPatterns.get(0);
        SkuSetEntry.Metadata metadata = skuSetEntry.getMetadata();
        if (metadata == null)
        {
            throw new IllegalArgumentException("[fillHairDyeParameters] metadata is null!");
        }
        if (MoreCollections.isEmpty(metadata.colorReferences))
        {
            throw new IllegalArgumentException("[fillHairDyeParameters] colorReferences is empty!");
        }

        return skuSetEntry;
    }

    /**
     * Turns a sub-palette value into index text and looks up the matching pattern–palette record.
     * The "paletteId_" prefix is removed, "-1" means no indexes, and the remaining parts are
     * parsed and joined with ", ". For palette "P", "P_0_2" becomes "0, 2". A parse failure is
     * logged and null returned, which callers treat as no record.
     */
    private static PatternRecord getPatternPaletteInfo(SQLiteDatabase database, String patternId, String paletteId,
            String subItemId)
    {
        // String.replace removes every occurrence of the prefix, not only a leading one.
        final String colorIndicesString = subItemId.replace(paletteId + "_", "");

        String colorIndexText;
        try
        {
            colorIndexText = FluentIterable.from((!"-1".equals(colorIndicesString.trim()) ? colorIndicesString : "").split("_"))
                                           .filter(StringPredicates.notEmpty())
                                           .transform(Integer::parseInt)
                                           .join(Joiner.on(", "));
        }
        catch (Throwable e)
        {
            Log.e("ApplyEffectUtility", "[getPatternPaletteInfo] failed.", e);
            return null;
        }
        return PatternQuery.findPatternPaletteByColorIndexes(database, paletteId, patternId, colorIndexText);
    }

    /**
     * Removes the prefix as getPatternPaletteInfo does, but returns the parsed list and does not
     * filter out empty parts. "P_0_2" gives [0, 2], while "P_" leaves an empty part that fails
     * parsing and yields an empty list.
     */
    static List<Integer> extractPaletteColorIndexes(final String paletteId, final String subItemId)
    {
        final String colorIndicesString = subItemId.replace(paletteId + "_", "");
        try
        {
            return FluentIterable.from(colorIndicesString.split("_"))
                                 .transform(index -> Integer.parseInt(Objects.requireNonNull(index).trim()))
                                 .toList();
        }
        catch (Throwable e)
        {
            Log.e("ApplyEffectUtility", "[extractPaletteColorIndexes] failed", e);
            return Collections.emptyList();
        }
    }

    /**
     * Sets the highlight and contour payload settings. Intensities are applied by color index:
     * intensities[k] is written to colors[colorIndexList[k]], and out-of-range pairs are only
     * logged. When the stored pairing has no indexes, they are synthesized from the pattern
     * position: highlight and contour give [0, 1], and either one alone gives [0]. A pattern that
     * is neither throws IllegalArgumentException.
     */
    static void fillFaceContourParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder params, String skuSetGuid,
            final String skuGuid, final String patternGuid, final String paletteGuid, final String subItemGuid,
            final List<YMKPrimitiveData.MakeupColor> colors, final ItemSubType itemSubType,
            boolean isVideo, List<Integer> intensities, LiveSettingCtrl liveSettingCtrl)
    {
        Log.d("ApplyEffectUtility", "[fillFaceContourParameters]" + " skuGuid=" + skuGuid + " patternGuid=" + patternGuid +
                   " paletteGuid" + paletteGuid + " subPaletteGuid=" + subItemGuid + " itemSubType=" + itemSubType.getKey() +
                   " colorSize=" + colors.size());
        if (MoreCollections.isEmpty(colors))
        {
            throw new IllegalArgumentException("[fillFaceContourParameters] color is empty");
        }

        SQLiteDatabase database = YMKDatabase.getReadableDatabase();

        PatternInfo patternInfo = PatternDao.get(database, patternGuid);
        // The pattern row supplies the position that decides between highlight and contour, so it
        // is required.
        if (patternInfo == null)
        {
            throw new IllegalArgumentException("[fillFaceContourParameters] pattern is not in database, guid=" + patternGuid);
        }

        final PatternRecord patternPaletteInfo = getPatternPaletteInfo(database, patternGuid, paletteGuid, subItemGuid);

        List<Integer> colorIndexList = Collections.emptyList();

        if (patternPaletteInfo != null)
        {
            colorIndexList = patternPaletteInfo.getColorIndexes();
        }

        boolean isHighlight = TemplateConsts.PatternPosition.HIGHLIGHT.meet(patternInfo.getPosition());
        boolean isContour = TemplateConsts.PatternPosition.CONTOUR.meet(patternInfo.getPosition());

        //adapt old version sku set data missing colorIndex
        if (colorIndexList.isEmpty())
        {
            Log.d("ApplyEffectUtility", "[fillFaceContourParameters] colorIndexList is empty");
            colorIndexList = new LinkedList<>();
            if (isHighlight)
            {
                // Adding the list's current size numbers the synthesized indexes 0, then 1.
                colorIndexList.add(colorIndexList.size());
            }
            if (isContour)
            {
                colorIndexList.add(colorIndexList.size());
            }
        }

        Log.d("ApplyEffectUtility", "[fillFaceContourParameters] colors.size()=" + colors.size() +
                   ", intensities.size()=" + intensities.size() +
                   ", colorIndexList=" + colorIndexList);

        //set intensity
        for (int intensityIndex = 0; intensityIndex < colorIndexList.size(); intensityIndex++)
        {
            int colorIndex = colorIndexList.get(intensityIndex);
            if (colorIndex >= 0 && colorIndex < colors.size() && intensityIndex < intensities.size())
            {
                colors.get(colorIndex).setIntensity(intensities.get(intensityIndex));
            }
            else
            {
                Log.e("ApplyEffectUtility", "[fillFaceContourParameters] colorIndex=" + colorIndex +
                           ", colors.size()=" + colors.size() +
                           ", intensityIndex=" + intensityIndex +
                           ", intensities.size()=" + intensities.size());
            }
        }

        Log.d("ApplyEffectUtility", "[fillFaceContourParameters] pattern withHighlight=" + isHighlight + " withContour=" + isContour);

        // For photos with face contour enabled, the live settings are the starting point, so a
        // pattern with only one part keeps the other part's live setting. In video, or when face
        // contour is disabled, the other part is null.
        final boolean shouldBuildSetting = !isVideo && liveSettingCtrl.isEnabled(BeautyMode.FACE_CONTOUR);
        FaceContourPayload.Setting highlightSetting =
                shouldBuildSetting ? FaceContourSettingHelper.getHighlightSetting(liveSettingCtrl) : null;
        FaceContourPayload.Setting contourSetting =
                shouldBuildSetting ? FaceContourSettingHelper.getContourSetting(liveSettingCtrl) : null;

        // A two-part pattern needs at least two indexes; with only one, it is handled as a
        // highlight only.
        if (colorIndexList.size() >= 2 && isHighlight && isContour)
        {
            highlightSetting =
                    new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subItemGuid, colors, itemSubType,
                            0, colorIndexList.get(0));
            contourSetting =
                    new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subItemGuid, colors, itemSubType,
                            1, colorIndexList.get(1));
        }
        else if (isHighlight)
        {
            highlightSetting =
                    new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subItemGuid, colors, itemSubType,
                            0, colorIndexList.get(0));
        }
        else if (isContour)
        {
            contourSetting =
                    new FaceContourPayload.Setting(skuSetGuid, skuGuid, patternGuid, paletteGuid, subItemGuid, colors, itemSubType,
                            0, colorIndexList.get(0));
        }
        else
        {
            throw new IllegalArgumentException("[fillFaceContourParameters] itemSubType=" + itemSubType.getKey() + " is not supported");
        }

        params.setHighlightSetting(highlightSetting)
              .setContourSetting(contourSetting);
    }

    /**
     * Strips the "productId_" prefix and joins the remaining parts with ", ", so ("P", "P_0_2")
     * gives "0, 2". The split yields at least one part, so trimming the trailing two characters
     * stays within bounds.
     */
    private static String joinPatternNames(final String currentProductId, final String patternGuid)
    {
        final String[] names = patternGuid.replace(currentProductId + "_", "").split("_");
        final StringBuilder sb = new StringBuilder(names.length * 3);
        for (final String name : names)
        {
            sb.append(name).append(", ");
        }
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    /**
     * Reverses the join above: ("P", "0, 2") gives "P_0_2". Each part is trimmed and converted
     * with TemplateConsts.atoi.
     */
    static String buildEffectValue(final String paletteGuid, final String indicesValue)
    {
        final List<String> indices = Arrays.asList(indicesValue.split(","));
        final List<Integer> indexList = Lists.transform(indices,
                index -> TemplateConsts.atoi(Objects.requireNonNull(index).trim()));
        return buildIndexedValueList(paletteGuid, indexList);
    }

    /**
     * For example, ("P", 3) gives "P_3".
     */
    private static String buildIndexedValue(final String paletteGuid, final int index)
    {
        return buildIndexedValueList(paletteGuid, Collections.singletonList(index));
    }

    /**
     * Joins the indexes with "_" after the palette guid, so ("P", [0, 2]) gives "P_0_2". An empty
     * list gives "P_", since only a non-empty builder has a trailing separator to trim.
     */
    private static String buildIndexedValueList(final String paletteGuid, final List<Integer> indices)
    {
        final StringBuilder efValue = new StringBuilder(indices.size() << 1);
        for (final Integer idx : indices)
        {
            efValue.append(idx).append("_");
        }
        if (!indices.isEmpty())
        {
            efValue.setLength(efValue.length() - 1);
        }
        return paletteGuid + "_" + efValue;
    }

    /**
     * Join compatible effects into <effectId,effectValue> map.
     *
     * @param effectMap    the effect map
     * @param singleEfList the single effect list to build
     */
    public static void buildEffectMap(
            final Map<String, String> effectMap,
            final List<YMKPrimitiveData.Effect> singleEfList)
    {
        // A single effect maps to its own palette color index. Two or more are joined only when
        // they all share the first one's pattern and palette; they are then sorted by mask index,
        // and each gets a value listing their color indexes in that order. For example, mask
        // indexes 1 and 0 with color indexes 5 and 2 on palette "P" both map to "P_2_5". An empty
        // or incompatible list adds nothing.
        if (singleEfList.size() == 1)
        {
            final YMKPrimitiveData.Effect ef0 = singleEfList.get(0);
            effectMap.put(ef0.getEffectId(), buildIndexedValue(ef0.getPaletteGUID(), ef0.getPaletteColorIndex()));
            return;
        }
        if (singleEfList.size() < 2)
        {
            return;
        }

        final Iterator<YMKPrimitiveData.Effect> iter = singleEfList.iterator();
        final YMKPrimitiveData.Effect ef0 = iter.next();
        boolean compatible = true;
        while (iter.hasNext())
        {
            final YMKPrimitiveData.Effect efx = iter.next();
            if (!(ef0.getPatternGUID().equals(efx.getPatternGUID()) && ef0.getPaletteGUID().equals(efx.getPaletteGUID())))
            {
                compatible = false;
                break;
            }
        }

        if (compatible)
        {
            // Sorting reorders the caller's list in place.
            Collections.sort(singleEfList, (lhs, rhs) -> lhs.getPatternMaskIndex() - rhs.getPatternMaskIndex());

            final StringBuilder indexValueBuilder = new StringBuilder();
            for (final YMKPrimitiveData.Effect ef : singleEfList)
            {
                indexValueBuilder.append(ef.getPaletteColorIndex()).append(",");
            }
            indexValueBuilder.setLength(indexValueBuilder.length() - 1);

            final String indexValue = buildEffectValue(ef0.getPaletteGUID(), indexValueBuilder.toString());
            for (final YMKPrimitiveData.Effect ef : singleEfList)
            {
                effectMap.put(ef.getEffectId(), indexValue);
            }
        }
    }

    /**
     * Requires the pattern row and the stored pattern–palette record for the sub-palette, and
     * throws IllegalArgumentException otherwise. The single setting uses the first color index, or
     * 0 when the record lists none. Thickness and smoothness come from the pattern settings, and
     * the three enlarge values come from the pattern template, or 0 without one.
     */
    static void fillLipLinerParameters(ApplyEffectCtrl.PayloadCreatorParameters.Builder params, String patternGuid,
            String paletteGuid, String subItemGuid, List<YMKPrimitiveData.MakeupColor> colors)
    {
        final List<PaletteColorRecord> palettes =
                PaletteQuery.queryColors(YMKDatabase.getReadableDatabase(), paletteGuid);
        final PatternRecord.Settings patternSettings =
                MakeupTemplateParser.getPatternSettings(patternGuid, paletteGuid);
        final YMKPrimitiveData.Pattern xmlPattern = MakeupTemplateParser.getPattern(patternGuid);
        SQLiteDatabase database = YMKDatabase.getReadableDatabase();
        PatternInfo patternInfo = PatternDao.get(database, patternGuid);
        if (patternInfo == null)
        {
            throw new IllegalArgumentException("[fillLipLinerParameters] pattern is not in database, patternGuid=" +
                                               patternGuid);
        }
        final PatternRecord patternPaletteInfo = getPatternPaletteInfo(database, patternGuid, paletteGuid, subItemGuid);
        if (patternPaletteInfo == null)
        {
            throw new IllegalArgumentException("[fillLipLinerParameters] PatternPaletteInfo is not in database" +
                                               ", patternGuid=" + patternGuid +
                                               ", paletteGuid=" + paletteGuid +
                                               ", subPaletteGuid=" + subItemGuid);
        }
        List<Integer> colorIndexList = patternPaletteInfo.getColorIndexes();

        final LipLinerPayload.Setting lipLinerSetting = new LipLinerPayload.Setting(patternGuid, paletteGuid, subItemGuid,
                !colorIndexList.isEmpty() ? colorIndexList.get(0) : 0,
                patternInfo.getPosition(),
                colors);

        // The liner type is derived from the texture id of the first palette color record.
        params.setLipLinerType(LipLinerPayload.guidToType(palettes,
                      records -> ((PaletteColorRecord) records.get(0)).getTextureId()))
              .setLipLinerThickness(patternSettings.getLipLinerThickness())
              .setLipLinerSmoothness(patternSettings.getLipLinerSmoothness())
              .setLipLinerWidthEnlarge(xmlPattern != null ? xmlPattern.getWidthEnlarge() : 0)
              .setLipLinerUpperEnlarge(xmlPattern != null ? xmlPattern.getUpperEnlarge() : 0)
              .setLipLinerLowerEnlarge(xmlPattern != null ? xmlPattern.getLowerEnlarge() : 0)
              .setLipLinerSettings(Collections.singletonList(lipLinerSetting));
    }

    /**
     * Returns a set-level product id first, then one id per sku-set item carrying the item's
     * product and SKU guids. The set query runs synchronously, which is why a worker thread is
     * required.
     */
    static List<ProductId> getProductIds(final EffectId effectId)
    {
        Threads.assertWorkerThread();
        final ImmutableList.Builder<ProductId> productIds = ImmutableList.builder();

        final String skuSetGuid = effectId.skuSetGuid;

        {
            final ProductId productId =
                    new ProductId(EffectId.builder(effectId.type).setSkuSetGuid(skuSetGuid).build());
            productIds.add(productId);
        }

        for (Pair<SkuSetItemRecord, ?> skuPair :
                FunStickerTemplateLoader.SkuSetQuery.getSkuSetItems(skuSetGuid))
        {
            SkuSetItemRecord itemRecord = skuPair.first;
            final ProductId productId =
                    new ProductId(EffectId.builder(effectId.type).setProductGuid(
                            itemRecord.getSkuGuid()).setSkuGuid(itemRecord.getSkuItemGuid()).build());
            productIds.add(productId);
        }

        return productIds.build();
    }

    /**
     * Resolves the SKU guids a list of sku sets needs, then downloads each through
     * useSkuByCacheStrategy with the same strategy and no progress callback. CACHE_FIRST and
     * CACHE_FIRST_THEN_UPDATE read locally stored sets and query only the unknown ones from the
     * server; the latter also refreshes the stored sets in the background. UPDATE_FIRST queries
     * every set from the server.
     */
    static Single<List<ProductRecord>> downloadSkuSets(
            final List<String> skuSetGuids,
            final DownloadCacheStrategy cacheStrategy,
            final Configuration.ImageSource imageSource,
            final DownloadTaskCancelable cancelable,
            final NetworkTaskManager.TaskPriority taskPriority,
            final boolean validate)
    {
        Log.d("ApplyEffectUtility", "[downloadSkuSets] start");

        // Every strategy yields a stream of SKU guids. The per-SKU step below wraps
        // useSkuByCacheStrategy in Single.defer, so its worker-thread assertion and database read
        // run on a pool thread at subscription.
        final Observable<String> skuGuidObservable;
        switch (cacheStrategy)
        {
            case CACHE_FIRST:
                Log.d("ApplyEffectUtility", "[downloadSkuSets] CACHE_FIRST");
                skuGuidObservable = handleSkuSetCacheFirst(skuSetGuids, validate, false);
                break;
            case UPDATE_FIRST:
                Log.d("ApplyEffectUtility", "[downloadSkuSets] UPDATE_FIRST");
                skuGuidObservable = transformToRelatedSkuGuidObservable(SkuSetHelper.querySkuSets(skuSetGuids, validate));
                break;
            case CACHE_FIRST_THEN_UPDATE:
                Log.d("ApplyEffectUtility", "[downloadSkuSets] CACHE_FIRST_THEN_UPDATE");
                skuGuidObservable = handleSkuSetCacheFirst(skuSetGuids, validate, true);
                break;
            default:
                throw new IllegalArgumentException("[downloadSkuSets] Unsupported strategy=" + cacheStrategy);
        }

        // Each sku download is started on DOWNLOAD_SCHEDULER without blocking a pool thread. Any single
        // failure fails the whole list. Results arrive on the io scheduler, in completion order.
        return skuGuidObservable
                .flatMapSingle(skuId -> Single.defer(() -> useSkuByCacheStrategy(skuId, cacheStrategy, imageSource,
                                                                                 cancelable, taskPriority, null))
                                              .subscribeOn(DOWNLOAD_SCHEDULER))
                .doFinally(
                        () -> Log.d("ApplyEffectUtility", "[downloadSkuSets] end"))
                .observeOn(Schedulers.io())
                .toList();
    }

    /**
     * Splits the requested sets into stored and missing ones. Missing sets are queried from the
     * server, and stored sets' SKU guids are read from their item records. The two streams are
     * merged and deduplicated in first-arrival order: stored A, B and queried B, C give A, B, C
     * with B once. With update set, a tracked background refresh of the stored sets starts first.
     */
    private static Observable<String> handleSkuSetCacheFirst(final List<String> skuSetGuids,
            final boolean validate,
            final boolean update)
    {
        Log.d("ApplyEffectUtility", "[handleSkuSetCacheFirst] start, skuSetIds="
                + skuSetGuids
                + " thenUpdate=" + update
        );
        return queryRelatedSkuSets(skuSetGuids)
                .flatMapObservable(skuSetPair -> {
                    final List<String> uncachedSkuSetGuids = skuSetPair.second;
                    final Collection<SkuSetRecord> cachedSkuSets = skuSetPair.first;
                    final Single<List<SkuSetResponse.Result>> skuSetQuery =
                            SkuSetHelper.querySkuSets(uncachedSkuSetGuids, validate);
                    final Observable<String> cachedSkuGuids = Observable.fromIterable(cachedSkuSets)
                            .flatMap(skuSet -> Observable.fromIterable(
                                    FunStickerTemplateLoader.SkuSetQuery.getSkuSetItemRecords(skuSet.getGuid())))
                            .map(SkuSetItemRecord::getSkuGuid);
                    if (update)
                    {
                        // Runs when the outer Single emits. If SkuHandler is gone, trackSkuTask
                        // throws and the whole stream errors.
                        trackSkuTask(() -> SkuCacheUpdater.queryForCacheFirstThenUpdate(new ArrayList<>(cachedSkuSets))
                                .subscribeOn(Schedulers.io())
                                .doOnDispose(() -> Log.d("ApplyEffectUtility",
                                        "[downloadSkuSets] queryForCacheFirstThenUpdate disposed"))
                                .subscribe(() -> Log.d("ApplyEffectUtility",
                                                "[downloadSkuSets] queryForCacheFirstThenUpdate done"),
                                        throwable -> Log.e("ApplyEffectUtility",
                                                "[downloadSkuSets] queryForCacheFirstThenUpdate failed", throwable)));
                    }
                    return transformToRelatedSkuGuidObservable(skuSetQuery)
                            .mergeWith(cachedSkuGuids)
                            .toList(() -> new LinkedHashSet<String>())
                            .flattenAsObservable(Functions.identity())
                            .doFinally(() -> Log.d("ApplyEffectUtility", "[handleSkuSetCacheFirst] end"));
                });
    }

    /**
     * Flattens each query result into the guids of its related SKUs, keeping result order.
     */
    private static Observable<String> transformToRelatedSkuGuidObservable(Single<List<SkuSetResponse.Result>> rootObs)
    {
        Log.d("ApplyEffectUtility", "[transformToRelatedSkuGuidObservable] start");
        return rootObs.flattenAsObservable(Functions.identity())
                      .flatMap(result -> Observable.fromIterable(result.getRelatedSkus()))
                      .map(relatedSku -> relatedSku.skuGuid)
                      .doFinally(() -> Log.d("ApplyEffectUtility", "[transformToRelatedSkuGuidObservable] end"));
    }

    /**
     * Looks up the stored sku-set records and pairs them with the requested guids that have no
     * record, in request order. A guid requested twice and missing appears twice in that list.
     */
    private static Single<Pair<Collection<SkuSetRecord>, List<String>>> queryRelatedSkuSets(
            final List<String> requestSkuSetGuids)
    {
        return Single.defer(() -> FunStickerTemplateLoader.SkuSetQuery.querySkuSetRecords(requestSkuSetGuids))
                     .flattenAsObservable(Functions.identity())
                     .collectInto(new ConcurrentHashMap<String, SkuSetRecord>(),
                                  (concurrentMap, skuSetRecord) -> concurrentMap.put(skuSetRecord.getGuid(), skuSetRecord))
                     .map(concurrentMap -> {
                         final List<String> missingSkuSetGuids = FluentIterable.from(requestSkuSetGuids)
                                 .filter(guid -> !concurrentMap.containsKey(Objects.requireNonNull(guid)))
                                 .toList();
                         return new Pair<>(concurrentMap.values(), missingSkuSetGuids);
                     });
    }

    /**
     * A sku set returns the set's product. Otherwise productGuid must be non-empty, not "N/A" in
     * any letter case, and present in the database, or SkuNotFoundException is thrown. The
     * database reads run synchronously, which is why a worker thread is required.
     */
    static ProductRecord getSkuForSetting(final VtoSetting setting)
    {
        PerfectLib.assertWorkerThread();
        final String skuSetGuid = setting.skuSetGuid;

        if (SkuSetHelper.isSkuSet(skuSetGuid))
        {
            return SkuSetHelper.getSkuSetProduct(skuSetGuid);
        }
        else
        {
            final String skuGuid = setting.productGuid;
            final boolean validSkuGuid = !TextUtils.isEmpty(skuGuid) &&
                                         !"N/A".equalsIgnoreCase(skuGuid);
            if (validSkuGuid)
            {
                final Optional<ProductRecord> productOptional =
                        SkuQuery.findProduct(YMKDatabase.getReadableDatabase(), skuGuid);
                if (productOptional.isPresent())
                {
                    return productOptional.get();
                }
                else
                {
                    throw new SkuNotFoundException("Can't find sku=" + skuGuid);
                }
            }
            else
            {
                throw new SkuNotFoundException("Can't find sku=" + skuGuid);
            }
        }
    }

    /**
     * Fills in the product GUID of settings which have neither a sku set GUID nor a product GUID, using the
     * sku GUID. Unknown sku GUIDs are looked up on the server if iterNetworkQuery is set.
     *
     * @param vtoSkuSettings   the vto sku settings to be checked
     * @param iterNetworkQuery whether to query the server for sku GUIDs that are not in the database
     * @return Single with the mapped settings.
     */
    static Single<List<VtoSetting>>
    handleNoSkuGuidSettings(final List<VtoSetting> vtoSkuSettings, final boolean iterNetworkQuery)
    {
        // Delegates with the io scheduler for subscription.
        return handleNoSkuGuidSettingsOn(vtoSkuSettings, iterNetworkQuery, Schedulers.io());
    }

    /**
     * Fills in the product GUID of settings which have neither a sku set GUID nor a product GUID, using the
     * sku GUID. Unknown sku GUIDs are looked up on the server if iterNetworkQuery is set.
     *
     * @param vtoSkuSettings   the vto sku settings to be checked
     * @param iterNetworkQuery whether to query the server for sku GUIDs that are not in the database
     * @param scheduler        the scheduler to subscribe on, or null to subscribe on the calling thread
     * @return Single with the mapped settings.
     */
    static Single<List<VtoSetting>> handleNoSkuGuidSettingsOn(final List<VtoSetting> vtoSkuSettings,
            final boolean iterNetworkQuery, final Scheduler scheduler)
    {
        Log.d("ApplyEffectUtility", "[handleNoSkuGuidSettings] withNetworkQuery=" + iterNetworkQuery);

        // Deferred so the database lookups run on the chosen scheduler at subscription time.
        final Single<List<VtoSetting>> skuSettingsSingle = Single.defer(() -> {
            Log.d("ApplyEffectUtility", "[handleNoProductIdSettings] start");
            final Map<String, String> productGuidMap = new ConcurrentHashMap<>();
            final List<String> skuGuidsToQuery = new ArrayList<>();
            // In the first pass, settings with a sku-set or product guid need nothing. Others
            // resolve their product guid from a stored SKU item, and only unresolved SKU guids are
            // left for the server.
            for (VtoSetting setting : vtoSkuSettings)
            {
                if (!TextUtils.isEmpty(setting.skuSetGuid) || !TextUtils.isEmpty(setting.productGuid))
                {
                    continue;
                }
                if (TextUtils.isEmpty(setting.skuGuid))
                {
                    throw new AssertionError("Setting already validate in VtoSetting#Builder. vtoSetting=" + setting);
                }
                final Optional<SkuItemRecord> skuItemOpt = SkuItemQuery.findSkuItem(YMKDatabase.getReadableDatabase(), setting.skuGuid);
                if (skuItemOpt.isPresent())
                {
                    productGuidMap.put(setting.skuGuid, skuItemOpt.get().getProductGuid());
                    continue;
                }
                skuGuidsToQuery.add(setting.skuGuid);
            }
            Log.d("ApplyEffectUtility",
                  "[handleNoProductIdSettings] skuItemGuidsNeedQueryServer=" + Iterables.toString(skuGuidsToQuery));
            // Server lookups go out in chunks of 30 guids, so 65 guids become concurrent requests
            // of 30, 30 and 5. A returned item without a product guid fails the whole Single.
            // Results go into the same map as the local hits.
            return (iterNetworkQuery
                    ? Observable.fromIterable(Lists.partition(skuGuidsToQuery, 30))
                                .flatMap(skuGuids -> new SkuMetadataRequestBuilder(skuGuids).build()
                                        .map(response -> {
                                            final List<SkuItemProductResponse.Item> items = response.getItems();
                                            for (SkuItemProductResponse.Item item : items)
                                            {
                                                if (TextUtils.isEmpty(item.getProductGuid()))
                                                {
                                                    throw new IllegalArgumentException(
                                                            "Can't find product GUID for SKU GUID=" + item.getSkuGuid());
                                                }
                                            }
                                            Log.d("ApplyEffectUtility",
                                                  "[handleNoProductIdSettings] products=" + Iterables.toString(items));
                                            return items;
                                        })
                                        .flattenAsObservable(Functions.identity()))
                                .collectInto(productGuidMap,
                                             (map, item) -> map.put(item.getSkuGuid(), Objects.requireNonNull(item.getProductGuid())))
                    : Single.just(productGuidMap))
                    .map(resultMap -> {
                        // In the second pass, in input order, settings that needed nothing are
                        // kept as they are and the others get a copy with the resolved product
                        // guid. A guid still unresolved, for example because iterNetworkQuery was
                        // false, throws IllegalArgumentException.
                        final ImmutableList.Builder<VtoSetting> builder = ImmutableList.builder();
                        for (VtoSetting setting : vtoSkuSettings)
                        {
                            if (!TextUtils.isEmpty(setting.skuSetGuid))
                            {
                                builder.add(setting);
                                continue;
                            }
                            if (!TextUtils.isEmpty(setting.productGuid))
                            {
                                builder.add(setting);
                                continue;
                            }
                            if (TextUtils.isEmpty(setting.skuGuid))
                            {
                                throw new AssertionError("Setting already validate in VtoSetting#Builder.");
                            }
                            final String productGuid = resultMap.get(setting.skuGuid);
                            if (TextUtils.isEmpty(productGuid))
                            {
                                throw new IllegalArgumentException("Can't find product GUID for SKU GUID=" + setting.skuGuid);
                            }
                            builder.add(VtoSetting.builder(setting).setProductGuid(productGuid).build());
                        }
                        final List<VtoSetting> mappedSettings = builder.build();
                        Log.d("ApplyEffectUtility",
                              "[handleNoProductIdSettings] mappedResult=" + Iterables.toString(mappedSettings));
                        return mappedSettings;
                    });
        });

        // A null scheduler leaves the subscription on the calling thread.
        return scheduler != null ? skuSettingsSingle.subscribeOn(scheduler) : skuSettingsSingle;
    }

    /**
     * Holds the resolved parameters for applying one product. Every field is final and set once in
     * the constructor, and pendingUpdates is a synchronized list of edit records. The colors list
     * is stored as given, so changes to its color objects show through getColors.
     */
    public static class ApplySkuInfo
    {
        private final List<EditRecord> pendingUpdates = Collections.synchronizedList(new ArrayList<>());
        private final ProductRecord sku;
        private final BeautyMode beautyMode;
        private final String skuSetGuid;
        private final String skuGuid;
        private final String paletteGuid;
        private final String patternGuid;
        private final String skuItemGuid;
        private final String subItemGuid;
        private final String subSubItemGuid;
        private final List<YMKPrimitiveData.MakeupColor> colors;
        private final int radiusIntensity;

        ApplySkuInfo(ProductRecord sku, BeautyMode beautyMode, String skuSetGuid, String skuGuid, String paletteGuid,
                String patternGuid, String skuItemGuid, String subItemGuid, String subSubItemGuid,
                List<YMKPrimitiveData.MakeupColor> colors, int radiusIntensity)
        {
            this.sku = sku;
            this.beautyMode = beautyMode;
            this.skuSetGuid = skuSetGuid;
            this.skuGuid = skuGuid;
            this.paletteGuid = paletteGuid;
            this.patternGuid = patternGuid;
            this.skuItemGuid = skuItemGuid;
            this.subItemGuid = subItemGuid;
            this.subSubItemGuid = subSubItemGuid;
            this.colors = colors;
            this.radiusIntensity = radiusIntensity;
        }

        /**
         * Sku-set form: every item guid is "" and the radius intensity is 0.
         */
        ApplySkuInfo(ProductRecord sku, BeautyMode beautyMode, String skuSetGuid, List<YMKPrimitiveData.MakeupColor> colors)
        {
            this(sku, beautyMode, skuSetGuid, "", "", "", "", "", "", colors, 0);
        }

        /**
         * Single-product form: skuSetGuid is "".
         */
        ApplySkuInfo(ProductRecord sku, BeautyMode beautyMode, String skuGuid, String paletteGuid, String patternGuid,
                String skuItemGuid, String subItemGuid, String subSubItemGuid, List<YMKPrimitiveData.MakeupColor> colors,
                int radiusIntensity)
        {
            this(sku, beautyMode, "", skuGuid, paletteGuid, patternGuid, skuItemGuid, subItemGuid, subSubItemGuid, colors,
                 radiusIntensity);
        }

        public BeautyMode getBeautyMode()
        {
            return beautyMode;
        }

        public String getSkuSetGuid()
        {
            return skuSetGuid;
        }

        public String getPaletteGuid()
        {
            return paletteGuid;
        }

        public String getPatternGuid()
        {
            return patternGuid;
        }

        public String getSkuItemGuid()
        {
            return skuItemGuid;
        }

        public String getSubItemGuid()
        {
            return subItemGuid;
        }

        public List<YMKPrimitiveData.MakeupColor> getColors()
        {
            return colors;
        }

        /**
         * Holds the product id in the single-product paths and "" for sku sets.
         */
        public String getSkuGuid()
        {
            return skuGuid;
        }

        /**
         * Set from the template radius on the generic path, and 0 for sku sets and sub-palette
         * modes.
         */
        public int getRadiusIntensity()
        {
            return radiusIntensity;
        }
    }

    /**
     * Forwards each progress value to the wrapped callback through PfCommons.post, so the callback
     * runs on the main thread. toMainThreadCallback avoids wrapping it twice.
     */
    static final class ProgressCallbackMainThreadWrapper
            implements ProgressCallback
    {
        /**
         * A shared instance that toMainThreadCallback recognizes by identity and returns
         * unwrapped.
         */
        static final ProgressCallback NO_OP_CALLBACK = progress -> {};

        final ProgressCallback callback;

        ProgressCallbackMainThreadWrapper(final ProgressCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onProgressChange(
                final double progress)
        {
            PfCommons.post(() -> callback.onProgressChange(progress));
        }
    }

    /**
     * Runs the cache-first-then-update policy for looks. A cached look is returned at once while a
     * record in the cache-strategy table marks an update as in progress. startLookUpdateTask
     * checks the server and stores the newer metadata; updateDownloadedLook later replaces the
     * look from that record and deletes it.
     */
    static final class LookCacheFirstThenUpdateStrategy
    {
        /**
         * At subscription, a cached look is emitted immediately, and the update task starts only
         * when isLookUpdating finds no existing record. Without a cached look, the full download
         * runs with this strategy.
         */
        static Single<YMKPrimitiveData.Look> newLookSingle(
                final String lookId,
                final Configuration.ImageSource imageSource,
                final ProgressCallback callback,
                final DownloadTaskCancelable cancelable
        )
        {
            return Single.defer(() -> {
                final Optional<YMKPrimitiveData.Look> lookOpt = getLookIfDownloaded(lookId);
                if (lookOpt.isPresent())
                {
                    Log.d("LookCacheFirstThenUpdateStrategy", "[newSingle] Look status checking. lookGuid=" + lookId);
                    if (isLookUpdating(lookId))
                    {
                        return Single.just(lookOpt.get());
                    }
                    trackLookTask(() -> startLookUpdateTask(lookId, imageSource, cancelable));
                    return Single.just(lookOpt.get());
                }
                Log.d("LookCacheFirstThenUpdateStrategy", "[newSingle] Start downloading. lookGuid=" + lookId);
                return downloadLookByStrategy(lookId, callback, DownloadCacheStrategy.CACHE_FIRST_THEN_UPDATE, imageSource,
                                              cancelable);
            });
        }

        /**
         * Checks and marks in one transaction. An existing record returns true; otherwise a
         * DOWNLOADING record with empty JSON is inserted and false is returned. A later call for
         * the same guid then sees the record and does not start a second update.
         */
        static boolean isLookUpdating(final String guid)
        {
            return (Boolean) DatabaseTransactions.callInTransaction(CacheStrategyDao.getDatabase(), () -> {
                final Optional<CacheStrategyDao.CacheStrategyRecord> recordOpt = CacheStrategyDao.find(guid);
                if (recordOpt.isPresent())
                {
                    Log.d("LookCacheFirstThenUpdateStrategy",
                          "Look is updating or updated. lookGuid=" + guid + ", state=" + recordOpt.get().state);
                    return Boolean.TRUE;
                }
                markLookDownloading(guid, null);
                return Boolean.FALSE;
            });
        }

        /**
         * Queries the look's metadata and compares lastModified with the saved date. A newer look
         * is recorded with its metadata JSON and downloaded quietly at LOW priority, without
         * progress, image prefetch or tracking, and on success the record is set to DOWNLOADED. An
         * up-to-date look has its record deleted, as does any failure, so a later call can check
         * again.
         */
        static Disposable startLookUpdateTask(
                final String lookId,
                final Configuration.ImageSource imageSource,
                final DownloadTaskCancelable cancelable)
        {
            return new LookMetadataRequestBuilder(Collections.singletonList(lookId), true).build()
                    .map(metadataList -> metadataList.get(0))
                    .<Object>flatMap(metadata -> {
                        if (metadata.getLastModified() > LookHandler.getModifiedDate(metadata))
                        {
                            markLookDownloading(lookId, metadata);
                            Log.d("LookCacheFirstThenUpdateStrategy",
                                  "[startLookUpdateTask] Updating outdated look. lookGuid=" + lookId);
                            return LookDownloadRequestFactory.newRequest(metadata)
                                                             .setShowProgress(false)
                                                             .setPrefetchImages(false)
                                                             .setTrackDownload(false)
                                                             .setCacheStrategy(DownloadCacheStrategy.CACHE_FIRST_THEN_UPDATE)
                                                             .setImageSource(imageSource)
                                                             .setCancelable(cancelable)
                                                             .setPriority(NetworkTaskManager.TaskPriority.LOW)
                                                             .build()
                                                             .toSingle()
                                                             .onErrorResumeNext(throwable -> Single.error(throwable));
                        }
                        Log.d("LookCacheFirstThenUpdateStrategy", "Look is up-to-date. lookGuid=" + lookId);
                        CacheStrategyDao.delete(lookId);
                        return Single.just(metadata);
                    })
                    .subscribe(result -> {
                                   Log.d("LookCacheFirstThenUpdateStrategy",
                                         "[startLookUpdateTask] Look updated. lookGuid=" + lookId);
                                   CacheStrategyDao.updateStatus(lookId, CacheStrategyDao.CacheStatus.DOWNLOADED);
                               },
                               throwable -> {
                                   Log.e("LookCacheFirstThenUpdateStrategy",
                                         "[startLookUpdateTask] Update look failed. lookGuid=" + lookId, throwable);
                                   CacheStrategyDao.delete(lookId);
                               });
        }

        /**
         * Inserts a DOWNLOADING look record; without metadata, the stored JSON is "".
         */
        private static void markLookDownloading(
                final String lookId,
                final MakeupMetadata metadata)
        {
            CacheStrategyDao.insert(new CacheStrategyDao.CacheStrategyRecord(
                    lookId,
                    CacheStrategyDao.CacheType.LOOK,
                    metadata != null ? metadata.getJson().toString() : "",
                    CacheStrategyDao.CacheStatus.DOWNLOADING
            ));
        }

        /**
         * Finishes a recorded look update. The stored JSON is parsed into metadata, and an
         * unparsable row, such as the empty JSON written by isLookUpdating, is deleted. Otherwise
         * the old look files are removed, the look is downloaded with replaceExisting and waited
         * for, and the modified date and metadata are saved. Failures are logged, and the record
         * is deleted in every case.
         */
        static void updateDownloadedLook(
                final CacheStrategyDao.CacheStrategyRecord row,
                final Configuration.ImageSource imageSource)
        {
            final MakeupMetadata metadata;
            try
            {
                metadata = new MakeupMetadata(new JSONObject(row.json));
            }
            catch (final JSONException | ParseException e)
            {
                Log.e("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Parse JSON failed. row=" + row, e);
                CacheStrategyDao.delete(row.id);
                return;
            }

            Log.d("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] MakeupItemMetadata parsed.");

            try
            {
                CacheCleaner.deleteById(row.id, true);
                Log.d("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Old look deleted.");
                // Blocks the calling thread until the download ends, ignoring interrupts, so this
                // method must not run on the main thread.
                Uninterruptibles.getUninterruptibly(
                        LookDownloadRequestFactory.newRequest(metadata).setReplaceExisting(true).setImageSource(imageSource)
                                                  .build().toFuture(null));

                Log.d("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Look updated.");

                LookHandler.saveModifiedDate(metadata);

                Log.d("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Modified date updated.");

                // Stores the parsed metadata under its id after the files are replaced, so the
                // stored metadata describes the new download.
                MakeupDao.insert(YMKDatabase.getWritableDatabase(), metadata.getId(), metadata);

                Log.d("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] MakeupItemMetadata updated.");
            }
            catch (Throwable err)
            {
                Log.e("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] updateDownloadedLook failed.", err);
            }
            finally
            {
                // Because deletion happens in finally, a failed update is not retried from this
                // record.
                CacheStrategyDao.delete(row.id);
                Log.d("LookCacheFirstThenUpdateStrategy", "[updateDownloadedLook] Record deleted.");
            }
        }
    }
}
