/*
 * Frees cache space by deleting downloaded looks and SKUs, and the database records and files tied
 * to them, until the total tracked size fits a limit. cleanUp first refreshes id-system folder
 * sizes, then sums the sizes in the usage, id-system and download-image tables, and then deletes
 * usage rows in the order IdUsageDao returns them until the sum is at or under the limit. Each row
 * is handled by a Deleter that edits every dependent table inside one SQLite transaction and
 * removes files on disk only after that block returns. A last pass deletes image files that no
 * download-image record still lists. Cancellation is checked between steps through a Future, which
 * aborts the work by throwing SkipCallbackException.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.common.debug.NotAnError;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.core.helper.DatabaseManager;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageInfo;
import com.renvivel.perfectlib.ph.database.ymk.idsystem.IdSystemDao;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao.IdUsageRecord;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao.IdUsageType;
import com.renvivel.perfectlib.ph.database.ymk.look.LookDao;
import com.renvivel.perfectlib.ph.database.ymk.makeupitem.MakeupItemDao;
import com.renvivel.perfectlib.ph.database.ymk.mask.MaskDao;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteDao;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternDao;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuQuery;
import com.renvivel.perfectlib.ph.database.ymk.tattooMask.TattooMaskDao;
import com.renvivel.perfectlib.ph.database.ymk.tattooMask.TattooMaskInfo;
import com.renvivel.perfectlib.ph.database.ymk.texture.TextureDao;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.DownloadPathHelper;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuRemover;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ph.template.IdSystemInfo;
import com.renvivel.perfectlib.ph.template.MaskInfo;
import com.renvivel.perfectlib.ph.template.PatternInfo;
import com.renvivel.perfectlib.ph.template.ReferenceElementInfo;
import com.renvivel.perfectlib.ph.template.TextureInfo;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.template.TemplatePaths;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.base.Predicates;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.renvivel.thirdparty.com.google.common.collect.Lists;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class with static entry points only; the private constructor blocks instances.
 */
@Keep
final class CacheCleaner
{

    /**
     * Returns a Completable that does the cleanup on the io scheduler when subscribed. Images no
     * record refers to are deleted only after the size-based pass completes without error, because
     * andThen runs its second step only after the first one succeeds.
     */
    @Keep
    static Completable cleanUp(final int maxCacheSizeInMb_, final Future<Object> cancelable_)
    {
        // Created when cleanUp is called, not inside the runnable, so the stack logged with it is
        // the caller's stack and not the worker thread's.
        final NotAnError e = new NotAnError();
        Log.d(TAG, "cleanUp", e);
        return Completable.fromRunnable(() -> {
            // Throws SkipCallbackException once the future is cancelled; inside fromRunnable this
            // becomes the Completable's error, so the later steps and the andThen image pass do
            // not run.
            checkNotCanceled(cancelable_);

            Log.d(TAG, "cleanUp::start search", e);

            // megabytes to bytes
            final long maxCacheSize = ((long) maxCacheSizeInMb_) << 20;
            // Sizes must be refreshed from disk before getTotalSize reads IdSystemDao.getSize, or
            // the sum would use stale folder sizes.
            updateIdSystemInfos();
            checkNotCanceled(cancelable_);
            long totalSize = getTotalSize();
            checkNotCanceled(cancelable_);
            // Shifting the long is needed because an int shift overflows: 4096 MB << 20 is 2^32,
            // which wraps to 0 as an int but gives 4294967296 bytes as a long. With 100 MB the
            // limit is 104857600 bytes, and nothing is deleted unless the sum is larger.
            if (totalSize > maxCacheSize)
            {
                Log.d(TAG, "cleanUp::start delete rows", e);

                // Rows are deleted one at a time so the remaining total can be checked after each
                // one. Once it falls to or under the limit, every later row is only logged and
                // kept, so the query's order decides which content survives.
                for (IdUsageRecord row : IdUsageDao.getAllRecords(getDatabase()))
                {
                    if (totalSize <= maxCacheSize)
                    {
                        Log.d(TAG, "Keep row=" + row);
                        continue;
                    }
                    // deleteRows returns the bytes it counted for the row's folder, SKU files,
                    // orphaned images and orphaned id-system folders, so totalSize tracks the
                    // estimate without a new scan.
                    totalSize -= deleteRows(Collections.singleton(row), true);
                    Log.d(TAG, "remaining totalSize=" + totalSize);
                    checkNotCanceled(cancelable_);
                }
            }

            Log.d(TAG, "cleanUp::max cache size=" + maxCacheSize + " bytes, kept size=" + totalSize + " bytes.");
            Log.d(TAG, "cleanUp::end", e);
        })
            .andThen(Completable.fromRunnable(() -> deleteNotReferredImages(cancelable_)))
            .subscribeOn(Schedulers.io());
    }

    /**
     * Recomputes each id-system entry's size from its download folder and writes it back with the
     * same referenced ids, all in one transaction so a failure leaves no part of the refresh
     * written.
     */
    static void updateIdSystemInfos()
    {
        DatabaseTransactions.runInTransaction(getDatabase(), () -> {
            for (IdSystemInfo info : IdSystemDao.getAll(getDatabase()))
            {
                final long size = DownloadPathHelper.getFolderSize(info.getId());
                IdSystemDao.update(getDatabase(), new IdSystemInfo(info.getId(), info.getReferencedIds(), size));
            }
        });
    }

    /**
     * Sums three stored sizes. Download images count only when they are of type SKU or LOOK, so
     * other image types never push the cache over the limit. For example, 50 + 30 + 20 MB in the
     * three tables gives 100 MB.
     */
    static long getTotalSize()
    {
        final long idUsageSize = IdUsageDao.getSize(getDatabase());
        final long idSystemSize = IdSystemDao.getSize(getDatabase());
        final long downloadImageSize = DownloadImageDao.getSize(
            getDatabase(),
            DownloadImageDao.Type.SKU,
            DownloadImageDao.Type.LOOK);
        final long totalSize = idUsageSize + idSystemSize + downloadImageSize;
        Log.d(TAG, "getTotalSize total=" + totalSize + ", idUsageSize=" + idUsageSize + ", idSystemSize=" + idSystemSize + ", downloadImageSize=" + downloadImageSize);
        return totalSize;
    }

    /**
     * Deletes the given usage rows in two phases: database edits for all rows in one transaction,
     * then file deletion for each row. It returns the sum of every Deleter's deletedSize. All
     * Deleters are created before the transaction, so a row of an unsupported type throws before
     * any record changes.
     */
    private static long deleteRows(final Iterable<IdUsageRecord> rows_, boolean resetHandler_)
    {
        final Collection<Deleter> createdDeleters = new ArrayList<>();
        for (IdUsageRecord row : rows_)
        {
            createdDeleters.add(Deleter.create(row));
        }

        DatabaseTransactions.runInTransaction(getDatabase(), () -> {
            // The palette list is read once per call and passed to every Deleter;
            // deleteSkuPatterns uses it to decide which palette patterns it leaves in place.
            final List<String> idsAsReferences = PaletteDao.getAll(getDatabase());
            // One resetter per call, so each handler's status is cleared at most once however many
            // rows of its type are deleted.
            final HandlerStatusResetter resetter = new HandlerStatusResetter(resetHandler_);
            for (Deleter deleter : createdDeleters)
            {
                Log.d(TAG, "delete row record=" + deleter.row);
                // A Deleter fills its lists of files to remove while it edits the records here;
                // deleteRowFiles later depends on those lists.
                deleter.deleteRowData(getDatabase(), idsAsReferences);
                resetter.recordDeletedRow(deleter.row);
            }
        });

        long deletedSize = 0;
        // Files are removed only after runInTransaction returns, so a database edit that throws
        // inside the block leaves the files on disk.
        for (Deleter deleter : createdDeleters)
        {
            Log.d(TAG, "delete row folder=" + deleter.row);
            deleter.deleteRowFiles();
            deletedSize += deleter.deletedSize;
        }

        return deletedSize;
    }

    /**
     * Must run on a worker thread; a null id throws at once. An id with no usage record does
     * nothing, so calling it twice with the same id is harmless.
     */
    static void deleteById(final String id_, final boolean resetHandler_)
    {
        PerfectLib.assertWorkerThread();
        Objects.requireNonNull(id_);

        Log.d(TAG, "[deleteById] id=" + id_, new NotAnError());
        final Optional<IdUsageRecord> row = IdUsageDao.findById(getDatabase(), id_);
        if (row.isPresent())
        {
            Log.d(TAG, "[deleteById] start::id=" + id_);
            deleteRows(Collections.singletonList(row.get()), resetHandler_);
            Log.d(TAG, "[deleteById] end::id=" + id_);
        }
        else
        {
            Log.d(TAG, "[deleteById] no record::id=" + id_);
        }
    }

    /**
     * Deletes every usage row of one type on the io scheduler and always resets the matching
     * handler status. With no rows of that type, deleteRows still runs an empty transaction and
     * returns 0.
     */
    static Completable deleteByType(final IdUsageType type_)
    {
        return Completable.fromRunnable(() -> {
            final List<IdUsageRecord> rows = IdUsageDao.getByType(getDatabase(), type_);
            Log.d(TAG, "[deleteByType] type=" + type_ + ", size=" + rows.size());

            deleteRows(rows, true);
            Log.d(TAG, "[deleteByType] end");
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Deletes every entry in the image download folder whose absolute path is not in the
     * download-image table, directories included, since deleteRecursive is used. Paths are
     * compared as exact strings, so a file counts as referenced only if its stored path matches
     * getAbsolutePath exactly.
     */
    static void deleteNotReferredImages(final Future<Object> cancelable_)
    {
        PerfectLib.assertWorkerThread();

        final Set<String> pathsOfDownloadImage = DownloadImageDao.instance.getPaths(getDatabase());
        checkNotCanceled(cancelable_);
        // The cancel check inside the filter can throw out of listFiles, which stops the scan
        // part-way with nothing deleted yet.
        final File[] files = new File(DownloadFolderHelper.getImagePath())
            .listFiles(pathFile -> {
                checkNotCanceled(cancelable_);
                return !pathsOfDownloadImage.contains(pathFile.getAbsolutePath());
            });

        // listFiles returns null when the folder is missing or cannot be read; that counts as
        // nothing to delete.
        if (files == null)
        {
            return;
        }

        for (File file : files)
        {
            checkNotCanceled(cancelable_);
            Log.d(TAG, "[deleteNotReferredImages] Delete file path=" + file.getAbsolutePath());
            FileUtils.deleteRecursive(file);
        }
    }

    /**
     * Each call asks the DatabaseManager singleton for its writable database instead of caching
     * one in this class.
     */
    static SQLiteDatabase getDatabase()
    {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Lets a caller abort long work at set points. The thrown exception ends the current step, and
     * any database work in an open transaction block ends with it.
     */
    static void checkNotCanceled(final Future<Object> cancelable_)
    {
        if (cancelable_.isCancelled())
        {
            Log.d(TAG, "cleanUp::canceled");
            throw new SkipCallbackException("Cancelable had been canceled.");
        }
    }

    private CacheCleaner()
    {
    }

    private static final String TAG = "CacheCleaner";

    /**
     * Records which content types lost rows and, when resetting is on, clears each affected
     * handler's cached status once. Flags are set even when resetting is off, but then nothing is
     * cleared.
     */
    private static class HandlerStatusResetter
    {
        private final boolean shouldReset;

        private boolean lookChanged;
        private boolean skuChanged;
        private boolean nailChanged;

        private boolean lookReset;
        private boolean skuReset;
        private boolean nailReset;

        HandlerStatusResetter(final boolean shouldReset_)
        {
            shouldReset = shouldReset_;
        }

        /**
         * Called for each deleted row inside the transaction. Deleting two SKU rows and one
         * makeup-look row clears SkuHandler once and LookHandler once; the second SKU row finds
         * skuReset already true. Types not listed in the switch set no flag.
         */
        void recordDeletedRow(final IdUsageRecord row_)
        {
            switch (row_.getType())
            {
                case SKU:
                    skuChanged = true;
                    break;
                case MAKEUP_LOOK:
                    lookChanged = true;
                    break;
                case NAIL_LOOK:
                    nailChanged = true;
                    break;
            }

            if (!shouldReset)
            {
                return;
            }

            if (skuChanged && !skuReset)
            {
                SkuHandler.clearStatus();
                skuReset = true;
            }
            if (lookChanged && !lookReset)
            {
                LookHandler.clearStatusPreferences();
                lookReset = true;
            }
            if (nailChanged && !nailReset)
            {
                NailLookHandler.clearMessageDigest();
                nailReset = true;
            }
        }
    }

    /**
     * Holds the per-row plan for one usage record. deleteRowData edits the database and fills the
     * lists of files and sizes to remove, and deleteRowFiles later deletes those files and adds up
     * deletedSize. The two calls must happen in that order on the same instance.
     */
    abstract static class Deleter
    {
        final IdUsageRecord row;
        final List<PatternInfo> patternsToDelete = new ArrayList<>();
        /**
         * Patterns that lost some thumbnails but still keep at least one, keyed by id, so a
         * pattern reached through more than one folder keeps all its earlier trims.
         */
        final Map<String, PatternInfo> updatedPatterns = new HashMap<>();
        final List<TextureInfo> texturesToUpdate = new ArrayList<>();
        final List<ProductRecord> skusToDelete = new ArrayList<>();
        /**
         * Id-system entries whose last reference was this row; their folders are also scanned for
         * patterns and are deleted from disk later.
         */
        final List<IdSystemInfo> idSystemInfosToDelete = new ArrayList<>();
        final List<DownloadImageInfo> downloadImagesToDelete = new ArrayList<>();
        /**
         * Bytes counted as freed, built up only by deleteRowFiles and deleteStoredFiles.
         */
        long deletedSize;

        /**
         * SKU rows get a SkuDeleter, makeup and nail look rows share LookDeleter, and any other
         * type throws UnsupportedOperationException.
         */
        static Deleter create(final IdUsageRecord row_)
        {
            switch (row_.getType())
            {
                case SKU:
                    return new SkuDeleter(row_);
                case MAKEUP_LOOK:
                case NAIL_LOOK:
                    return new LookDeleter(row_);
                default:
                    throw new UnsupportedOperationException("Unsupported type=" + row_.getType());
            }
        }

        private Deleter(final IdUsageRecord _row)
        {
            row = _row;
        }

        abstract void deleteRowRecords(final SQLiteDatabase database_);

        abstract void deleteRowFiles();

        /**
         * Order matters here: updateIdSystemInfos must run first because updatePatternInfos scans
         * the folders it queues. The row's own records and the usage record are removed last,
         * after everything that still reads them by row id.
         */
        void deleteRowData(final SQLiteDatabase database_, final List<String> idsAsReferences_)
        {
            updateIdSystemInfos(database_);
            updatePatternInfos(database_);
            updateTextureInfos(database_);
            updateReferenceElementInfos(database_);
            updateDownloadImageInfos(database_);

            deleteSkuPatterns(database_, idsAsReferences_);

            deleteRowRecords(database_);
            IdUsageDao.deleteRecord(database_, row.getId());
        }

        /**
         * Scans the row's folder and then every orphaned id-system folder, so a pattern can be
         * trimmed several times before the final list is written. Only the row's folder is passed
         * on when mask and tattoo-mask paths are cleaned.
         */
        private void updatePatternInfos(SQLiteDatabase database_)
        {
            final String folderPath = row.getFolderPath();
            scanPatterns(database_, folderPath);
            for (IdSystemInfo info : idSystemInfosToDelete)
            {
                scanPatterns(database_, DownloadPathHelper.getFolder(info.getId()).getAbsolutePath());
            }
            // Patterns left with no thumbnails are marked with updateAll(..., false), and their
            // masks, tattoo masks and pattern-query rows are deleted. Patterns that still keep
            // thumbnails are rewritten in the next step.
            deletePatternDependents(database_, patternsToDelete);
            cleanPatternReferences(database_, updatedPatterns.values(), folderPath);
        }

        /**
         * Starts from the trimmed copy when a pattern was already seen, so removals add up. For
         * example, thumbs [/a/x, /b/y] become [/b/y] after scanning /a, and [] after scanning /b,
         * so the pattern moves from updatedPatterns to patternsToDelete.
         */
        private void scanPatterns(SQLiteDatabase database_, String folderPath_)
        {
            for (PatternInfo info : PatternDao.getByPath(database_, folderPath_))
            {
                final PatternInfo updatedPatternInfo = updatedPatterns.get(info.getId());
                final PatternInfo patternToDelete;
                if (updatedPatternInfo != null)
                {
                    Log.d(TAG, "scanPatternsAndUpdate updatedPatternInfo=" + updatedPatternInfo.describe());
                    patternToDelete = removePathFromPatternInfo(updatedPatternInfo, folderPath_);
                }
                else
                {
                    Log.d(TAG, "scanPatternsAndUpdate patternInfo=" + info.describe());
                    patternToDelete = removePathFromPatternInfo(info, folderPath_);
                }

                if (patternToDelete.getThumbPaths().isEmpty())
                {
                    patternsToDelete.add(patternToDelete);
                    updatedPatterns.remove(patternToDelete.getId());
                }
                else
                {
                    updatedPatterns.put(patternToDelete.getId(), patternToDelete);
                }
            }
        }

        /**
         * Every texture with a path under the row's folder is rewritten with those thumbnails
         * removed. Unlike patterns, a texture left with no thumbnails is kept and written back.
         */
        private void updateTextureInfos(SQLiteDatabase database_)
        {
            final String folderPath = row.getFolderPath();
            for (TextureInfo info : TextureDao.getByPath(database_, folderPath))
            {
                Log.d(TAG, "scanTextureAndUpdate TextureInfo=" + info.getDescription());
                TextureInfo textureToUpdate = removePathFromTextureInfo(info, folderPath);
                texturesToUpdate.add(textureToUpdate);
            }

            deleteTextureInfos(database_, texturesToUpdate);
        }

        /**
         * Returns a copy without the thumbnail paths that start with the folder string and leaves
         * info_ unchanged. The match is a plain string prefix, not a path-segment comparison.
         */
        private static PatternInfo removePathFromPatternInfo(final PatternInfo info_, String folderPath_)
        {
            Log.d(TAG, "removePathFromPatternInfo::patternId=" + info_.getId() + ", folderPath=" + folderPath_);
            final List<String> ret = new ArrayList<>(info_.getThumbPaths());
            for (Iterator<String> iterator = ret.iterator(); iterator.hasNext(); )
            {
                String path = iterator.next();
                if (path.startsWith(folderPath_))
                {
                    iterator.remove();
                    Log.d(TAG, "removePathFromPatternInfo::patternId=" + info_.getId() + ", deleted thumb path=" + path);
                }
            }

            return new PatternInfo.Builder(info_).setThumbPaths(ret).build();
        }

        /**
         * Same prefix trimming as for patterns, applied to a copy of the texture's thumbnail list.
         */
        private static TextureInfo removePathFromTextureInfo(final TextureInfo info_, String folderPath_)
        {
            Log.d(TAG, "removePathFromTextureInfo::textureId=" + info_.getId() + ", folderPath=" + folderPath_);
            final List<String> ret = new ArrayList<>(info_.getThumbPaths());
            for (Iterator<String> iterator = ret.iterator(); iterator.hasNext(); )
            {
                String path = iterator.next();
                if (path.startsWith(folderPath_))
                {
                    iterator.remove();
                    Log.d(TAG, "removePathFromTextureInfo::textureId=" + info_.getId() + ", deleted thumb path=" + path);
                }
            }

            return new TextureInfo.Builder(info_).setThumbPaths(ret).build();
        }

        /**
         * Lists.transform gives a lazy view, so the ids are read from entities_ each time a DAO
         * walks the list.
         */
        private static void deletePatternDependents(SQLiteDatabase database_, List<PatternInfo> entities_)
        {
            final List<String> ids = Lists.transform(entities_, input -> Objects.requireNonNull(input).getId());

            PatternDao.updateAll(database_, ids, false);
            MaskDao.deleteByIds(database_, ids);
            TattooMaskDao.deleteByIds(database_, ids);
            PatternQuery.deleteByPatternIds(database_, ids);
        }

        /**
         * Writes each trimmed pattern, then strips the folder's paths from its masks and tattoo
         * masks.
         */
        private static void cleanPatternReferences(SQLiteDatabase database_, Iterable<PatternInfo> entities_, String folderPath_)
        {
            for (PatternInfo pattern : entities_)
            {
                PatternDao.update(database_, pattern);
                updateMaskInfoDb(database_, pattern.getId(), folderPath_);
                updateTattooMaskInfoDb(database_, pattern.getId(), folderPath_);
            }
        }

        /**
         * Despite the name, each texture is written back through TextureDao.update; nothing is
         * deleted here.
         */
        private static void deleteTextureInfos(SQLiteDatabase database_, Iterable<TextureInfo> entities_)
        {
            for (TextureInfo texture : entities_)
            {
                TextureDao.update(database_, texture);
            }
        }

        /**
         * Removes entries in place through the iterator, so entities_ must be a mutable
         * collection; callers pass fresh ArrayList copies.
         */
        private static void removeFolderPaths(final Iterable<String> entities_, String folderPath_)
        {
            for (Iterator<String> iterator = entities_.iterator(); iterator.hasNext(); )
            {
                if (iterator.next().startsWith(folderPath_))
                {
                    iterator.remove();
                }
            }
        }

        /**
         * Rebuilds every mask of the pattern without paths under the folder, in the mask, source,
         * thumbnail, detail and extra-JSON fields. It then deletes the old rows by id and writes
         * each rebuilt mask back.
         */
        private static void updateMaskInfoDb(SQLiteDatabase database_, final String patternId_, String folderPath_)
        {
            Log.d(TAG, "updateMaskInfoDb::patternId=" + patternId_ + ", folderPath=" + folderPath_);
            final Collection<MaskInfo> maskInfosToUpDate = new ArrayList<>();
            final List<MaskInfo> entities = MaskDao.getByPatternId(database_, patternId_);
            for (MaskInfo mask : entities)
            {
                final ArrayList<String> maskPaths = new ArrayList<>(mask.getMaskPaths());
                removeFolderPaths(maskPaths, folderPath_);

                final ArrayList<String> sourcePaths = new ArrayList<>(mask.getSourcePaths());
                removeFolderPaths(sourcePaths, folderPath_);

                final ArrayList<String> thumbPaths = new ArrayList<>(mask.getThumbPaths());
                removeFolderPaths(thumbPaths, folderPath_);

                final ArrayList<String> detailPaths = new ArrayList<>(mask.getDetailPaths());
                removeFolderPaths(detailPaths, folderPath_);

                maskInfosToUpDate.add(new MaskInfo.Builder(mask)
                    .setMaskPaths(maskPaths)
                    .setExtra(getUpdatedMaskInfoExtra(mask, folderPath_))
                    .setSourcePaths(sourcePaths)
                    .setThumbPaths(thumbPaths)
                    .setDetailPaths(detailPaths)
                    .build());
            }

            // ImmutableSet drops repeated ids while keeping their first order, so each id is
            // passed once to deleteByIds.
            MaskDao.deleteByIds(database_, ImmutableSet.copyOf(Lists.transform(entities, input -> Objects.requireNonNull(input).getId())).asList());
            for (MaskInfo mask : maskInfosToUpDate)
            {
                MaskDao.update(database_, mask);
            }
        }

        /**
         * Filters the shapesrc3d, imagesrc and secondsrc arrays in the extra JSON and leaves other
         * keys as they are. If parsing or any step throws, the original extra string is returned
         * unchanged.
         */
        private static String getUpdatedMaskInfoExtra(MaskInfo maskInfo_, String folderPath_)
        {
            String result = maskInfo_.getExtra();
            try
            {
                final JSONObject extraJson = new JSONObject(result);

                // update shapesrc3d
                ArrayList<String> paths = new ArrayList<>(TemplatePaths.toStringList(extraJson.optJSONArray("shapesrc3d")));
                removeFolderPaths(paths, folderPath_);
                extraJson.put("shapesrc3d", new JSONArray(paths));

                // update imagesrc
                paths = new ArrayList<>(TemplatePaths.toStringList(extraJson.optJSONArray("imagesrc")));
                removeFolderPaths(paths, folderPath_);
                extraJson.put("imagesrc", new JSONArray(paths));

                // update secondsrc
                paths = new ArrayList<>(TemplatePaths.toStringList(extraJson.optJSONArray("secondsrc")));
                removeFolderPaths(paths, folderPath_);
                extraJson.put("secondsrc", new JSONArray(paths));

                result = extraJson.toString();
            }
            catch (Throwable e)
            {
                Log.e(TAG, "getUpdatedMaskInfoExtra failed", e);
            }
            return result;
        }

        /**
         * Same delete-then-write rebuild as for masks, with a single path list per tattoo mask.
         */
        private static void updateTattooMaskInfoDb(SQLiteDatabase database_, final String patternId_, String folderPath_)
        {
            final Collection<TattooMaskInfo> maskInfosToUpDate = new ArrayList<>();
            final List<TattooMaskInfo> entities = TattooMaskDao.getByPatternId(database_, patternId_);
            for (TattooMaskInfo mask : entities)
            {
                final ArrayList<String> paths = new ArrayList<>(mask.getPaths());
                removeFolderPaths(paths, folderPath_);

                maskInfosToUpDate.add(new TattooMaskInfo.Builder(mask)
                    .setPaths(paths)
                    .build());
            }

            TattooMaskDao.deleteByIds(database_, ImmutableSet.copyOf(Lists.transform(entities, input -> Objects.requireNonNull(input).getId())).asList());
            for (TattooMaskInfo mask : maskInfosToUpDate)
            {
                TattooMaskDao.update(database_, mask);
            }
        }

        /**
         * Removes this row's id from every makeup item that references it. An item left with no
         * referenced ids is still written back and kept.
         */
        private void updateReferenceElementInfos(SQLiteDatabase database_)
        {
            for (ReferenceElementInfo info : MakeupItemDao.getByReferencedId(database_, row.getId()))
            {
                Log.d(TAG, "scanReferenceElementInfosAndUpdateDb referenceElementInfo=" + info.describe());
                ReferenceElementInfo updatedInfo = removeReferencedIdFromInfo(info, row.getId());
                MakeupItemDao.update(database_, updatedInfo);
            }
        }

        /**
         * Removes every copy of the id, not just the first, so a list such as [a, b, a] becomes
         * [b].
         */
        private static ReferenceElementInfo removeReferencedIdFromInfo(ReferenceElementInfo info_, String referencedId_)
        {
            Log.d(TAG, "removeReferencedIdFromInfo::referenceElementInfoId=" + info_.getId() + ", referencedId=" + referencedId_);
            List<String> ret = new ArrayList<>(info_.getReferencedIds());
            for (Iterator<String> iterator = ret.iterator(); iterator.hasNext(); )
            {
                String id = iterator.next();
                if (id.equals(referencedId_))
                {
                    iterator.remove();
                }
            }
            return new ReferenceElementInfo(info_.getId(), ret);
        }

        /**
         * An id-system entry left with no references is deleted now and queued so its folder is
         * scanned and removed. Otherwise it is written back with the shorter list. For example,
         * refs [row, other] become [other] and the entry stays.
         */
        private void updateIdSystemInfos(SQLiteDatabase database_)
        {
            for (IdSystemInfo info : IdSystemDao.getByReferencedId(database_, row.getId()))
            {
                Log.d(TAG, "scanIdSystemInfosAndUpdateDb IdSystemInfo=" + info.describe());
                IdSystemInfo updatedInfo = removeReferencedIdFromIdSystemInfo(info, row.getId());

                if (MoreCollections.isEmpty(updatedInfo.getReferencedIds()))
                {
                    IdSystemDao.delete(database_, updatedInfo.getId());
                    idSystemInfosToDelete.add(updatedInfo);
                }
                else
                {
                    IdSystemDao.update(database_, updatedInfo);
                }
            }
        }

        private static IdSystemInfo removeReferencedIdFromIdSystemInfo(IdSystemInfo info_, String referencedId_)
        {
            Log.d(TAG, "removeReferencedIdFromInfo::idSystemInfoId=" + info_.getId() + ", referencedId=" + referencedId_);
            List<String> ret = new ArrayList<>(info_.getReferencedIds());
            for (Iterator<String> iterator = ret.iterator(); iterator.hasNext(); )
            {
                String id = iterator.next();
                if (id.equals(referencedId_))
                {
                    iterator.remove();
                }
            }
            // Keeps the stored size so deleteStoredFiles can add it to deletedSize when the folder
            // is removed.
            return new IdSystemInfo(info_.getId(), ret, info_.getSize());
        }

        private void updateDownloadImageInfos(SQLiteDatabase database_)
        {
            // Images are read before this product's links are deleted, and the references are
            // checked afterwards, so getReferences no longer counts this row. An image whose
            // reference list comes back empty is queued for file deletion.
            final List<DownloadImageInfo> downloadImageInfos = DownloadImageDao.instance.queryByProductId(database_, row.getId());
            DownloadImageDao.instance.deleteByProductId(database_, row.getId());

            for (DownloadImageInfo info : downloadImageInfos)
            {
                Log.d(TAG, "scanDownloadImagesAndUpdateDb DownloadImageInfo=" + info.describe());
                final List<String> ownerIdList = DownloadImageDao.instance.getReferences(database_, info.getId());
                if (ownerIdList.isEmpty())
                {
                    downloadImagesToDelete.add(info);
                }
            }
        }

        /**
         * Applies only to SKU rows whose product is found and whose beauty mode is not
         * pattern-first. For those, it deletes the patterns of this SKU's palettes, except
         * palettes that appear in the list read at the start of the transaction.
         */
        private void deleteSkuPatterns(SQLiteDatabase database_, Collection<String> idsAsReferences_)
        {
            if (row.getType() != IdUsageType.SKU)
            {
                return;
            }

            final Optional<ProductRecord> productRecord = SkuQuery.findProduct(database_, row.getId());
            if (!productRecord.isPresent())
            {
                Log.w(TAG, "Can't find sku.");
                return;
            }

            final BeautyMode beautyMode = BeautyModeChecker.toBeautyMode(productRecord.get().getType());
            if (BeautyModeChecker.isPatternFirst(beautyMode))
            {
                Log.d(TAG, "Skip pattern major sku. beautyMode=" + beautyMode);
                return;
            }

            PatternQuery.deleteByPaletteIds(
                database_,
                FluentIterable.from(PaletteDao.getByIds(database_, Collections.singletonList(row.getId())))
                    .filter(Predicates.not(Predicates.in(idsAsReferences_))).toList());
        }

        /**
         * Adds each queued item's stored size even when its path or id is empty and nothing is
         * deleted, so deletedSize follows the records rather than the files actually removed.
         */
        void deleteStoredFiles()
        {
            for (DownloadImageInfo downloadImageInfo : downloadImagesToDelete)
            {
                String pathOfImage = downloadImageInfo.getFilePath();
                if (!TextUtils.isEmpty(pathOfImage))
                {
                    FileUtils.deleteRecursive(new File(pathOfImage));
                }
                deletedSize += downloadImageInfo.getSize();
            }

            for (IdSystemInfo info : idSystemInfosToDelete)
            {
                final String idOfFolder = info.getId();
                if (!TextUtils.isEmpty(idOfFolder))
                {
                    FileUtils.deleteRecursive(DownloadPathHelper.getFolder(idOfFolder));
                }
                deletedSize += info.getSize();
            }
        }

        /**
         * Look rows own their whole folder, so the folder is deleted and the row's full size is
         * counted at once.
         */
        private static final class LookDeleter extends Deleter
        {
            private LookDeleter(IdUsageRecord row_)
            {
                super(row_);
            }

            @Override
            void deleteRowRecords(SQLiteDatabase database_)
            {
                LookDao.deleteById(database_, row.getId());
                // Removing the stored modified date keeps LookHandler's record in step with the
                // deleted look.
                LookHandler.removeModifiedDate(row.getId());
            }

            @Override
            void deleteRowFiles()
            {
                FileUtils.deleteRecursive(new File(row.getFolderPath()));
                deletedSize += row.getSize();
                deleteStoredFiles();
            }
        }

        /**
         * SKU files are removed through SkuRemover for the product record found during the
         * transaction. If no product was found, only shared images and id-system folders are
         * removed.
         */
        private static final class SkuDeleter extends Deleter
        {
            private SkuDeleter(IdUsageRecord row_)
            {
                super(row_);
            }

            @Override
            void deleteRowRecords(SQLiteDatabase database_)
            {
                final String skuId = row.getId();
                // The product record is saved before the SKU row is deleted, because SkuRemover
                // needs it after the transaction ends.
                final Optional<ProductRecord> sku = SkuQuery.findProduct(database_, skuId, true);
                if (sku.isPresent())
                {
                    skusToDelete.add(sku.get());
                    SkuDao.deleteById(database_, skuId);
                }
            }

            @Override
            void deleteRowFiles()
            {
                // skusToDelete gets at most one entry per Deleter, because deleteRowRecords runs
                // once, so the row's size is added once, or not at all when no product was found.
                for (ProductRecord productRecord : skusToDelete)
                {
                    SkuRemover.remove(productRecord);
                    deletedSize += row.getSize();
                }
                deleteStoredFiles();
            }
        }
    }
}
