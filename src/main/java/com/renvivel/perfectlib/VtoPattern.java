/*
 * Defines the try-on pattern types, each of which can list the palettes offered under it. Every
 * pattern keeps the product it belongs to. Each subclass answers getPalettes in its own way, and
 * three of them run the same kind of RxJava pipeline. That pipeline reads pattern rows and SKUs on
 * the io scheduler and turns each match into a VtoPalette. It then collects the palettes into one
 * list and hands that list to the callback on the Android main thread. A SkipCallbackException
 * ends a pipeline without calling the callback, and every pipeline's Disposable is passed to
 * ApplyEffectUtility.trackSkuDisposable.
 */
package com.renvivel.perfectlib;

import android.util.Pair;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternRecord;
import com.renvivel.perfectlib.ph.template.FunStickerTemplateLoader;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.cache.CacheBuilder;
import com.renvivel.thirdparty.com.google.common.cache.CacheLoader;
import com.renvivel.thirdparty.com.google.common.cache.LoadingCache;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.com.google.common.collect.Sets;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class of VTO pattern items, each of which can list its palettes (VtoPalette).
 */
@Keep
@KeepPublicClassMembers
public abstract class VtoPattern extends VtoObject
{
    //--------------------------------------------------------------------------------------------
    final ProductInfo productInfo;

    //--------------------------------------------------------------------------------------------
    VtoPattern(final ProductInfo productInfo, final SkuInfo skuInfo) {
        // Takes its guid, name and thumbnail from the SKU, so this pattern shares the SKU's
        // identity.
        super(skuInfo.getGuid(), skuInfo.getName(), skuInfo.getThumbnailUrl());
        this.productInfo = productInfo;
    }

    VtoPattern(final ProductInfo productInfo, final SubItemInfo subItemInfo) {
        // The sub-item's pattern id becomes this object's guid, which later drives the pattern
        // queries in getPalettes.
        super(subItemInfo.getPatternId(), subItemInfo.getName(), subItemInfo.getThumbUri());
        this.productInfo = productInfo;
    }

    VtoPattern(final ProductInfo productInfo, final String guid, final String thumbnailUrl) {
        // Only a guid and thumbnail come in, so no display name is set.
        super(guid, "", thumbnailUrl);
        this.productInfo = productInfo;
    }

    /**
     * Results arrive through the callback, not as a return value: onSuccess gets the full list,
     * and onFailure gets the error of a pipeline that failed.
     */
    public abstract void getPalettes(Callback<VtoPalette> callback);

    //--------------------------------------------------------------------------------------------
    static final class PatternEarrings extends VtoPattern
    {
        PatternEarrings(final ProductInfo productInfo, final String guid, final String thumbnailUrl) {
            // Unlike the base constructors, all three arguments are checked here, so a null fails
            // at construction time.
            super(Objects.requireNonNull(productInfo), Objects.requireNonNull(guid), Objects.requireNonNull(thumbnailUrl));
        }

        @Override
        public void getPalettes(final Callback<VtoPalette> callback) {
            Objects.requireNonNull(callback, "callback can't be null");

            Log.d("VtoPatternPatternEarrings", "[getPalettes] start");

            // Earrings have no palettes, so the callback always receives an empty list, delivered
            // through PfCommons.post, and never receives onFailure.
            PfCommons.post(() -> {
                Log.d("VtoPatternPatternEarrings", "[getPalettes] empty list");
                callback.onSuccess(Collections.emptyList());
            });
        }
    }

    //--------------------------------------------------------------------------------------------
    static final class PatternMajor extends VtoPattern
    {
        /**
         * Kept so that every palette built from this pattern refers to the same SKU.
         */
        final SkuInfo sku;

        PatternMajor(final ProductInfo productInfo, final SkuInfo skuInfo) {
            super(productInfo, Objects.requireNonNull(skuInfo));
            this.sku = skuInfo;
        }

        @Override
        public void getPalettes(final Callback<VtoPalette> callback) {
            Objects.requireNonNull(callback, "callback can't be null");
            Log.d("VtoPattern$PatternMajor", "[getPalettes] start");

            // Reads the pattern rows stored under this pattern's guid, emits them one at a time,
            // and maps each row to a palette.
            final Disposable task = Observable.fromCallable(() -> {
                return PatternQuery.queryPatterns(YMKDatabase.getReadableDatabase(), guid, false);

            }).subscribeOn(Schedulers.io()).flatMapIterable(Functions.identity()).map(input -> {
                final PatternRecord patternRecord = (PatternRecord) input;

                // The colors come from the palette that the row's palette guid names.
                final List<YMKPrimitiveData.MakeupColor> makeupColors = FunStickerTemplateLoader
                        .getColors(MakeupTemplateParser.getPalette(patternRecord.getPaletteGuid()));

                // Lists.transform gives a lazy view, and copyOf fixes the values. A null color
                // makes requireNonNull throw, which fails the whole request through onFailure.
                @SuppressWarnings("RedundantTypeArguments")
                final ImmutableList<Integer> colors = ImmutableList.copyOf(Lists.<YMKPrimitiveData.MakeupColor, Integer>transform(makeupColors, type -> Objects.requireNonNull(type).getColor()));

                // No colors are selected here: the sub-item carries every color of the palette
                // under the palette guid.
                final SubItemInfo subItemInfo = new SubItemInfo.Builder()
                        .setPatternId(patternRecord.getPaletteGuid())
                        .setColorIndices(colors)
                        .build();

                return (VtoPalette) new VtoPalette.PatternMajor(productInfo, sku, subItemInfo);

            }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe((output) -> {
                // If the query returns no rows, toList still emits, so the callback gets an empty
                // list rather than an error.
                Log.d("VtoPattern$PatternMajor", "[getPalettes] onSuccess. size=" + ((List) output).size());
                callback.onSuccess((List<VtoPalette>) output);

            }, (error) -> {
                // A SkipCallbackException means the request was cancelled, so only a log line is
                // written and the callback is never invoked.
                if (error instanceof SkipCallbackException) {
                    Log.d("VtoPattern$PatternMajor", "[getPalettes] task canceled.", error);
                } else {
                    Log.e("VtoPattern$PatternMajor", "[getPalettes] failed.", error);
                    callback.onFailure((Throwable) error);
                }
            });

            // Hands the subscription to ApplyEffectUtility so it is tracked with the other SKU
            // tasks.
            ApplyEffectUtility.trackSkuDisposable(task);
        }
    }

    //--------------------------------------------------------------------------------------------
    static final class PaletteMajor extends VtoPattern
    {
        PaletteMajor(final ProductInfo productInfo, final SubItemInfo subItemInfo) {
            super(productInfo, Objects.requireNonNull(subItemInfo));
        }

        @Override
        public void getPalettes(final Callback<VtoPalette> callback) {
            Objects.requireNonNull(callback, "callback can't be null");
            Log.d("VtoPattern$PaletteMajor", "[getPalettes] start");

            // The flag is read once on the calling thread before anything is scheduled, so the
            // whole request sees one value.
            final boolean useAvailableInventory = ProductMappingUtility.isEnabled();
            // A concurrent set, because it is filled inside the callable and read later by the map
            // stage of the same pipeline.
            final Set<String> paletteGuids = Sets.newConcurrentHashSet();

            final Disposable task = Observable.fromCallable(() -> {
                // Looks up the palette guids linked to this single pattern guid. The SKUs are
                // fetched only after the set has been filled.
                final List<String> pgGuids = Collections.singletonList(guid);
                paletteGuids.addAll(PatternQuery.queryPatterns(YMKDatabase.getReadableDatabase(), pgGuids, false));

                return SkuHandler.getSkus(productInfo, useAvailableInventory);

            }).subscribeOn(Schedulers.io()).flatMapIterable(Functions.identity()).map(input -> {
                final SkuInfo skuInfo = (SkuInfo) input;
                // A SKU counts as left out when its guid is not among the palette guids of this
                // pattern.
                final boolean leftOut = !paletteGuids.contains(skuInfo.guid);
                boolean dataFound = true;

                // the full one-color hair dye pattern only skips SKUs that have pattern data with flag "1"
                if (leftOut && productInfo.beautyMode == BeautyMode.HAIR_DYE && "hairdye_pattern_one_color_full".equalsIgnoreCase(guid)) {
                    // For example, if SKU A is left out and has no palette rows with flag "1",
                    // dataFound is false and A is kept anyway.
                    dataFound = !PatternQuery.queryPatternPalettes(YMKDatabase.getReadableDatabase(), skuInfo.guid, "1").isEmpty();
                }
                // SKUs listed for the pattern are always kept. A left-out SKU is dropped unless
                // the hair-dye check above found no data for it.
                return (leftOut && dataFound) ? Optional.<SkuInfo>absent() : Optional.of(skuInfo);

            }).filter(Optional::isPresent).map(Optional::get).map(input -> {
                return (VtoPalette) new VtoPalette.PaletteMajor(productInfo, (SkuInfo) input);

            }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe((output) -> {
                Log.d("VtoPattern$PaletteMajor", "[getPalettes] onSuccess. size=" + ((List) output).size());
                callback.onSuccess((List<VtoPalette>) output);

            }, (error) -> {
                if (error instanceof SkipCallbackException) {
                    Log.d("VtoPattern$PaletteMajor", "[getPalettes] task canceled.", error);
                } else {
                    Log.e("VtoPattern$PaletteMajor", "[getPalettes] failed.", error);
                    callback.onFailure((Throwable) error);
                }
            });

            ApplyEffectUtility.trackSkuDisposable(task);
        }
    }

    //--------------------------------------------------------------------------------------------
    static final class SubPalette extends VtoPattern
    {
        SubPalette(final ProductInfo productInfo, final SubItemInfo subItemInfo) {
            super(productInfo, Objects.requireNonNull(subItemInfo));
        }

        @Override
        public void getPalettes(final Callback<VtoPalette> callback) {
            Objects.requireNonNull(callback, "callback can't be null");

            Log.d("VtoPattern$SubPalette", "[getPalettes] start");

            final boolean useAvailableInventory = ProductMappingUtility.isEnabled();
            // Keyed by SKU guid, so if two SKUs share a guid, the later one replaces the earlier.
            final Map<String, SkuInfo> avlbSkus = new ConcurrentHashMap<>();

            final Disposable task = Observable.fromCallable(() -> {
                // The map is filled completely before the pattern query runs, so every lookup in
                // the next stage sees all available SKUs.
                for (SkuInfo skuInfo : SkuHandler.getSkus(productInfo, useAvailableInventory)) {
                    avlbSkus.put(skuInfo.guid, skuInfo);
                }
                return PatternQuery.queryPatterns(YMKDatabase.getReadableDatabase(), guid, false);

            }).subscribeOn(Schedulers.io()).flatMapIterable(Functions.identity()).map(input -> {
                final PatternRecord patternRecord = (PatternRecord) input;
                // A pattern row whose palette guid has no available SKU yields absent and is
                // filtered out.
                final SkuInfo skuInfo = avlbSkus.get(patternRecord.getPaletteGuid());

                return (skuInfo != null) ? Optional.of(Pair.create(patternRecord, skuInfo))
                        : Optional.<Pair<PatternRecord, SkuInfo>>absent();

            }).filter(Optional::isPresent).map(Optional::get).toList().map((input) -> {
                // The matched pairs are gathered into one list first, so buildSubItems can share
                // one palette cache across all rows.
                return (List<Pair<SkuInfo, SubItemInfo>>) SubPalette.buildSubItems(input);

            }).flattenAsObservable(Functions.identity()).map((type) -> {
                final Pair<SkuInfo, SubItemInfo> pair = (Pair<SkuInfo, SubItemInfo>) type;
                // Within each pair, first is the SKU and second is its sub-item, in the order
                // buildSubItems produced them.
                return (VtoPalette) new VtoPalette.SubPalette(productInfo, pair.first, pair.second);
            }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe((output) -> {
                Log.d("VtoPattern$SubPalette", "[getPalettes] onSuccess. size=" + ((List) output).size());
                callback.onSuccess((List<VtoPalette>) output);

            }, (error) -> {
                if (error instanceof SkipCallbackException) {
                    Log.d("VtoPattern$SubPalette", "[getPalettes] task canceled.", error);
                } else {
                    Log.e("VtoPattern$SubPalette", "[getPalettes] failed.", error);
                    callback.onFailure((Throwable) error);
                }
            });

            ApplyEffectUtility.trackSkuDisposable(task);
        }

        /**
         * Builds a fresh cache for each call, so each palette guid is parsed at most once. For
         * rows with palette guids P, P and Q, getPalette runs twice. The output keeps the input
         * order, one pair per row.
         */
        static List<Pair<SkuInfo, SubItemInfo>> buildSubItems(final List<Pair<PatternRecord, SkuInfo>> input) {
            final CacheLoader<String, YMKPrimitiveData.Palette> cacheLoader = new CacheLoader<String, YMKPrimitiveData.Palette>() {
                @Override
                public YMKPrimitiveData.Palette load(final String key) throws Exception {
                    return MakeupTemplateParser.getPalette(key);
                }
            };

            final LoadingCache<String, YMKPrimitiveData.Palette> cache = CacheBuilder.newBuilder().build(cacheLoader);
            final ImmutableList.Builder<Pair<SkuInfo, SubItemInfo>> builder = ImmutableList.builder();

            for (Pair<PatternRecord, SkuInfo> pair : input) {
                // getUnchecked wraps a checked exception from the loader in an unchecked one, so a
                // parse failure fails the whole pipeline through onFailure.
                final YMKPrimitiveData.Palette palette = cache.getUnchecked(pair.first.getPaletteGuid());
                builder.add(Pair.create(pair.second, toSubItemInfo(palette, pair.first)));
            }
            return builder.build();
        }

        private static SubItemInfo toSubItemInfo(final YMKPrimitiveData.Palette palette, final PatternRecord patternRecord) {
            final List<YMKPrimitiveData.MakeupColor> colors = FunStickerTemplateLoader.getColors(palette);

            @SuppressWarnings("RedundantTypeArguments")
            final ImmutableList<Integer> allColors = ImmutableList.copyOf(Lists.<YMKPrimitiveData.MakeupColor, Integer>transform(colors, type -> Objects.requireNonNull(type).getColor()));

            // The row's color index text serves as the sub id and is also parsed into the list of
            // chosen color positions.
            final String subId = patternRecord.getColorIndexText();
            final List<Integer> colorIndices = PatternRecord.getColorIndices(subId);

            // The pattern id joins the palette guid and the sub id through buildEffectValue, and
            // only the colors at the chosen positions are kept.
            return new SubItemInfo.Builder()
                    .setPatternId(ApplyEffectUtility.buildEffectValue(patternRecord.getPaletteGuid(), subId))
                    .setColorIndices(SubItemInfo.selectByIndices(allColors, colorIndices))
                    .build();
        }
    }
}
