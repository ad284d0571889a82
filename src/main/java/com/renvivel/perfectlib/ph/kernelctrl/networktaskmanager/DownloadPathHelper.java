/*
 * Maps ID-system item guids to folders under the ID-system data path and makes those items
 * available locally. filterPatterns reports which pattern guids have no IdSystemDao row. download
 * handles template items one at a time: a stored item just gets a row for the SKU; any other item
 * has its ZIP URL fetched through NetworkCache, is unzipped into its folder, and its
 * makeup_template.xml is parsed and saved alongside its IdSystemDao row. Every step uses
 * getFolder, so downloads and later lookups agree on where an item lives.
 */
package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import com.renvivel.common.io.IO;
import com.renvivel.common.network.DownloadHandle;
import com.renvivel.common.network.DownloadKey;
import com.renvivel.common.network.DownloadTaskHelper;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.exceptions.IdSystemDataNotFoundException;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.idsystem.IdSystemDao;
import com.renvivel.perfectlib.ph.template.IdSystemInfo;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ph.template.idc.IdcPatternInfo;
import com.renvivel.perfectlib.ph.utility.networkcache.NetworkCache;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download.DownloadStateMonitors;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.DownloadPriority;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.NetworkTaskManagerHolder;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The folders of ID-system items (patterns, palettes, textures and fun stickers a SKU or look
 * uses) under the ID-system data folder, and their download.
 */
public final class DownloadPathHelper {
    private static final String TAG = "DownloadPathHelper";

    public static File getFolder(String id) {
        // The folder is named by the id alone, so a guid has one folder whichever SKU uses it.
        return new File(DownloadFolderHelper.getIdSystemDataPath(), id);
    }

    public static File getFunStickerFolder(String guid) {
        return getFolder(guid);
    }

    /**
     * Bytes of the item's folder; 0 when it isn't there.
     */
    public static long getFolderSize(String id) {
        return FileUtils.getDirSize(getFolder(id));
    }

    /**
     * The patterns still to download for the SKU: those the store has no ID-system item of.
     *
     * @param caller a number naming the calling step, for the log
     */
    public static Collection<String> filterPatterns(List<String> patternGuids, String skuGuid, int caller) {
        final List<String> missing = new ArrayList<>();
        for (String guid : patternGuids) {
            // Each guid costs one query on the readable database; a guid listed twice is checked
            // twice and can appear twice in the result.
            if (!IdSystemDao.query(YMKDatabase.getReadableDatabase(), guid).isPresent()) {
                missing.add(guid);
            }
        }
        Log.d(TAG, "[filterPatterns] caller=" + caller + ", skuGuid=" + skuGuid + ", missing=" + missing);
        return missing;
    }

    /**
     * Makes each item available to the SKU: an item the store has gains the SKU as a referrer;
     * any other is asked of the server, its content ZIP downloaded into its folder and its
     * template stored. Gives the items' folders.
     */
    public static Single<List<File>> download(Set<MakeupTemplateParser.TemplateItem> items, String skuGuid,
                                              NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable) {
        // concatMapSingle subscribes to each install only after the previous one succeeds. Items
        // therefore download one after another, folders come back in the set's iteration order,
        // and the first failure ends the whole download with that error.
        return Observable.fromIterable(items)
                .concatMapSingle(item -> install(item.getGuid(), skuGuid, priority, cancelable))
                .toList();
    }

    private static Single<File> install(String guid, String skuGuid, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable) {
        // defer postpones the cancel check and the store lookup until subscription, so each item
        // is checked when its turn comes, after the items before it have been stored.
        return Single.defer(() -> {
            cancelable.throwIfCanceled();
            if (IdSystemDao.query(YMKDatabase.getReadableDatabase(), guid).isPresent()) {
                // No network work happens for a stored item; this row records the SKU against it,
                // and the existing folder is returned.
                IdSystemDao.insert(YMKDatabase.getWritableDatabase(), new IdSystemInfo(guid, skuGuid));
                return Single.just(getFolder(guid));
            }
            return new NetworkCache.Builder(Collections.singletonList(guid)).build()
                    .map(response -> {
                        for (IdcPatternInfo pattern : response.getPatterns()) {
                            // Only the response entry whose guid matches and that carries a
                            // non-empty ZIP URL is used. Any other response becomes an
                            // IdSystemDataNotFoundException, which fails this item's Single.
                            if (guid.equals(pattern.attr_guid) && !TextUtils.isEmpty(pattern.attr_itemZIP)) {
                                return pattern.attr_itemZIP;
                            }
                        }
                        throw new IdSystemDataNotFoundException("No content ZIP of ID-system item '" + guid + "'");
                    })
                    .flatMap(zipUrl -> {
                        final File folder = getFolder(guid);
                        // The parent is the ID-system data folder; creating it first lets the
                        // temporary file beside the item folder be written.
                        folder.getParentFile().mkdirs();
                        final DownloadHandle handle = new DownloadTaskHelper.FileDownloader()
                                .setURI(NetworkManager.getHeDomainUri(zipUrl))
                                .setKey(DownloadKey.Guid.make(guid))
                                .setMonitor(DownloadStateMonitors.DEFAULT)
                                .setPriority(priority)
                                .setThreadPriority(DownloadPriority.getDownloadPriority())
                                .setDestination(new File(folder.getParentFile(), guid + "_tmp"))
                                .setWithUnZip(folder)
                                .startDownload(NetworkTaskManagerHolder.get());
                        // Registering the handle lets a cancel of the cancelable cancel this
                        // download while it runs.
                        cancelable.addDownloadHandles(Collections.singletonList(handle));
                        return handle.toSingle();
                    })
                    .map(report -> {
                        final File folder = report.getFile();
                        // The template is read from the folder the report gives, passed with a
                        // directory prefix so that file names can be appended to it.
                        final MakeupTemplateParser.ParsedTemplate template = MakeupTemplateParser.parseTemplate(
                                IO.makeDirPrefix(folder.getAbsolutePath()), "makeup_template.xml", YMKPrimitiveData.SourceType.DOWNLOAD);
                        // Both writes run inside runInTransaction on the writable database. The
                        // IdSystemDao row, which makes later calls skip the download, is written
                        // only after the template has been saved.
                        DatabaseTransactions.runInTransaction(YMKDatabase.getWritableDatabase(), () -> {
                            MakeupTemplateParser.saveTemplate(template);
                            IdSystemDao.insert(YMKDatabase.getWritableDatabase(), new IdSystemInfo(guid, skuGuid));
                        });
                        return folder;
                    });
        });
    }

    private DownloadPathHelper() {
    }
}
