/*
 * Represents a try-on palette that holds a color list and returns its patterns through a callback.
 * The base class stores the product and the colors, taken either from a SKU or from a sub-item,
 * and each of the three nested variants builds its pattern list differently. PatternMajor posts a
 * single-item list. SubPalette and PaletteMajor load sub-item infos on an IO thread, wrap each one
 * as a VtoPattern, and deliver the list on the main thread. Both pass the subscription to
 * ApplyEffectUtility.trackSkuDisposable. For those two, a SkipCallbackException ends the request
 * without calling the callback, and any other error goes to onFailure.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.android.schedulers.AndroidSchedulers;
import com.renvivel.thirdparty.io.reactivex.disposables.Disposable;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Specifies a color palette, which holds {@link VtoPattern} items.
 */
@Keep
@KeepPublicClassMembers
public abstract class VtoPalette extends VtoObject {

    /**
     * The subclasses pass this product to every VtoPattern they create, so each pattern stays tied
     * to the palette's product.
     */
    final ProductInfo product;
    final List<Integer> colors;

    /**
     * Builds the palette from a SKU: the guid, name and thumbnail come from the SKU, and the
     * colors come from SkuInfo.getColorList. Only PaletteMajor uses this constructor.
     */
    VtoPalette(ProductInfo productInfo, SkuInfo skuInfo) {
        super(skuInfo.getGuid(), skuInfo.getName(), skuInfo.getThumbnailUrl());
        colors = SkuInfo.getColorList(skuInfo);
        product = productInfo;
    }

    /**
     * Builds the palette from a sub-item: the pattern id becomes the guid, and the colors are the
     * sub-item's color indices. PatternMajor and SubPalette use this constructor.
     */
    VtoPalette(ProductInfo productInfo, SubItemInfo paletteInfo) {
        super(paletteInfo.getPatternId(), paletteInfo.getName(), paletteInfo.getThumbUri());
        colors = paletteInfo.getColorIndices();
        product = productInfo;
    }


    /**
     * Returns the colors.
     *
     * @return the colors.
     */
    public List<Integer> getColors() {
        return colors;
    }

    /**
     * Retrieves the patterns of this palette.
     *
     * @param callback the callback to receive the {@link VtoPattern} list.
     */
    public abstract void getPatterns(VtoObject.Callback<VtoPattern> callback);

    /**
     * A palette whose only pattern is built from its product and SKU, so no data is loaded.
     */
    static final class PatternMajor extends VtoPalette {
        private static final String TAG = "VtoPalette$PatternMajor";

        final SkuInfo sku;

        PatternMajor(
                                ProductInfo product,
                                SkuInfo skuInfo,
                                SubItemInfo patternInfo) {
            // The null checks run as arguments, before the super constructor reads the sub-item,
            // so a null input fails here with a NullPointerException.
            super(Objects.requireNonNull(product), Objects.requireNonNull(patternInfo));
            this.sku = Objects.requireNonNull(skuInfo);
        }

        @Override
        public void getPatterns(final VtoObject.Callback<VtoPattern> callback) {
            Objects.requireNonNull(callback, "callback can't be null");
            Log.d(TAG, "[getPatterns] start");

            PfCommons.post(
                    () -> {
                        Log.d(TAG, "[getPatterns] singleton list");

                        // The list always holds exactly one VtoPattern.PatternMajor, built inside
                        // the posted task rather than during the call to getPatterns.
                        callback.onSuccess(Collections.<VtoPattern>singletonList(
                                new VtoPattern.PatternMajor(product, sku)));
                    });
        }
    }

    /**
     * A palette whose patterns are the database patterns of this SKU item that share the palette's
     * color indexes.
     */
    static final class SubPalette extends VtoPalette {
        private static final String TAG = "VtoPalette$SubPalette";

        final SkuInfo sku;
        final SubItemInfo subItem;

        SubPalette(
                                ProductInfo productInfo,
                                SkuInfo skuInfo,
                                SubItemInfo subItemInfo) {
            super(Objects.requireNonNull(productInfo), Objects.requireNonNull(subItemInfo));
            this.sku = Objects.requireNonNull(skuInfo);
            // This is the same sub-item passed to super, so the null check there already covers
            // it.
            this.subItem = subItemInfo;
        }

        @Override
        public void getPatterns(final VtoObject.Callback<VtoPattern> callback) {
            Objects.requireNonNull(callback, "callback can't be null");
            Log.d(TAG, "[getPatterns] start");

            // fromCallable runs the query on an IO thread, and flatMapIterable splits the returned
            // list into single items so each can be wrapped. The cast to VtoPattern makes toList
            // produce a List<VtoPattern>, and observeOn delivers it on the main thread. An empty
            // load still reaches onSuccess, with an empty list.
            final Disposable disposable =
                    Observable.fromCallable(() -> loadSubItemInfos(sku.skuItemGuid, subItem.getPatternId()))
                            .subscribeOn(Schedulers.io())
                            .flatMapIterable(Functions.identity())
                            .map(patternInfo -> new VtoPattern.SubPalette(product, patternInfo))
                            .cast(VtoPattern.class)
                            .toList()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    patterns -> {
                                        Log.d(TAG, "[getPatterns] onSuccess. size=" + patterns.size());
                                        callback.onSuccess(patterns);
                                    },
                                    error -> {
                                        // Any failure other than this cancellation signal is
                                        // logged and reported to the caller through onFailure.
                                        if (error instanceof SkipCallbackException) {
                                            // Task aborted, no need to callback caller.
                                            Log.d(TAG, "[getPatterns] task canceled.", error);
                                            return;
                                        }

                                        Log.e(TAG, "[getPatterns] failed.", error);
                                        callback.onFailure(error);
                                    });

            ApplyEffectUtility.trackSkuDisposable(disposable);
        }

        /**
         * Runs synchronously and reads the database, so getPatterns calls it on the IO scheduler.
         * It returns an empty list when the palette has no color indexes.
         */
        static List<SubItemInfo> loadSubItemInfos(String skuItemGuid, String colorId) {
            final List<Integer> colorIndexes =
                    ApplyEffectUtility.extractPaletteColorIndexes(skuItemGuid, colorId);

            if (MoreCollections.isEmpty(colorIndexes)) {
                return Collections.emptyList();
            }

            // Get all pattern list which supports the same color list.
            final String colorIndexFilter =
                    (colorIndexes.size() == 1 && colorIndexes.get(0) == -1)
                    ? ""
                    : Joiner.on(", ").join(colorIndexes);
            final List<String> ids =
                    PatternQuery.queryPatternGuids(
                            YMKDatabase.getReadableDatabase(), skuItemGuid, colorIndexFilter,
                            false);

            final ImmutableList.Builder<SubItemInfo> infosBuilder = ImmutableList.builder();

            // The infos follow the order of the returned ids. An id that gives no pattern, either
            // null or the NULL sentinel, is logged and skipped, so the result can be shorter than
            // ids.
            for (String id : ids) {
                final YMKPrimitiveData.Pattern pattern = MakeupTemplateParser.getPattern(id);
                if (pattern == null || pattern == YMKPrimitiveData.Pattern.NULL) {
                    Log.e(TAG, "[createPatternInfos] can not get pattern, ID=" + id);
                }
                else {
                    SubItemInfo info = SubItemInfo.fromPattern(pattern);
                    infosBuilder.add(info);
                }
            }
            return infosBuilder.build();
        }
    }

    /**
     * A palette built directly from a SKU, whose patterns are the sub-items of that SKU.
     */
    static final class PaletteMajor extends VtoPalette {
        private static final String TAG = "VtoPalette$PaletteMajor";

        final SkuInfo sku;

        PaletteMajor(ProductInfo product, SkuInfo skuInfo) {
            super(Objects.requireNonNull(product), Objects.requireNonNull(skuInfo));
            this.sku = skuInfo;
        }

        @Override
        public void getPatterns(final VtoObject.Callback<VtoPattern> callback) {
            Objects.requireNonNull(callback, "callback can't be null");
            Log.d(TAG, "[getPatterns] start");

            final Disposable disposable =
                    Observable.fromCallable(
                            () -> {
                                // Hair-dye products load their sub-items through
                                // VtoDetail.PaletteMajor using both the product and the SKU. Every
                                // other beauty mode reads the sub-items from the SKU alone.
                                if (product.beautyMode == BeautyMode.HAIR_DYE) {
                                    return VtoDetail.PaletteMajor.loadSubItemInfos(product, sku);
                                }
                                else {
                                    return SubItemInfo.getSubItemsForSku(sku);
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .flatMapIterable(Functions.identity())
                            .map(patternInfo -> new VtoPattern.PaletteMajor(product, patternInfo))
                            .cast(VtoPattern.class)
                            .toList()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    patterns -> {
                                        Log.d(TAG, "[getPatterns] onSuccess. size=" + patterns.size());
                                        callback.onSuccess(patterns);
                                    },
                                    error -> {
                                        if (error instanceof SkipCallbackException) {
                                            // Task aborted, no need to callback caller.
                                            Log.d(TAG, "[getPatterns] task canceled.", error);
                                            return;
                                        }

                                        Log.e(TAG, "[getPatterns] failed.", error);
                                        callback.onFailure(error);
                                    });

            // Registers the subscription in the same way as SubPalette, so both loading variants
            // pass their work to trackSkuDisposable.
            ApplyEffectUtility.trackSkuDisposable(disposable);
        }
    }
}
