/*
 * Reads installed resources for rendering: a fun sticker's template.json from its download folder,
 * a palette's colours from the database, and SKU set entries and items through the set DAOs. Every
 * database read goes through YMKDatabase's readable database; querySkuSetRecords alone defers its
 * read until subscription through Single.fromCallable, while the rest query on the calling thread.
 */
package com.renvivel.perfectlib.ph.template;

import com.renvivel.common.io.IO;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.DownloadPathHelper;
import com.renvivel.perfectlib.ymk.template.FunStickerTemplate;

import android.util.Pair;

import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteColorRecord;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteQuery;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetDao;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetEntry;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemDao;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemRecord;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetRecord;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.template.TemplateConsts;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.util.Collections;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Loads the stored colours of palettes and the stored SKU sets.
 */
public final class FunStickerTemplateLoader
{
    /**
     * The fun sticker template (template.json) of the installed sticker, for up to three faces;
     * withFeatures turns on every supported feature (as a live camera uses it), else none (enough
     * to check its version).
     */
    public static FunStickerTemplate load(String guid, boolean withFeatures)
    {
        // IO.makeDirPrefix gives the folder path a trailing "/" so it can serve as the template's
        // base path.
        return FunStickerTemplate.parseTemplate(IO.makeDirPrefix(DownloadPathHelper.getFunStickerFolder(guid).getAbsolutePath()), "template.json", 3,
                                                withFeatures ? Arrays.asList(FunStickerTemplate.SupportedFeature.values())
                                                             : Collections.<FunStickerTemplate.SupportedFeature>emptyList());
    }

    /**
     * The palette's colours, as new objects the caller may change; [] for Palette.NULL.
     */
    public static List<YMKPrimitiveData.MakeupColor> getColors(YMKPrimitiveData.Palette palette)
    {
        // A fresh list each call, so callers may add to or sort it; null and Palette.NULL both
        // return it empty without touching the database.
        final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
        if (palette == null || palette == YMKPrimitiveData.Palette.NULL)
        {
            return colors;
        }
        // One MakeupColor per stored colour record, in the order PaletteQuery returns them.
        for (PaletteColorRecord record : PaletteQuery.queryColors(YMKDatabase.getReadableDatabase(), palette.getPaletteGUID()))
        {
            final PaletteColorRecord.Info info = record.getInfo();
            // The colour is hex text parsed as a long and narrowed to int, so an 8-digit text
            // keeps all 32 bits: "FF336699" is 4281558681 as a long and -13408615 as an int, where
            // parseInt would overflow. The boolean argument is shimmer intensity >= 0, so a
            // negative shimmer intensity makes it false.
            colors.add(new YMKPrimitiveData.MakeupColor((int) Long.parseLong(record.getColor(), 16),
                                                        TemplateConsts.atoi(record.getIntensity()),
                                                        palette.getColorSetGUID(),
                                                        100,
                                                        TemplateConsts.atoi(record.getIntensity()),
                                                        info.getShimmerIntensity() >= 0,
                                                        info.getShimmerIntensity(),
                                                        null,
                                                        info.getShineIntensity(),
                                                        "",
                                                        info.getGlowIntensity(),
                                                        info.getCoverageIntensity(),
                                                        info.getSkinSmoothIntensity()));
        }
        return colors;
    }

    /**
     * The stored SKU sets.
     */
    public static final class SkuSetQuery
    {
        /**
         * Entries of one set, read from the database on the calling thread.
         */
        public static List<SkuSetEntry> getSkuSetEntries(String skuSetGuid)
        {
            return SkuSetDao.queryEntries(YMKDatabase.getReadableDatabase(), skuSetGuid);
        }

        /**
         * The set's items in set order, each with its style in the set.
         */
        public static List<Pair<SkuSetItemRecord, SkuSetItemDao.SkuSetItemStyle>> getSkuSetItems(String skuSetGuid)
        {
            return SkuSetItemDao.queryItemsWithStyle(YMKDatabase.getReadableDatabase(), skuSetGuid);
        }

        /**
         * Like getSkuSetItems but the records only, without their styles.
         */
        public static List<SkuSetItemRecord> getSkuSetItemRecords(String skuSetGuid)
        {
            return SkuSetItemDao.queryItems(YMKDatabase.getReadableDatabase(), skuSetGuid);
        }

        /**
         * The stored sets among the guids (read when subscribed).
         */
        public static Single<Collection<SkuSetRecord>> querySkuSetRecords(List<String> skuSetGuids)
        {
            // The query runs only when the Single is subscribed, and again for each subscription;
            // the guid list is captured by reference, so changes made to it before subscribing are
            // seen.
            return Single.fromCallable(() -> SkuSetDao.queryRecords(YMKDatabase.getReadableDatabase(), skuSetGuids));
        }

        private SkuSetQuery()
        {
        }
    }

    private FunStickerTemplateLoader()
    {
    }
}
