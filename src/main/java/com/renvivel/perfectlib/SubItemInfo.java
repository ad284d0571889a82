/*
 * Builds the pattern or texture sub-items that belong to one SKU item, chosen by its beauty mode.
 * Pattern-based modes get one entry per pattern id, each carrying an effect value built from the
 * SKU item and pattern ids plus the palette colors that pattern selects. Other modes get one entry
 * per texture pattern found in the database, skipping patterns that cannot be loaded or whose
 * texture mode does not fit the beauty mode. Every instance is made through Builder, which turns
 * null strings and lists into empty ones, and the thumbnail path is turned into a file URI at
 * construction.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternRecord;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ph.template.FunStickerTemplateLoader;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.common.base.Function;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;
import com.renvivel.thirdparty.com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class SubItemInfo {

    private final String patternId;
    private final String name;
    private final List<Integer> colorIndices;
    private final String thumbUri;

    private final List<SubItemInfo> subItems;

    private final String label;

    private SubItemInfo(Builder builder) {
        this.patternId = builder.patternId;
        this.label = builder.label;
        this.name = builder.name;
        this.colorIndices = builder.colorIndices;
        this.thumbUri = toFileUri(builder.thumbPath);
        this.subItems = builder.subItems;
    }

    static String toFileUri(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                return Uri.fromFile(new File(path)).toString();
            } catch (Throwable e) {
                Log.e("SubItemInfo", "append file scheme failed with path=" + path, e);
                return path;
            }
        }
        return path;
    }

    public String getPatternId() {
        return patternId;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getColorIndices() {
        return colorIndices;
    }

    public String getThumbUri() {
        return thumbUri;
    }

    static List<SubItemInfo> getSubItemsForSku(SkuInfo skuInfo) {
        return getSubItems(skuInfo.beautyMode, skuInfo.skuItemGuid);
    }

    /**
     * Get pattern or texture collection under this SkuItem.
     */
    private static List<SubItemInfo> getSubItems(BeautyMode beautyMode, String skuItemGuid) {
        // Both branches below query the database, so the call must come from a worker thread.
        PerfectLib.assertWorkerThread();
        if (TextUtils.isEmpty(skuItemGuid)) {
            // no sku item guid
            return Collections.emptyList();
        } else {
            // These modes never carry sub-items, so they return empty before any database access.
            switch (beautyMode) {
                case SKIN_TONER:
                case EYE_CONTACT:
                case EYE_WEAR:
                case HAIR_BAND:
                case HAIR_DYE:
                    return Collections.emptyList();
                default:
                    break;
            }
        }

        // Results are collected in a mutable list and copied into an ImmutableList at the end, so
        // callers cannot change the returned list.
        final List<SubItemInfo> resultRef = new LinkedList<>();

        // [1] for pattern based modes
        if (isPatternBased(beautyMode)) {
            resultRef.addAll(getPatternSubItems(skuItemGuid));
        } else if (BeautyModeChecker.isPatternFirst(beautyMode)) {
            // A mode that is pattern-first but not in the pattern-based list has no handling here
            // and fails loudly instead of returning an empty list.
            throw new UnsupportedOperationException("Pattern major isn't supported.");
        }
        // [2] for textures
        else {
            final Collection<String> patternIds = !TextUtils.isEmpty(skuItemGuid) ?
                    PatternQuery.queryPatternGuids(YMKDatabase.getReadableDatabase(), skuItemGuid, "", false) :
                    Collections.<String>emptyList();
            for (final String p : patternIds) {
                final YMKPrimitiveData.Pattern pattern = MakeupTemplateParser.getPattern(p);
                // A pattern is skipped, not fatal, if the parser returns null or the shared NULL
                // sentinel; the rest of the list is still built.
                if (pattern == null || YMKPrimitiveData.Pattern.NULL == pattern) {
                    Log.e("SubItemInfo", "[getSubItems] can not get pattern, ID=" + p);
                    continue;
                }
                if (isTextureUnsupported(beautyMode, pattern.getTextureSupportedMode())) {
                    continue;
                }
                resultRef.add(SubItemInfo.fromPattern(pattern));
            }
        }
        // An empty result is still returned, but it is logged because every mode that reaches this
        // point is expected to have at least one sub-item.
        if (resultRef.isEmpty()) {
            Log.e("SubItemInfo", "[getSubItems] beautyMode=" + beautyMode + " skuItem guid=" + skuItemGuid + " subItem size=" + resultRef.size() + ", is it correct?");
        }

        return ImmutableList.copyOf(resultRef);
    }

    /**
     * Only these three modes build sub-items from palette colors plus pattern ids; every other
     * mode goes through the texture path or is rejected earlier.
     */
    static boolean isPatternBased(BeautyMode beautyMode) {
        switch (beautyMode) {
            case FACE_CONTOUR:
            case LIP_LINER:
            case EYE_SHADOW:
                return true;
        }

        return false;
    }

    private static List<SubItemInfo> getPatternSubItems(String skuItemGuid) {
        final SQLiteDatabase db = YMKDatabase.getReadableDatabase();
        // The palette of the SKU item is reduced to plain color ints in palette order, so a
        // pattern's color indices can address it by position.
        final ImmutableList<Integer> colors = ImmutableList.copyOf(Lists.transform(FunStickerTemplateLoader.getColors(MakeupTemplateParser.getPalette(skuItemGuid)), new Function<YMKPrimitiveData.MakeupColor, Integer>() {
            @Override
            public Integer apply(YMKPrimitiveData.MakeupColor input) {
                return Objects.requireNonNull(input).getColor();
            }
        }));
        final List<SubItemInfo> resultRef = new LinkedList<>();
        final Collection<String> patternIds = PatternQuery.getSkuItemPatternIds(db, skuItemGuid, false);
        for (final String patternId : patternIds) {
            final Builder builder = new SubItemInfo.Builder();
            // The stored pattern id is the combined effect value of SKU item and pattern, not the
            // bare pattern id used on the texture path.
            final String effectValue = ApplyEffectUtility.buildEffectValue(skuItemGuid, patternId);
            builder.setPatternId(effectValue);
            builder.setColorIndices(selectByIndices(colors, PatternRecord.getColorIndices(patternId)));
            resultRef.add(builder.build());
        }
        return resultRef;
    }

    /**
     * For the beauty modes whose ordinals are listed, a pattern is rejected when its texture mode
     * lacks 3D support; for any other mode nothing is rejected.
     */
    static boolean isTextureUnsupported(BeautyMode beautyMode, YMKPrimitiveData.TextureSupportedMode textureSupportedMode) {
        switch (beautyMode.ordinal()) {
            case 53:
            case 54:
            case 7:
                return !textureSupportedMode.is3dSupported();
        }

        switch (beautyMode.ordinal()) {
            case 15:
            case 8:
            case 60:
            case 55:
            case 56:
                return !textureSupportedMode.is3dSupported();
            default:
                break;
        }
        return false;
    }

    /**
     * Only id, localized name and thumbnail are set, so texture sub-items keep an empty color
     * index list.
     */
    static SubItemInfo fromPattern(YMKPrimitiveData.Pattern pattern) {

        final Builder builder = new SubItemInfo.Builder();
        builder.setPatternId(pattern.getPatternID());
        builder.setName(pattern.getName().getLocaleText());
        builder.setThumbPath(pattern.getThumbPath());
        return builder.build();
    }

    /**
     * An empty or null index collection returns the whole source list unchanged; otherwise, for
     * example, indices [2, 0] over [a, b, c] give [c, a]. An index outside the list throws
     * IndexOutOfBoundsException from List.get.
     */
    static <T> List<T> selectByIndices(final List<T> p, final Collection<Integer> indices) {
        if (MoreCollections.isEmpty(indices)) {
            return p;
        }

        final List<T> ret = new LinkedList<>();
        for (final int i : indices) {
            ret.add(p.get(i));
        }
        return ret;
    }

    static class Builder {

        private String patternId;
        private String name;
        private List<Integer> colorIndices;
        private String thumbPath;
        private String label;
        private List<SubItemInfo> subItems;

        /**
         * Every field starts empty rather than null, so a built instance never holds null even
         * when a setter is never called.
         */
        Builder() {
            patternId = "";
            label = "";
            name = "";
            colorIndices = Collections.emptyList();
            thumbPath = "";
            subItems = Collections.emptyList();
        }

        Builder setPatternId(String patternId) {
            this.patternId = Nulls.toEmpty(patternId);
            return this;
        }

        Builder setName(String name) {
            this.name = Nulls.toEmpty(name);
            return this;
        }

        Builder setColorIndices(List<Integer> colorIndices) {
            this.colorIndices = Nulls.toEmpty(colorIndices);
            return this;
        }

        Builder setThumbPath(String thumbPath) {
            this.thumbPath = Nulls.toEmpty(thumbPath);
            return this;
        }

        SubItemInfo build() {
            return new SubItemInfo(this);
        }

    }

}
