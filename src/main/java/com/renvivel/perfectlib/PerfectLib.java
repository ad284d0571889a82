package com.renvivel.perfectlib;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.concurrent.Threads;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.cachestrategy.CacheStrategyDao;
import com.renvivel.perfectlib.ymk.SdkConfig;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.NetworkTaskManagerHolder;
import com.renvivel.perfectlib.ymk.utility.SettingHelper;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * The SDK's front door. {@link #init} must succeed before any camera, photo or content call:
 * it sends the API key to the server, whose answer names the licensed functionalities.
 */
@Keep
@KeepPublicClassMembers
public final class PerfectLib {

    private static final String TAG = "PerfectLib";

    /**
     * Set only once the server has licensed the API key; until then every entry point refuses.
     */
    static volatile boolean sdkInitialized;

    /**
     * The functionalities the server licensed; empty until a licence is granted.
     */
    static volatile Set<Functionality> enabledFunctionalities = Collections.emptySet();

    /**
     * Set by init before the licence check. ShadeFinderData reads its model path once
     * sdkInitialized is true.
     */
    static volatile Configuration configuration;

    /**
     * CACHE_FIRST until init replaces it with the configuration's strategy.
     */
    static volatile DownloadCacheStrategy downloadCacheStrategy = DownloadCacheStrategy.CACHE_FIRST;

    /**
     * What a camera instance may load, from the licensed functionalities.
     */
    static final ApplyEffectCtrl.Params effectParams = new ApplyEffectCtrl.Params();

    /**
     * What a photo instance may load, from the licensed functionalities.
     */
    static final ApplyEffectCtrl.Params photoMakeupParams = new ApplyEffectCtrl.Params();

    /**
     * The folder MakeupCam's video recorder writes into.
     */
    static volatile File watermarkOnPreviewOnlyImagePath;

    /**
     * Work started by SDK calls that outlives the caller; cleared on release.
     */
    static final CompositeDisposable taskDisposables = new CompositeDisposable();

    /**
     * The assets folder of the content init installs (ContentPreloader's layout).
     */
    static final Path PRELOAD_PATH = new Path(true, "preload");

    /**
     * No instances; all state is static.
     */
    private PerfectLib() {
    }

    /**
     * Initialises the SDK on the main thread. The callback hears on the main thread whether the
     * server licensed the configuration's API key; without a licence init ends there.
     */
    public static void init(@NonNull final Context context, @NonNull final Configuration configuration, @NonNull final InitialCallback callback) {
        // The caller must be on the main thread, and the callback also comes back on it.
        assertMainThread();
        Objects.requireNonNull(context, "context can't be null");
        Objects.requireNonNull(configuration, "configuration can't be null");
        Objects.requireNonNull(callback, "callback can't be null");
        Log.d(TAG, "[init] start, configuration=" + configuration);

        // PfCommons comes first because later steps read the application context from it, e.g.
        // ShadeFinderData's asset lookup.
        PfCommons.init(context, null);
        // Stored before the licence answers. A failed init leaves the configuration set while
        // sdkInitialized stays false.
        PerfectLib.configuration = configuration;
        // checkLicence sends the API key, so it is set before that request.
        SdkConfig.current = new SdkConfig(configuration.apiKey);
        downloadCacheStrategy = configuration.downloadCacheStrategy;
        // This only names the folder; nothing here creates it.
        watermarkOnPreviewOnlyImagePath = new File(context.getCacheDir(), "mcsdk/video");

        // One wrapper per init collects the preload issues; success and failure both hand over
        // what it gathered.
        final InitialCallbackWrapper wrapper = new InitialCallbackWrapper(callback);
        // The licence comes first; its failure ends init before the local store is opened.
        taskDisposables.add(checkLicence()
                .doOnSuccess(PerfectLib::keepLicence)
                .doOnSuccess(functionalities -> YMKDatabase.getWritableDatabase())
                .flatMap(functionalities -> prepareContent(configuration, wrapper).toSingleDefault(functionalities))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(functionalities -> {
                    // Set only after every step has succeeded, just before the callback hears of
                    // it.
                    sdkInitialized = true;
                    Log.d(TAG, "[init] done, functionalities=" + functionalities);
                    wrapper.onInitialized(functionalities);
                }, error -> {
                    Log.e(TAG, "[init] failed", error);
                    // Any step's error ends here. Functionalities kept by keepLicence stay set
                    // even though sdkInitialized is false.
                    wrapper.onFailure(error);
                }));
    }

    /**
     * The steps after the licence: the look and SKU handlers, the content bundled in the assets
     * folder {@link #PRELOAD_PATH} (its issues go to the init callback), then the looks a
     * cache-first-then-update download left for this start.
     */
    static Completable prepareContent(final Configuration configuration, final InitialCallbackWrapper wrapper) {
        // The handlers are set up first. defer builds the ContentPreloader only once this step is
        // reached, after they exist.
        return Completable.fromRunnable(() -> {
            LookHandler.init(configuration.imageSource);
            SkuHandler.init(configuration.imageSource);
        }).andThen(Completable.defer(() -> new ContentPreloader(PRELOAD_PATH, wrapper, configuration.imageSource,
                configuration.funStickerQuality).preload()))
                .andThen(Completable.fromRunnable(() -> {
                    // Each record is a look that a CACHE_FIRST_THEN_UPDATE apply left for this
                    // start; an exception from any record fails init.
                    for (CacheStrategyDao.CacheStrategyRecord row : CacheStrategyDao.getAll()) {
                        ApplyEffectUtility.LookCacheFirstThenUpdateStrategy.updateDownloadedLook(row, configuration.imageSource);
                    }
                }));
    }

    /**
     * Stops the SDK's work: the look and SKU handlers with their tasks and the tasks started for
     * callers. Content calls refuse until the next init.
     */
    public static void release() {
        Log.d(TAG, "[release]");
        // Cleared first, so entry points refuse while the rest shuts down.
        sdkInitialized = false;
        ApplyEffectUtility.release();
        // clear rather than dispose, so the composite still accepts tasks after the next init.
        taskDisposables.clear();
    }

    /**
     * Sends the API key to /service/sdk/v2/init (through the network manager's init step) and
     * gives the functionalities the answer licenses. Fails when the server refuses the key or
     * licenses nothing.
     */
    static Single<Set<Functionality>> checkLicence() {
        // fromFuture blocks its subscribing thread, io here, until the server answers.
        return Single.fromFuture(NetworkTaskManagerHolder.get().init())
                .onErrorResumeNext(error -> Single.error(error instanceof ExecutionException && error.getCause() != null ? error.getCause() : error))
                .map(PerfectLib::toFunctionalities);
    }

    private static Set<Functionality> toFunctionalities(final InitResponse response) {
        final Set<Functionality> functionalities = EnumSet.noneOf(Functionality.class);
        // Names are matched exactly; a name with no enum constant is logged and skipped.
        for (String name : response.getFunctionalities()) {
            try {
                functionalities.add(Functionality.valueOf(name));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "[toFunctionalities] unknown functionality " + name);
            }
        }
        // An empty list, or one with only unknown names, counts as no licence and fails init.
        if (functionalities.isEmpty()) {
            throw new UnsupportedOperationException("Doesn't have a valid license.");
        }
        // Unmodifiable because it is published through enabledFunctionalities and the callback.
        return Collections.unmodifiableSet(functionalities);
    }

    private static void keepLicence(final Set<Functionality> functionalities) {
        enabledFunctionalities = functionalities;
        // Every flag is reassigned, so a later init with fewer functionalities turns the dropped
        // ones off.
        effectParams.enableMakeup = functionalities.contains(Functionality.MAKEUP);
        effectParams.enableHairDye = functionalities.contains(Functionality.HAIR_COLOR);
        effectParams.enableFunSticker = functionalities.contains(Functionality.FUN_STICKER);
        effectParams.enableDetailedReshape = functionalities.contains(Functionality.RESHAPE);
        effectParams.enableCubeEyewear = functionalities.contains(Functionality.EYEWEAR);
        effectParams.enableReal3DEyewear = functionalities.contains(Functionality.EYEWEAR_3D);
        effectParams.enableEarrings = functionalities.contains(Functionality.EARRINGS);
        // A photo is made up and reshaped, its hair dyed; stickers and wearables are live only.
        photoMakeupParams.enableMakeup = effectParams.enableMakeup;
        photoMakeupParams.enableHairDye = effectParams.enableHairDye;
        // The photo params leave the sticker, eyewear and earring flags at their defaults.
        photoMakeupParams.enableDetailedReshape = effectParams.enableDetailedReshape;
    }

    /**
     * The language of the content the server sends, e.g. "en_US"; content requests fail while it
     * is unset.
     */
    public static void setLocaleCode(@NonNull final String localeCode) {
        // A null fails here rather than at request time.
        SettingHelper.setLanguageLocaleCode(Objects.requireNonNull(localeCode, "localeCode can't be null"));
    }

    /**
     * The country of the content the server sends, e.g. "US".
     */
    public static void setCountryCode(@NonNull final String countryCode) {
        SettingHelper.setCountryCode(Objects.requireNonNull(countryCode, "countryCode can't be null"));
    }

    /**
     * Whether init has succeeded, which needs a licence the server granted.
     */
    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    static void assertMainThread() {
        if (!Threads.isMainThread()) {
            throw new IllegalStateException("Must be called on the main thread.");
        }
    }

    static void assertWorkerThread() {
        Threads.assertWorkerThread();
    }

    /**
     * Hears how init ended, on the main thread. preloadErrors names, per content id, what the
     * preloaded content could not install.
     */
    @Keep
    @KeepPublicClassMembers
    public interface InitialCallback {
        void onInitialized(Set<Functionality> functionalities, Map<String, Throwable> preloadErrors);

        void onFailure(Throwable throwable, Map<String, Throwable> preloadErrors);
    }

    /**
     * Collects the content issues found during init and hands them to the caller's callback
     * with the result.
     */
    static final class InitialCallbackWrapper {
        private final InitialCallback callback;
        /**
         * Synchronized because preload reports from worker threads. Insertion order gives the
         * issues back in the order they were found.
         */
        private final Map<String, Throwable> issues = Collections.synchronizedMap(new LinkedHashMap<>());

        InitialCallbackWrapper(final InitialCallback callback) {
            this.callback = callback;
        }

        void put(final String id, final Throwable issue) {
            // A second issue for the same id replaces the first and keeps its position.
            issues.put(id, issue);
        }

        void onInitialized(final Set<Functionality> functionalities) {
            callback.onInitialized(functionalities, snapshot());
        }

        void onFailure(final Throwable throwable) {
            callback.onFailure(throwable, snapshot());
        }

        private Map<String, Throwable> snapshot() {
            // Iterating a synchronizedMap needs its lock held, and copying iterates.
            synchronized (issues) {
                // A frozen copy; issues added later don't show in it.
                return Collections.unmodifiableMap(new LinkedHashMap<>(issues));
            }
        }
    }

    /**
     * Where the face models are: an asset folder or a folder on the file system.
     */
    @Keep
    @KeepPublicClassMembers
    public static final class ModelPath {
        final boolean isAssets;
        final String path;

        /**
         * Private, so only assets() and file() create one and isAssets always matches how the path
         * is read.
         */
        private ModelPath(final boolean isAssets, final String path) {
            this.isAssets = isAssets;
            this.path = Objects.requireNonNull(path, "path can't be null");
        }

        public static ModelPath assets(final String folder) {
            return new ModelPath(true, folder);
        }

        public static ModelPath file(final String folder) {
            return new ModelPath(false, folder);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper("ModelPath").add("isAssets", isAssets).add("path", path).toString();
        }
    }
}
