/*
 * Turns each apply, clear or intensity request into a Change, a small record of what to clear and
 * what to set, and sends it through commit. commit writes the Change into a new configuration from
 * the subclass and renders it; only when rendering succeeds does it merge the Change into the two
 * guarded maps that the getters read. Every request runs through query: the work is done on an io
 * thread, its result or error is handed to the main thread, and the task's disposable is
 * registered with the shared container. The download variants block on their downloads inside that
 * same io job before committing. Subclasses supply the target-specific steps: the state check, new
 * configurations, rendering and the live settings.
 */
package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.network.ProgressCallback;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.common.utility.ValueChecker;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.exceptions.LookNotFoundException;
import com.renvivel.perfectlib.makeupcam.camera.ApplyEffectCtrl;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ph.template.PatternInfo;
import com.renvivel.perfectlib.ph.unit.sku.SkuSetHelper;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.template.TemplateConsts;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.CompositeDisposable;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The apply back end of a VtoApplier (MakeupCamInternal, PhotoMakeupInternal; VtoApplier calls
 * their short names a/b): looks, SKUs and effect ids are resolved through ApplyEffectUtility into
 * effects, written into one ApplyEffectCtrl configuration and rendered by the target. Work runs on
 * io threads, callbacks come on the main thread; a cancelled task (SkipCallbackException) calls
 * nothing back. The applied effects are kept for the getters only after they rendered.
 */
abstract class ApplierInternal {
    /**
     * Used as the log tag and as the prefix of the names given to download cancelables.
     */
    final String tag;
    /**
     * Shared with the target: query adds every task's disposable here while the container is still
     * live.
     */
    private final CompositeDisposable taskDisposables;
    /** Guarded by this; in apply order. */
    private final Map<BeautyMode, Applied> appliedEffects = new LinkedHashMap<>();
    /** Guarded by this. */
    private final Map<ReshapeEffect, Integer> reshapeIntensities = new EnumMap<>(ReshapeEffect.class);

    ApplierInternal(final String tag, final CompositeDisposable taskDisposables) {
        this.tag = tag;
        this.taskDisposables = taskDisposables;
    }

    /** Throws when the target can't take effects (released, or a photo without a face). */
    abstract void checkState();

    /**
     * commit calls this once per Change and writes the whole Change into the result before
     * rendering.
     */
    abstract ApplyEffectCtrl.Configuration newConfiguration();

    /**
     * In the shown code this is read only for face-contour payloads.
     */
    abstract LiveSettingCtrl getLiveSettingCtrl();

    /**
     * In the shown code this is read only for face-contour payloads.
     */
    abstract boolean isVideo();

    /** Applies the configuration; the made-up picture, or absent where the preview shows it. */
    abstract Single<Optional<Bitmap>> render(ApplyEffectCtrl.Configuration configuration);

    /** One effect as it is set: its id for the getters and what its payload is made from. */
    static final class Applied {
        /**
         * What the effect-id, product and intensity getters report for this effect.
         */
        final EffectId effectId;
        final BeautyMode mode;
        final String patternGuid;
        final String paletteGuid;
        /**
         * withIntensities never changes this list in place, so an Applied already stored keeps its
         * colors until commit replaces it.
         */
        final List<YMKPrimitiveData.MakeupColor> colors;
        final ApplyEffectCtrl.PayloadCreatorParameters parameters;

        Applied(EffectId effectId, BeautyMode mode, String patternGuid, String paletteGuid,
                List<YMKPrimitiveData.MakeupColor> colors, ApplyEffectCtrl.PayloadCreatorParameters parameters) {
            this.effectId = effectId;
            this.mode = mode;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colors = colors;
            this.parameters = parameters;
        }

        /** The same effect with the colors' intensities replaced. */
        Applied withIntensities(List<Integer> intensities) {
            // Colors are copied so that the Applied currently in appliedEffects, and its rendered
            // state, stays unchanged if the new render fails.
            final List<YMKPrimitiveData.MakeupColor> copies = new ArrayList<>();
            for (YMKPrimitiveData.MakeupColor color : colors) {
                copies.add(new YMKPrimitiveData.MakeupColor(color));
            }
            TemplateConsts.TemplateWorkarounds.updateValidIntensitiesOnly(copies, intensities);
            // The id is rebuilt from the copies' actual intensities, so the getters report exactly
            // what was written into the colors, not the raw input list.
            return new Applied(EffectId.toBuilder(effectId).setIntensities(intensitiesOf(copies)).build(), mode,
                    patternGuid, paletteGuid, copies, parameters);
        }
    }

    /** What one apply or clear changes. */
    static final class Change {
        /**
         * When true, commit clears everything first, reshape intensities included, before it
         * applies the rest of the Change.
         */
        boolean clearAll;
        /**
         * Modes whose effects are removed without a replacement.
         */
        final Set<BeautyMode> cleared = EnumSet.noneOf(BeautyMode.class);
        /**
         * Effects set in list order; in the stored state a later entry for the same mode replaces
         * an earlier one.
         */
        final List<Applied> applied = new ArrayList<>();
        /**
         * Reshape intensities, already validated, that are merged over the stored ones.
         */
        final Map<ReshapeEffect, Integer> reshapes = new EnumMap<>(ReshapeEffect.class);
    }

    // ---- looks ----

    void a(final String lookGuid, final VtoApplier.DownloadAndApplyCallback callback,
           final VtoApplier.FunStickerActionHintCallback actionHintCallback) {
        // Nothing is downloaded here: a look missing from the local store fails with
        // LookNotFoundException, which reaches callback.onFailure on the main thread.
        subscribe(Single.fromCallable(() -> {
            final Optional<YMKPrimitiveData.Look> look = ApplyEffectUtility.getLookIfDownloaded(lookGuid);
            if (!look.isPresent()) {
                throw new LookNotFoundException("Look isn't downloaded. lookGuid=" + lookGuid);
            }
            return look.get();
        }).flatMap(this::applyLook), callback::onSuccess, callback::onFailure);
    }

    /**
     * The download variant returns its Cancelable at once, before the download finishes; the
     * download and apply task's disposable is attached to that Cancelable.
     */
    Cancelable a(final String lookGuid, final DownloadCacheStrategy cacheStrategy,
                 final VtoApplier.DownloadAndApplyCallback callback,
                 final VtoApplier.FunStickerActionHintCallback actionHintCallback) {
        // The name combines the tag and the look guid, so log lines can tell tasks apart.
        final DownloadTaskCancelable cancelable = new DownloadTaskCancelable(tag + " look " + lookGuid);
        LookHandler.cancelOnRelease(cancelable);
        // defer postpones the download until the job is subscribed, which happens on the io thread
        // inside query.
        cancelable.addDisposables(subscribe(Single.defer(() -> ApplyEffectUtility.downloadLook(lookGuid, cacheStrategy,
                        PerfectLib.configuration.imageSource, callback::downloadProgress, cancelable))
                .flatMap(this::applyLook), callback::onSuccess, callback::onFailure));
        return cancelable;
    }

    /**
     * A look replaces everything: clearAll drops every current effect and reshape, then every
     * cached effect of the look is set.
     */
    private Single<Optional<Bitmap>> applyLook(final YMKPrimitiveData.Look look) {
        final Change change = new Change();
        change.clearAll = true;
        for (YMKPrimitiveData.Effect effect : look.getCachedEffects()) {
            final BeautyMode mode = effect.getEffectType();
            // The sub item guid is built from the palette guid and the palette color index, the
            // index given as a string.
            final String subItemGuid = ApplyEffectUtility.buildEffectValue(effect.getPaletteGUID(),
                    String.valueOf(effect.getPaletteColorIndex()));
            // Only face contour gets a real subtype, read from its pattern's position; every other
            // mode gets NONE.
            final ItemSubType subType = subTypeOf(mode, effect.getPatternGUID());
            final List<YMKPrimitiveData.MakeupColor> colors = effect.getColors();
            final EffectId effectId = withGuids(EffectId.builder(PerfectEffect.fromModeAndType(mode, subType)), mode,
                    effect.getPatternGUID(), effect.getPaletteGUID(), subItemGuid)
                    .setIntensities(intensitiesOf(colors))
                    .setMakeupColors(colors)
                    .build();
            change.applied.add(new Applied(effectId, mode, effect.getPatternGUID(), effect.getPaletteGUID(), colors,
                    parameters(mode, "", "", effect.getPatternGUID(), effect.getPaletteGUID(), subItemGuid, colors, subType)));
        }
        return commit(change);
    }

    // ---- SKUs ----

    void a(final List<VtoSetting> vtoSettings, final EffectConfig effectConfig, final VtoApplier.ApplyCallback callback) {
        // There is no download step here, unlike the overload that takes a cache strategy; the
        // resolved settings go straight to commit.
        subscribe(ApplyEffectUtility.handleNoSkuGuidSettingsOn(vtoSettings, false, null)
                .flatMap(settings -> commit(skuChange(settings, effectConfig))), callback::onSuccess, callback::onFailure);
    }

    /**
     * The SKUs (and the SKUs of SKU sets) are made available under the strategy first.
     *
     * @param progressCallback download progress, may be null
     */
    Cancelable a(final List<VtoSetting> vtoSettings, final EffectConfig effectConfig,
                 final DownloadCacheStrategy cacheStrategy, final VtoApplier.ApplyCallback callback,
                 final ProgressCallback progressCallback) {
        // The image source is read once, so every download in this task uses the same source.
        final DownloadTaskCancelable cancelable = new DownloadTaskCancelable(tag + " skus");
        final Configuration.ImageSource imageSource = PerfectLib.configuration.imageSource;
        cancelable.addDisposables(subscribe(ApplyEffectUtility.handleNoSkuGuidSettingsOn(vtoSettings, true, null)
                .flatMap(settings -> {
                    // Downloads run one after another in list order: each blockingGet waits before
                    // the next setting starts.
                    for (VtoSetting setting : settings) {
                        // Checked before each download, so a cancel takes effect between settings
                        // and the commit is never reached.
                        cancelable.throwIfCanceled();
                        // A SKU set is fetched as a set, while a single product is handled under
                        // the cache strategy, with progress reported for that path only.
                        if (SkuSetHelper.isSkuSet(setting.skuSetGuid)) {
                            ApplyEffectUtility.downloadSkuSets(Collections.singletonList(setting.skuSetGuid), cacheStrategy,
                                    imageSource, cancelable, NetworkTaskManager.TaskPriority.HIGH, true).blockingGet();
                        } else {
                            ApplyEffectUtility.useSkuByCacheStrategy(setting.productGuid, cacheStrategy, imageSource, cancelable,
                                    NetworkTaskManager.TaskPriority.HIGH, progressCallback).blockingGet();
                        }
                    }
                    // Runs only after every setting's download has returned.
                    return commit(skuChange(settings, effectConfig));
                }), callback::onSuccess, callback::onFailure));
        return cancelable;
    }

    /**
     * No clearAll is set, so effects in modes that none of the settings touch stay applied.
     */
    private Change skuChange(final List<VtoSetting> settings, final EffectConfig effectConfig) {
        final Change change = new Change();
        for (VtoSetting setting : settings) {
            final ProductRecord product = ApplyEffectUtility.getSkuForSetting(setting);
            final ApplyEffectUtility.ApplySkuInfo info = ApplyEffectUtility.buildApplySkuInfo(setting, product);
            final BeautyMode mode = info.getBeautyMode();
            // The subtype comes from the product record's own subtype for this mode.
            final ItemSubType subType = ItemSubType.of(mode, product.getSubType());
            // For a SKU set the productGuid is left empty; the product getter then lists the set's
            // products instead.
            final boolean skuSet = SkuSetHelper.isSkuSet(info.getSkuSetGuid());
            final List<YMKPrimitiveData.MakeupColor> colors = info.getColors();
            final EffectId effectId = withGuids(EffectId.builder(PerfectEffect.fromModeAndType(mode, subType)), mode,
                    info.getPatternGuid(), info.getPaletteGuid(), info.getSubItemGuid())
                    .setSkuSetGuid(info.getSkuSetGuid())
                    .setProductGuid(skuSet ? "" : setting.productGuid)
                    .setWearingStyleGuid(setting.wearingStyleGuid)
                    .setIntensities(intensitiesOf(colors))
                    .setMakeupColors(colors)
                    .setConfig(effectConfig)
                    .setParameter(setting.parameter)
                    .build();
            change.applied.add(new Applied(effectId, mode, info.getPatternGuid(), info.getPaletteGuid(), colors,
                    parameters(mode, info.getSkuSetGuid(), info.getSkuGuid(), info.getPatternGuid(), info.getPaletteGuid(),
                            info.getSubItemGuid(), colors, subType)));
        }
        return change;
    }

    // ---- effect ids, clear, intensities ----

    void a(final List<EffectId> effectIds, final List<ReshapeEffectId> reshapeEffectIds, final boolean autoIntensity,
           final VtoApplier.ApplyCallback callback, final VtoApplier.FunStickerActionHintCallback actionHintCallback) {
        // defer builds the Change inside the io job, so a bad id or intensity fails through
        // onFailure instead of on the caller's thread.
        subscribe(Single.defer(() -> {
            final Change change = new Change();
            for (EffectId effectId : effectIds) {
                final BeautyMode mode = effectId.type.beautyMode;
                final String patternGuid = EffectId.emptyIfInvalid(effectId.getPatternGuid());
                // Pattern-based modes keep their palette in skuGuid (see withGuids), so that field
                // is read back as the palette here.
                final String paletteGuid = EffectId.emptyIfInvalid(SubItemInfo.isPatternBased(mode) ? effectId.skuGuid
                                                                                                    : effectId.getPaletteGuid());
                final String skuSetGuid = EffectId.emptyIfInvalid(effectId.skuSetGuid);
                final Applied applied = new Applied(effectId, mode, patternGuid, paletteGuid, effectId.makeupColors,
                        parameters(mode, skuSetGuid, EffectId.emptyIfInvalid(effectId.productGuid), patternGuid, paletteGuid,
                                EffectId.emptyIfInvalid(effectId.skuItemGuid), effectId.makeupColors, effectId.type.itemSubType));
                // With autoIntensity the colors keep the intensities they came with.
                change.applied.add(autoIntensity ? applied : applied.withIntensities(effectId.intensities));
            }
            for (ReshapeEffectId reshape : MoreCollections.nullToEmpty(reshapeEffectIds)) {
                // Each reshape intensity is validated before commit runs; an invalid one throws,
                // and nothing is rendered or stored.
                change.reshapes.put(reshape.type, reshape.type.checkAndGetValidIntensity(reshape.intensity, "intensity"));
            }
            return commit(change);
        }), callback::onSuccess, callback::onFailure);
    }

    /**
     * Clears one effect, found by its beauty mode.
     */
    void a(final PerfectEffect perfectEffect, final VtoApplier.ApplyCallback callback,
           final VtoApplier.FunStickerActionHintCallback actionHintCallback) {
        // This check runs on the caller's thread, so a null throws at once instead of reaching the
        // callback.
        Objects.requireNonNull(perfectEffect, "perfectEffect can't be null");
        final Change change = new Change();
        change.cleared.add(perfectEffect.beautyMode);
        subscribe(Single.defer(() -> commit(change)), callback::onSuccess, callback::onFailure);
    }

    /**
     * Clears every effect and, through clearAll, the stored reshape intensities as well.
     */
    void a(final VtoApplier.ApplyCallback callback, final VtoApplier.FunStickerActionHintCallback actionHintCallback) {
        final Change change = new Change();
        change.clearAll = true;
        subscribe(Single.defer(() -> commit(change)), callback::onSuccess, callback::onFailure);
    }

    /**
     * Changes only intensities: each listed effect keeps its pattern, palette and payload, and
     * gets its colors rebuilt with the new values.
     */
    void a(final Map<PerfectEffect, int[]> intensities, final VtoApplier.ApplyCallback callback) {
        subscribe(Single.defer(() -> {
            final Change change = new Change();
            for (Map.Entry<PerfectEffect, int[]> entry : intensities.entrySet()) {
                final Applied applied;
                // A short locked read, because commit writes the map from other threads.
                synchronized (this) {
                    applied = appliedEffects.get(entry.getKey().beautyMode);
                }
                // One effect that isn't applied fails the whole request, and nothing is committed.
                if (applied == null) {
                    throw new IllegalArgumentException("Effect isn't applied. effect=" + entry.getKey());
                }
                final List<Integer> values = new ArrayList<>();
                for (int intensity : entry.getValue()) {
                    // Every value is checked separately; for example, {30, 70} becomes the list
                    // [30, 70] only if both pass the check.
                    values.add(ValueChecker.checkIntensity(intensity, "intensity"));
                }
                change.applied.add(applied.withIntensities(values));
            }
            return commit(change);
        }), callback::onSuccess, callback::onFailure);
    }

    /**
     * Reshape entries are merged, so reshapes not listed in the map keep their current intensity.
     */
    void b(final Map<ReshapeEffect, Integer> intensities, final VtoApplier.ApplyCallback callback) {
        subscribe(Single.defer(() -> {
            final Change change = new Change();
            for (Map.Entry<ReshapeEffect, Integer> entry : intensities.entrySet()) {
                change.reshapes.put(entry.getKey(), entry.getKey().checkAndGetValidIntensity(entry.getValue(), "intensity"));
            }
            return commit(change);
        }), callback::onSuccess, callback::onFailure);
    }

    // ---- getters ----

    void a(final VtoApplier.EffectIdCallback callback) {
        // The getters also run through query, so they read on the io thread and answer on the main
        // thread.
        query(() -> {
            final List<EffectId> effectIds = new ArrayList<>();
            for (Applied applied : applied()) {
                effectIds.add(applied.effectId);
            }
            return effectIds;
        }, callback::onSuccess, callback::onFailure);
    }

    void a(final VtoApplier.ReshapeEffectIdCallback callback) {
        query(() -> {
            final List<ReshapeEffectId> ids = new ArrayList<>();
            for (Map.Entry<ReshapeEffect, Integer> entry : reshapes().entrySet()) {
                ids.add(new ReshapeEffectId(entry.getKey(), entry.getValue()));
            }
            return ids;
        }, callback::onSuccess, callback::onFailure);
    }

    /** A SKU set gives the set and each of its SKUs; effects of a look have no product. */
    void a(final VtoApplier.ProductIdCallback callback) {
        query(() -> {
            final ImmutableList.Builder<ProductId> productIds = ImmutableList.builder();
            for (Applied applied : applied()) {
                // A SKU set reports the product ids found from its effect id; a look effect, with
                // an invalid productGuid, reports nothing.
                if (SkuSetHelper.isSkuSet(applied.effectId.skuSetGuid)) {
                    productIds.addAll(ApplyEffectUtility.getProductIds(applied.effectId));
                } else if (!EffectId.INVALID_ID.equals(applied.effectId.productGuid)) {
                    productIds.add(new ProductId(applied.effectId));
                }
            }
            return productIds.build();
        }, callback::onSuccess, callback::onFailure);
    }

    void a(final VtoApplier.IntensitiesCallback callback) {
        query(() -> {
            final Map<PerfectEffect, int[]> intensities = new EnumMap<>(PerfectEffect.class);
            for (Applied applied : applied()) {
                final List<Integer> values = applied.effectId.intensities;
                // Unboxed in order; for example, the list [40, 60] becomes {40, 60}.
                final int[] array = new int[values.size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = values.get(i);
                }
                // The result is an EnumMap, so entries come in enum order, not in apply order.
                intensities.put(applied.effectId.type, array);
            }
            return intensities;
        }, callback::onSuccess, callback::onFailure);
    }

    void a(final VtoApplier.ReshapeIntensitiesCallback callback) {
        query(this::reshapes, callback::onSuccess, callback::onFailure);
    }

    // ---- running ----

    private synchronized List<Applied> applied() {
        // A snapshot copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(appliedEffects.values());
    }

    private synchronized Map<ReshapeEffect, Integer> reshapes() {
        // Both branches return a new map, so whatever the caller does with it never reaches the
        // stored state.
        return reshapeIntensities.isEmpty() ? new EnumMap<>(ReshapeEffect.class) : new EnumMap<>(reshapeIntensities);
    }

    /** Writes the change into one configuration, renders it, and then keeps it for the getters. */
    private Single<Optional<Bitmap>> commit(final Change change) {
        // The state check runs inside the job, so its exception is delivered to onFailure.
        checkState();
        final ApplyEffectCtrl.Configuration configuration = newConfiguration();
        // Order: clear all, clear modes, set effects, then reshapes, all written into the single
        // configuration that is rendered.
        if (change.clearAll) {
            configuration.clearAllEffects();
        }
        for (BeautyMode mode : change.cleared) {
            configuration.clearEffect(mode);
        }
        for (Applied applied : change.applied) {
            configuration.setEffect(applied.mode, applied.patternGuid, applied.paletteGuid, applied.colors, applied.parameters);
        }
        for (Map.Entry<ReshapeEffect, Integer> entry : change.reshapes.entrySet()) {
            configuration.setReshape(entry.getKey().beautyMode, entry.getValue());
        }
        // The stored state changes only after a successful render; a failed render leaves the
        // getters reporting the previous effects.
        return render(configuration).doOnSuccess(picture -> {
            synchronized (this) {
                if (change.clearAll) {
                    // Mirrors the configuration: a clear-all empties the reshape intensities too.
                    appliedEffects.clear();
                    reshapeIntensities.clear();
                }
                // Removals happen before the puts, so a mode that is both cleared and set in one
                // Change ends up applied.
                appliedEffects.keySet().removeAll(change.cleared);
                for (Applied applied : change.applied) {
                    // Removing before putting moves the mode to the end of the LinkedHashMap; a
                    // plain put would keep its old position.
                    appliedEffects.remove(applied.mode);
                    appliedEffects.put(applied.mode, applied);
                }
                reshapeIntensities.putAll(change.reshapes);
            }
            Log.d(tag, "[commit] effects=" + appliedEffects.keySet() + ", reshapes=" + reshapeIntensities.keySet());
        });
    }

    /**
     * Blocks the io thread until rendering finishes; an absent bitmap, as with a live preview,
     * reaches onSuccess as null.
     */
    private Disposable subscribe(final Single<Optional<Bitmap>> job, final Consumer<Bitmap> onSuccess,
                                 final Consumer<Throwable> onFailure) {
        return query(() -> job.blockingGet().orNull(), onSuccess, onFailure);
    }

    private <T> Disposable query(final Callable<T> callable, final Consumer<? super T> onSuccess,
                                 final Consumer<Throwable> onFailure) {
        // The result is wrapped in an Optional because an RxJava 2 Single can't carry null; it is
        // unwrapped again on the main thread.
        final Disposable disposable = Single.fromCallable(() -> Optional.fromNullable(callable.call()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onSuccess.accept(result.orNull()), throwable -> {
                    // A cancelled task ends quietly: it is logged at debug level and neither
                    // callback runs.
                    if (throwable instanceof SkipCallbackException) {
                        Log.d(tag, "[query] skip callback", throwable);
                        return;
                    }
                    Log.e(tag, "[query] failed", throwable);
                    onFailure.accept(throwable);
                });
        // Once the target is released its tasks are disposed: a later call runs on to its state check.
        if (!taskDisposables.isDisposed()) {
            taskDisposables.add(disposable);
        }
        return disposable;
    }

    // ---- effect payloads ----

    /** The payload settings of the mode, read from the store as ApplyEffectUtility keeps them. */
    private ApplyEffectCtrl.PayloadCreatorParameters parameters(final BeautyMode mode, final String skuSetGuid,
                                                                final String skuGuid, final String patternGuid,
                                                                final String paletteGuid, final String subItemGuid,
                                                                final List<YMKPrimitiveData.MakeupColor> colors,
                                                                final ItemSubType subType) {
        final ApplyEffectCtrl.PayloadCreatorParameters.Builder builder = new ApplyEffectCtrl.PayloadCreatorParameters.Builder();
        // Modes without a case get the builder's defaults, with no extra payload settings.
        switch (mode) {
            case EYE_BROW:
                ApplyEffectUtility.fillBrowParameters(builder, patternGuid, paletteGuid);
                break;
            case HAIR_DYE:
                ApplyEffectUtility.fillHairDyeParameters(builder, skuSetGuid, patternGuid, paletteGuid, colors);
                break;
            case SKIN_TONER:
                ApplyEffectUtility.fillFoundationParameters(builder, colors);
                break;
            case BLUSH:
                ApplyEffectUtility.fillBlushParameters(builder, paletteGuid);
                break;
            case FACE_CONTOUR:
                // Face contour is the only case that depends on the target: it uses video mode,
                // the live settings and the colors' intensities.
                ApplyEffectUtility.fillFaceContourParameters(builder, skuSetGuid, skuGuid, patternGuid, paletteGuid, subItemGuid,
                        colors, subType, isVideo(), intensitiesOf(colors), getLiveSettingCtrl());
                break;
            case LIP_LINER:
                ApplyEffectUtility.fillLipLinerParameters(builder, patternGuid, paletteGuid, subItemGuid, colors);
                break;
            default:
                break;
        }
        return builder.build();
    }

    /** Face contour patterns tell highlight from contour by their position; other modes have no subtype here. */
    private static ItemSubType subTypeOf(final BeautyMode mode, final String patternGuid) {
        if (mode != BeautyMode.FACE_CONTOUR) {
            return ItemSubType.NONE;
        }
        // The subtype comes from the pattern record in the local database.
        final PatternInfo pattern = PatternDao.get(YMKDatabase.getReadableDatabase(), patternGuid);
        // A pattern that isn't found counts as position 0.
        final int position = pattern != null ? pattern.getPosition() : 0;
        final boolean highlight = TemplateConsts.PatternPosition.HIGHLIGHT.meet(position);
        final boolean contour = TemplateConsts.PatternPosition.CONTOUR.meet(position);
        // Both positions give HIGHLIGHT_CONTOUR and contour alone gives CONTOUR; anything else,
        // including a missing pattern that matches neither, gives HIGHLIGHT.
        return highlight && contour ? ItemSubType.HIGHLIGHT_CONTOUR : contour ? ItemSubType.CONTOUR : ItemSubType.HIGHLIGHT;
    }

    /**
     * Puts the guids where EffectId finds its palette and pattern: pattern-based modes keep the
     * palette as skuGuid and the sub palette (palette and color indexes) as skuItemGuid.
     */
    private static EffectId.Builder withGuids(final EffectId.Builder builder, final BeautyMode mode, final String patternGuid,
                                              final String paletteGuid, final String subItemGuid) {
        if (SubItemInfo.isPatternBased(mode)) {
            return builder.setSkuGuid(paletteGuid).setSkuItemGuid(subItemGuid).setSubItemGuid(patternGuid);
        }
        // SKU-pattern modes store the pattern as skuGuid and the palette as skuItemGuid.
        if (BeautyModeChecker.isSkuPatternMode(mode)) {
            return builder.setSkuGuid(patternGuid).setSkuItemGuid(paletteGuid);
        }
        // All other modes: the palette as skuGuid and the pattern as skuItemGuid.
        return builder.setSkuGuid(paletteGuid).setSkuItemGuid(patternGuid);
    }

    /**
     * Intensities in the same order as the colors; an empty list of colors gives an empty list.
     */
    static List<Integer> intensitiesOf(final List<YMKPrimitiveData.MakeupColor> colors) {
        final List<Integer> intensities = new ArrayList<>();
        for (YMKPrimitiveData.MakeupColor color : colors) {
            intensities.add(color.getIntensity());
        }
        return intensities;
    }
}
