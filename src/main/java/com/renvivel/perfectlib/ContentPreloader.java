/*
 * Copies bundled content into app storage and the makeup database: ID-system components, fun
 * stickers, SKUs, looks and per-feature mapping tables. The content comes from packaged assets or
 * from a local test folder. preload() runs the five stages strictly one after another as
 * Completables. The first four stages turn their own failures into completion, and every stage
 * drops failed items, recording each per-item problem in `issues` under the content id so the next
 * item still runs. The shared `preloadedIds` set records which component ids are present, so the
 * SKU and look stages can confirm that the patterns and reference elements they need were loaded
 * by earlier stages. The path fields, together with `isLocalFolder`, decide how each read helper
 * opens files.
 */
package com.renvivel.perfectlib;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.common.PfCommons;
import com.renvivel.common.android.Apk;
import com.renvivel.common.downloader.UnzipHelper;
import com.renvivel.common.gson.GsonHelper;
import com.renvivel.common.gson.Gsonlizable;
import com.renvivel.common.io.IO;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.exceptions.ContentIssueException;
import com.renvivel.perfectlib.exceptions.FunStickerNotSupportedException;
import com.renvivel.perfectlib.exceptions.LookNotSupportedException;
import com.renvivel.perfectlib.exceptions.SkuNotSupportedException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.camera.panel.LookInstaller;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.idsystem.IdSystemDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.database.ymk.makeupitem.MakeupItemDao;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuQuery;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.database.ymk.texture.TextureDao;
import com.renvivel.perfectlib.ph.kernelctrl.networkmanager.task.LookMetadataParser;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.DownloadPathHelper;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sdk.MappingTableResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku.SkuMetadataParser;
import com.renvivel.perfectlib.ph.kernelctrl.sku.ContentZipTask;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuResourceTask;
import com.renvivel.perfectlib.ph.kernelctrl.sku.ImageZipTask;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuZipPathResolver;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ph.template.IdSystemInfo;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ph.template.FunStickerTemplateLoader;
import com.renvivel.perfectlib.ph.template.idc.IdcPatternInfo;
import com.renvivel.perfectlib.ymk.kernelctrl.BaseConfigHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GsonBaseResponse;
import com.renvivel.perfectlib.ymk.model.ItemSubType;
import com.renvivel.perfectlib.ymk.model.SkuBeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.template.FunStickerTemplate;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;
import com.renvivel.thirdparty.com.google.common.io.ByteStreams;
import com.renvivel.thirdparty.com.google.common.io.Closeables;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.internal.functions.Functions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All five content paths come from one root and are fixed at construction. The asset-versus-file
 * choice in isLocalFolder then steers every read helper the same way.
 */
@Keep
final class ContentPreloader {

    private static final String TAG = "ContentPreloader";

    /**
     * True only when the preload test folder exists on disk. listFolderEntries, readFileText,
     * copyComponent and unzipComponent then use java.io files instead of the application's
     * AssetManager.
     */
    final boolean isLocalFolder;
    /**
     * Unlike the other paths, this one has no trailing "/", so callers pass it through
     * IO.makeDirPrefix before appending a component id.
     */
    final String builtInPath;
    /**
     * Includes the quality subfolder, so only the SD or the HD set of fun stickers is ever read,
     * never both.
     */
    final String funStickerPath;
    final String skuPath;
    final String lookPath;
    /**
     * Folder holding one "<FEATURE_TYPE>.json" file per feature type, read by
     * preloadMappingTables.
     */
    final String mappingPath;
    /**
     * Sink for per-item failures, keyed by content guid. Stages keep running after each put.
     */
    final PerfectLib.InitialCallbackWrapper issues;
    /**
     * Only Configuration.ImageSource.FILE makes getRoomFolder extract an image zip. The value is
     * also handed to SkuDataForProtocol.create.
     */
    final Configuration.ImageSource imageSource;
    /**
     * Ids of components known to be installed. It is filled by the ID-system, fun sticker and look
     * stages, including ids skipped because they are already in the database, and read by
     * preloadSingleSku, isDownloadComponentsIntact and LookInstaller. The set is backed by a
     * ConcurrentHashMap, so adds and lookups from different Rx callbacks need no extra locking.
     */
    final Set<String> preloadedIds = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * The test folder check comes first, so an existing preload test folder overrides `path` even
     * when `path` is external. Otherwise only an asset path is accepted. For an asset path
     * "content", funStickerPath becomes the prefixed folder plus "FunSticker/HD/" unless SD
     * quality is requested.
     */
    @Keep
    ContentPreloader(Path path, PerfectLib.InitialCallbackWrapper issues, Configuration.ImageSource imageSource, Configuration.FunStickerQuality funStickerQuality) {
        // debug path for preload test
        final String rootFolder = BaseConfigHelper.DEBUG_ROOT_FOLDER + "preloadTest/";
        final File testFolder = new File(rootFolder);

        // Any quality other than SD, null included, selects the HD folder.
        final String quality = funStickerQuality == Configuration.FunStickerQuality.SD ? "SD" : "HD";
        if (testFolder.isDirectory()) {
            Log.d(TAG, "preload test folder exist! use this folder to preload content");
            isLocalFolder = true;
            builtInPath = rootFolder + "Built-in";
            funStickerPath = rootFolder + "FunSticker/" + quality + "/";
            skuPath = rootFolder + "SKU/";
            lookPath = rootFolder + "LOOK/";
            mappingPath = rootFolder + "MAPPING/";
        } else if (path.isAssets) {
            Log.d(TAG, "use assets folder to preload content");
            isLocalFolder = false;
            // The asset prefix is built once and shared by all five paths, so every content kind
            // must sit in its own fixed subfolder under the same asset root.
            String prefix = IO.makeDirPrefix(path.path);
            builtInPath = prefix + "Built-in";
            funStickerPath = prefix + "FunSticker/" + quality + "/";
            skuPath = prefix + "SKU/";
            lookPath = prefix + "LOOK/";
            mappingPath = prefix + "MAPPING/";
        } else {
            // Neither branch matched, so no instance is created; external storage cannot be a
            // content source.
            throw new UnsupportedOperationException("External path isn't supported.");
        }
        this.issues = issues;
        this.imageSource = imageSource;
    }

    /**
     * Completable.using takes System.nanoTime as the resource, and its disposer logs the elapsed
     * time whether the chain completes or fails. For example, 1,000,000,000 ns at start and
     * 1,250,000,000 ns at the end logs 250 ms. Because andThen subscribes each stage only after
     * the previous one completes, the SKU and look checks see every id the first two stages added
     * to preloadedIds.
     */
    @Keep
    @SuppressWarnings("WeakerAccess")
    Completable preload() {
        // Runs every preload step in order and logs the total time once done.
        return Completable.using(System::nanoTime,
                startTime -> preloadIdSystemContent()
                        .andThen(preloadFunStickerContent())
                        .andThen(preloadSku())
                        .andThen(preloadLook())
                        .andThen(preloadMappingTables()),
                startTime -> Log.d(TAG, "preload total time=" + (System.nanoTime() - startTime) / 1000000L + " ms"));
    }

    /**
     * Treats each entry under builtInPath as a component id. Ids that already have a pattern or
     * texture row are skipped. For the rest, "<id>/content.zip" is unzipped into the ID-system
     * data folder, its makeup_template.xml is parsed, and the template is stored together with an
     * ID-system row.
     */
    final Completable preloadIdSystemContent() {
        // File.list returns null when the path is not a directory. requireNonNull turns that into
        // an error, which the outer handler below logs before completing the stage.
        return Observable.fromCallable(() -> Objects.requireNonNull(listFolderEntries(), "asset folder is invalid, path=" + builtInPath))
                .flatMapIterable(Arrays::asList)
                .map(name -> new File(name).getName())
                .filter(id -> !TextUtils.isEmpty(id))
                .filter(id -> {
                    SQLiteDatabase database = YMKDatabase.getReadableDatabase();
                    // A component is copied only when neither a pattern nor a texture row exists
                    // for the id.
                    if (PatternDao.get(database, id) == null && TextureDao.get(database, id) == null) {
                        return true;
                    }
                    // Already-present ids are still recorded so that SKUs and looks depending on
                    // them pass their checks on later runs.
                    preloadedIds.add(id);
                    Log.d(TAG, "[preloadIdSystemContent] pass already in database component, id=" + id);
                    return false;
                })
                .flatMapSingle(id -> Single.fromCallable(() -> {
                    Log.d(TAG, "[preloadIdSystemContent] copy component id=" + id);
                    String zipPath = IO.makeDirPrefix(builtInPath) + IO.makeDirPrefix(id) + "content.zip";
                    File folder = new File(DownloadFolderHelper.getIdSystemDataPath(), id);
                    unzipComponent(zipPath, folder);
                    Log.d(TAG, "[preloadIdSystemContent] parse and insert component id=" + id);
                    MakeupTemplateParser.ParsedTemplate result = MakeupTemplateParser.parseTemplate(IO.makeDirPrefix(folder.getAbsolutePath()),
                            "makeup_template.xml", YMKPrimitiveData.SourceType.DOWNLOAD);
                    // The parsed template and the ID-system row are written inside one
                    // runInTransaction call on the writable database.
                    DatabaseTransactions.runInTransaction(YMKDatabase.getWritableDatabase(), () -> {
                        MakeupTemplateParser.saveTemplate(result);
                        IdSystemDao.insert(YMKDatabase.getWritableDatabase(), new IdSystemInfo(id));
                    });
                    // The id enters preloadedIds only after the database write returns. A failed
                    // component is emitted by the handler below but never recorded, so SKUs that
                    // need it report a missing pattern.
                    preloadedIds.add(id);
                    return id;
                }).onErrorResumeNext(e -> {
                    Log.e(TAG, "preload ID system content failed, id=" + id, e);
                    issues.put(id, new ContentIssueException(e));
                    return Single.fromCallable(() -> id);
                }))
                .toList()
                .ignoreElement()
                .onErrorResumeNext(ex -> {
                    Log.e(TAG, "preload ID system content error", ex);
                    return Completable.complete();
                })
                .doOnComplete(() -> Log.d(TAG, "[preloadIdSystemContent] done"));
    }

    /**
     * Reads metadata.json from the quality folder. Each template with a non-empty guid that has no
     * ID-system row is unzipped into its fun sticker folder, checked for a supported version, and
     * registered with an ID-system row.
     */
    final Completable preloadFunStickerContent() {
        return Observable.fromCallable(() -> {
                    String metadataFilePath = funStickerPath + "metadata.json";
                    Log.d(TAG, "[preloadFunStickerContent] read metadataFilePath=" + metadataFilePath);
                    // readFileText returns "" on any read failure, and Gson parses an empty string
                    // to null. Reading `.templates` then throws, and the outer handler completes
                    // the stage.
                    String json = readFileText(metadataFilePath);
                    Collection<FunStickerMetadata.Template> templates = GsonHelper.GSON.fromJson(json, FunStickerMetadata.class).templates;
                    Log.d(TAG, "[preloadFunStickerContent] parse templates, size=" + templates.size());
                    return templates;
                }
        ).flatMapIterable(Functions.identity())
                .filter(template -> !TextUtils.isEmpty(template.guid))
                .filter(template -> {
                    String guid = template.guid;
                    // Templates already registered are skipped but still added to preloadedIds.
                    if (!IdSystemDao.query(YMKDatabase.getReadableDatabase(), guid).isPresent()) {
                        return true;
                    }
                    preloadedIds.add(guid);
                    Log.d(TAG, "[preloadFunStickerContent] pass already in database component, id=" + guid);
                    return false;
                })
                .flatMapSingle(template -> {
                    String guid = template.guid;
                    // The folder is resolved outside the callable so the error handler below can
                    // delete it.
                    File folder = DownloadPathHelper.getFunStickerFolder(guid);
                    return Single.fromCallable(() -> {
                        Log.d(TAG, "[preloadFunStickerContent] copy component id=" + guid);
                        // The zip path is the quality folder, then the guid folder, then
                        // downloadURL, so downloadURL is used as a file name relative to the guid
                        // folder.
                        unzipComponent(IO.makeDirPrefix(funStickerPath) + IO.makeDirPrefix(guid) + template.downloadURL, folder);
                        Log.d(TAG, "[preloadFunStickerContent] validate version id=" + guid);
                        // The version is checked after unzipping because it is read from the
                        // extracted template. An unsupported version throws before any database
                        // write.
                        FunStickerTemplate funStickerTemplate = FunStickerTemplateLoader.load(guid, false);
                        if (!funStickerTemplate.isSupportedVersion()) {
                            throw new FunStickerNotSupportedException("SDK supports version 5 but template \"" + guid
                                    + "\" is version " + funStickerTemplate.getVersion());
                        }
                        Log.d(TAG, "[preloadFunStickerContent] insert component id=" + guid);
                        SQLiteDatabase database = YMKDatabase.getWritableDatabase();
                        DatabaseTransactions.runInTransaction(database, () -> IdSystemDao.insert(database, new IdSystemInfo(guid)));
                        preloadedIds.add(guid);
                        return guid;
                    }).onErrorResumeNext(e -> {
                        // Removes whatever was unzipped for any failure, including an unsupported
                        // version, so no unregistered sticker files stay behind.
                        FileUtils.deleteRecursive(folder);
                        Log.e(TAG, "preload fun sticker content failed, id=" + guid, e);
                        // A version rejection is stored as-is so callers can tell it apart; every
                        // other failure is wrapped in ContentIssueException.
                        if (e instanceof FunStickerNotSupportedException) {
                            issues.put(guid, e);
                        } else {
                            issues.put(guid, new ContentIssueException(e));
                        }
                        return Single.fromCallable(() -> guid);
                    });
                })
                .toList()
                .ignoreElement()
                .onErrorResumeNext(ex -> {
                    Log.e(TAG, "preload fun sticker content error", ex);
                    return Completable.complete();
                })
                .doOnComplete(() -> Log.d(TAG, "[preloadFunStickerContent] done"));
    }

    /**
     * Reconciles two files. SKU_info.json gives each guid's version numbers, and metadata.json
     * gives the SKU definitions. Only guids that pass the version range and appear in both files
     * go on. Their metadata is saved, and each one not yet a product in the database is preloaded
     * through preloadSingleSku.
     */
    final Completable preloadSku() {
        return Observable.fromCallable(() -> {
                    String versionFilePath = skuPath + "SKU_info.json";
                    Log.d(TAG, "[preloadSku] read versionFilePath=" + versionFilePath);
                    String json = readFileText(versionFilePath);
                    SkuVersions versions = GsonHelper.GSON.fromJson(json, SkuVersions.class);
                    Log.d(TAG, "[preloadSku] check versions, size=" + versions.skus.size());
                    return versions.skus;
                }
        )
                .flatMapIterable(Functions.identity())
                .filter(version -> {
                    // Accepts makeupVer from 1.0 up to MakeupTemplateParser.makeupVersion and
                    // skuFormatVer from 1.0 to 4.0, all bounds inclusive. An entry with
                    // skuFormatVer 4.5 fails because Float.compare(4.0F, 4.5F) is negative. A
                    // missing field parses as 0.0, which fails the first test.
                    if (Float.compare(version.makeupVer, 1.0F) >= 0
                            && Float.compare(MakeupTemplateParser.makeupVersion, version.makeupVer) >= 0
                            && Float.compare(version.skuFormatVer, 1.0F) >= 0
                            && Float.compare(4.0F, version.skuFormatVer) >= 0) {
                        return true;
                    }
                    String errMsg = "guid=" + version.guid + " makeupVer/skuFormatVer is " + version.makeupVer + "/"
                            + version.skuFormatVer + ", it's out of version, current is "
                            + MakeupTemplateParser.makeupVersion + "/" + 4.0F;
                    Log.e(TAG, "[preloadSku] " + errMsg);
                    // Rejected entries are reported as SkuNotSupportedException and do not join
                    // the accepted id set.
                    issues.put(version.guid, new SkuNotSupportedException(errMsg));
                    return false;
                })
                .collect(HashSet<String>::new, (ids, version) -> ids.add(version.guid))
                .flatMapObservable(ids -> {
                    String metadataFilePath = skuPath + "metadata.json";
                    Log.d(TAG, "[preloadSku] read metadataFilePath=" + metadataFilePath);
                    String json = readFileText(metadataFilePath);
                    SkuMetadataParser parser = new SkuMetadataParser(json);
                    Collection<SkuData> skus = parser.getSkus();
                    // A null SKU in metadata.json makes requireNonNull throw. The outer handler
                    // then ends the whole SKU stage.
                    List<String> guids = FluentIterable.from(skus).transform(sku -> Objects.requireNonNull(sku).getGuid()).toList();
                    // Guids that only SKU_info.json lists are just reported; there is nothing to
                    // preload for them.
                    for (String guid : ids) {
                        if (!guids.contains(guid)) {
                            String errMsg = "sku id=" + guid + " only define in file SKU_info.json, also has to define in metadata.json!";
                            Log.e(TAG, "[preloadSku] " + errMsg);
                            issues.put(guid, new ContentIssueException(errMsg));
                        }
                    }
                    return Observable.fromIterable(skus)
                            .filter(sku -> {
                                // A SKU rejected by the version filter is also absent from `ids`,
                                // so it reaches this branch too and gets a second issue entry
                                // under the same guid.
                                if (ids.contains(sku.getGuid())) {
                                    return true;
                                }
                                String errMsg = "sku id=" + sku.getGuid()
                                        + " only define in file metadata.json, also has to define in SKU_info.json correctly!";
                                Log.e(TAG, "[preloadSku] " + errMsg);
                                issues.put(sku.getGuid(), new ContentIssueException(errMsg));
                                return false;
                            })
                            .toList()
                            .flatMapObservable(list -> {
                                Log.d(TAG, "[preloadSku] preload metadata size=" + parser.getSkus().size()
                                        + ", after version filter size=" + list.size());
                                // Metadata is saved for every agreed SKU before the database check
                                // below, so SKUs already stored still have their metadata
                                // rewritten.
                                ApplyEffectUtility.saveSkuMetadata(list);
                                return Observable.fromIterable(list);
                            });
                })
                .filter(sku -> {
                    // Existing products are skipped. Unlike the other stages, they are not added
                    // to preloadedIds.
                    if (!SkuQuery.findProduct(YMKDatabase.getReadableDatabase(), sku.getGuid()).isPresent()) {
                        return true;
                    }
                    Log.d(TAG, "[preloadSku] pass already in database SKU, id=" + sku.getGuid());
                    return false;
                })
                .flatMapSingle(sku -> preloadSingleSku(sku).onErrorResumeNext(e -> {
                    Log.e(TAG, "[preloadSku] failed, id=" + sku.getGuid(), e);
                    issues.put(sku.getGuid(), new ContentIssueException(e));
                    return Single.just(sku);
                }))
                .toList()
                .doOnSuccess(list -> Log.d(TAG, "[preloadSku] success, preloaded size=" + list.size()))
                .ignoreElement()
                .onErrorResumeNext(ex -> {
                    Log.e(TAG, "[preloadSku] error, please check json files format and void empty(null) item", ex);
                    return Completable.complete();
                })
                .doOnComplete(() -> Log.d(TAG, "[preloadSku] complete"));
    }

    /**
     * Builds the protocol data for one SKU, taking images from the folder getRoomFolder extracted
     * and copying extra images out of skuPath. The feature type then decides the check. Eyewear
     * uses the cube content zip or a 3D pattern check, earrings use a pattern check, and
     * everything else uses an IDC component check. commitToDb runs only when that check passes. A
     * failed check records an issue and returns the SKU normally, so the caller's error handler is
     * not involved.
     */
    final Single<SkuData> preloadSingleSku(SkuData sku) {
        return Single.fromCallable(() -> {
            Log.d(TAG, "[preloadSkuByProtocolMethod] sku id=" + sku.getGuid());
            String roomFolder = getRoomFolder(sku);
            // The processor interface cannot throw IOException, so copy failures are rethrown
            // unchecked and fail the surrounding Single.
            SkuDataForProtocol.ExtraInfoImageProcessor processor = (fileName, outputPath) -> {
                try {
                    copyComponent(skuPath, fileName, outputPath);
                } catch (IOException e) {
                    throw Unchecked.of(e);
                }
            };
            SkuDataForProtocol skuDataForProtocol = SkuDataForProtocol.create(Collections.singleton(sku), imageSource, roomFolder, processor);
            // The extracted image folder is deleted right after create, so create must have
            // consumed those images by this point.
            if (roomFolder != null) {
                FileUtils.deleteRecursive(new File(roomFolder));
            }
            if (BeautyModeChecker.toFeatureType(sku.getType()) == SkuBeautyMode.FeatureType.EYE_WEAR) {
                // Eyewear without a sub type returns without committing and without recording an
                // issue.
                if (TextUtils.isEmpty(sku.getSubType())) {
                    Log.e(TAG, "Skip empty sub type for eyewear SKU.");
                    return sku;
                }
                // Cube eyewear gets its makeup template from the SKU's content zip, so no pattern
                // check applies.
                if (ItemSubType.EYEWEAR_CUBE.getKey().equals(sku.getSubType())) {
                    preloadSkuFromZip(sku, skuDataForProtocol);
                } else {
                    // Any eyewear sub type other than cube or 3D is skipped the same way: no
                    // commit and no issue.
                    if (!ItemSubType.EYEWEAR_3D.getKey().equals(sku.getSubType())) {
                        Log.e(TAG, "Skip unknown sub type '" + sku.getSubType() + "' for eyewear SKU.");
                        return sku;
                    }
                    // Every pattern of every item needs a non-empty guid that is already in
                    // preloadedIds. The first miss records one issue and stops without committing.
                    for (SkuData.SkuItem item : sku.items) {
                        for (IdcPatternInfo pattern : item.info.itemContent.patterns) {
                            if (TextUtils.isEmpty(pattern.attr_patternGuid)) {
                                String errMsg = "No pattern GUID can be found in SKU '" + item.itemGUID + "'";
                                Log.e(TAG, "[preloadSkuByProtocolMethod] " + errMsg);
                                issues.put(sku.getGuid(), new ContentIssueException(errMsg));
                                return sku;
                            }
                            if (!preloadedIds.contains(pattern.attr_patternGuid)) {
                                String errMsg = "preload sku failed, lack of pattern=" + pattern.attr_patternGuid + ", id=" + sku.getGuid();
                                Log.e(TAG, "[preloadSkuByProtocolMethod] " + errMsg);
                                issues.put(sku.getGuid(), new ContentIssueException(errMsg));
                                return sku;
                            }
                        }
                    }
                }
                skuDataForProtocol.commitToDb();
                return sku;
            }
            if (BeautyModeChecker.toFeatureType(sku.getType()) == SkuBeautyMode.FeatureType.EARRINGS) {
                for (SkuData.SkuItem item : sku.items) {
                    // Earrings list their pattern guids directly in item.info.pattern instead of
                    // in itemContent.patterns, but the same two checks apply.
                    for (String patternGuid : item.info.pattern) {
                        if (TextUtils.isEmpty(patternGuid)) {
                            String errMsg = "No pattern GUID can be found in SKU '" + item.itemGUID + "'";
                            Log.e(TAG, "[preloadSkuByProtocolMethod] " + errMsg);
                            issues.put(sku.getGuid(), new ContentIssueException(errMsg));
                            return sku;
                        }
                        if (!preloadedIds.contains(patternGuid)) {
                            String errMsg = "preload sku failed, lack of pattern=" + patternGuid + ", id=" + sku.getGuid();
                            Log.e(TAG, "[preloadSkuByProtocolMethod] " + errMsg);
                            issues.put(sku.getGuid(), new ContentIssueException(errMsg));
                            return sku;
                        }
                    }
                }
                skuDataForProtocol.commitToDb();
                return sku;
            }
            // For other feature types, only the IDC and IDC_FILES component keys must be in
            // preloadedIds. All other download component types are not checked here.
            if (isDownloadComponentsIntact(FluentIterable.from(skuDataForProtocol.downloadComponentView)
                    .filter(component -> {
                        // The predicate receives possibly-null elements through FluentIterable, so
                        // requireNonNull turns a null component into an explicit failure.
                        Objects.requireNonNull(component);
                        return component.getType() == SkuDataForProtocol.DownloadType.IDC
                                || component.getType() == SkuDataForProtocol.DownloadType.IDC_FILES;
                    })
                    .transform(SkuDataForProtocol.DownloadComponent::getKey)
                    .toList())) {
                skuDataForProtocol.commitToDb();
            } else {
                String errMsg = "preload sku failed, lack of download component, id=" + sku.getGuid();
                Log.e(TAG, "[preloadSkuByProtocolMethod] " + errMsg);
                issues.put(sku.getGuid(), new ContentIssueException(errMsg));
            }
            return sku;
        });
    }

    /**
     * Returns the folder that ImageZipTask unzipped the SKU's image zip into, or null. It is null
     * when the image source is not FILE, when no zip was copied, or when any step throws,
     * including the checkState on an unprepared task. In those cases the SKU is still preloaded
     * without local images.
     */
    final String getRoomFolder(SkuData sku) {
        if (imageSource == Configuration.ImageSource.FILE) {
            try {
                if (downloadImageZip(sku)) {
                    SkuResourceTask task = new ImageZipTask(sku, true);
                    Preconditions.checkState(task.isPrepared());
                    task.execute(true);
                    return task.getOutputPath();
                }
            } catch (Throwable t) {
                Log.d(TAG, "[getRoomFolder] failed. id=" + sku.getGuid());
            }
        }
        return null;
    }

    /**
     * Copies the image zip named by the last segment of the image zip URL from skuPath/<guid> to
     * the download location the resolver gives. With an empty URL nothing is copied, and the
     * result then only reports whether a file is already at the destination.
     */
    private boolean downloadImageZip(SkuData sku) throws IOException {
        String source = IO.makeDirPrefix(skuPath) + IO.makeDirPrefix(sku.getGuid());
        String filePath = getFileNameFromUrl(sku.getImageZipUrl());
        String destinationPath = DownloadFolderHelper.getDestinationFilePath(SkuZipPathResolver.resolve(sku, SkuZipPathResolver.ZipKind.IMAGE_ZIP));
        copyComponent(source, filePath, destinationPath);
        return new File(destinationPath).exists();
    }

    /**
     * Copies the content zip the same way, then unzips it with ContentZipTask and returns the
     * output folder. It throws IllegalStateException when the zip is absent after copying or the
     * unzip produced no folder.
     */
    private File downloadContentZip(SkuData sku) throws IOException {
        String source = IO.makeDirPrefix(skuPath) + IO.makeDirPrefix(sku.getGuid());
        String filePath = getFileNameFromUrl(sku.getContentZipUrl());
        String destinationPath = DownloadFolderHelper.getDestinationFilePath(SkuZipPathResolver.resolve(sku, SkuZipPathResolver.ZipKind.CONTENT_ZIP));
        copyComponent(source, filePath, destinationPath);
        if (new File(destinationPath).exists()) {
            SkuResourceTask task = new ContentZipTask(sku, true);
            Preconditions.checkState(task.isPrepared());
            task.execute(true);
            File outputFolder = new File(task.getOutputPath());
            if (!outputFolder.exists()) {
                throw new IllegalStateException("Content ZIP file unzip failed. SKU guid=" + sku.getGuid());
            }
            return outputFolder;
        }
        throw new IllegalStateException("No content ZIP. SKU guid=" + sku.getGuid());
    }

    /**
     * The unzipped folder is removed only after the template loads. If loading throws, the folder
     * is left in place and the error fails the SKU.
     */
    private void preloadSkuFromZip(SkuData sku, SkuDataForProtocol skuDataForProtocol) throws IOException {
        File zipUnzippedOutputFolder = downloadContentZip(sku);
        SkuDataForProtocol.loadMakeupTemplate(sku, skuDataForProtocol, zipUnzippedOutputFolder);
        FileUtils.deleteRecursive(zipUnzippedOutputFolder);
    }

    /**
     * Mirrors preloadSku for looks. LOOK_info.json is version-filtered on makeupVer and
     * cross-checked against metadata.json into a guid-keyed map. The map is split into reference
     * elements and looks. Reference elements without a makeup item row and looks newer than their
     * saved modified date are then installed, reference elements first.
     */
    final Completable preloadLook() {
        // defer is used because the lambda already builds the Observable, whereas fromCallable
        // would wrap a single value.
        return Observable.defer(() -> {
                    String versionFilePath = lookPath + "LOOK_info.json";
                    Log.d(TAG, "[preloadLook] read versionFilePath=" + versionFilePath);
                    String json = readFileText(versionFilePath);
                    LookVersions versions = GsonHelper.GSON.fromJson(json, LookVersions.class);
                    Log.d(TAG, "[preloadLook] check versions, size=" + versions.looks.size());
                    return Observable.fromIterable(versions.looks);
                }
        )
                .filter(version -> {
                    // Example: with a parser version of 3.0, makeupVer 1.0 and 3.0 pass, while 0.5
                    // and 3.5 fail. A missing makeupVer parses as 0.0 and is rejected.
                    if (Float.compare(version.makeupVer, 1.0F) >= 0
                            && Float.compare(MakeupTemplateParser.makeupVersion, version.makeupVer) >= 0) {
                        return true;
                    }
                    String errMsg = "id=" + version.guid + " makeupVer is " + version.makeupVer
                            + ", it's out of version, current is " + MakeupTemplateParser.makeupVersion;
                    Log.e(TAG, "[preloadLook] " + errMsg);
                    issues.put(version.guid, new LookNotSupportedException(errMsg));
                    return false;
                })
                .collect(HashSet<String>::new, (ids, version) -> ids.add(version.guid))
                .flatMap(ids -> {
                    String metadataFilePath = lookPath + "metadata.json";
                    Log.d(TAG, "[preloadLook] read metadataFilePath=" + metadataFilePath);
                    String json = readFileText(metadataFilePath);
                    LookMetadataParser parser = new LookMetadataParser(json);
                    Set<String> lookIds = FluentIterable.from(parser.getLooks()).transform(look -> Objects.requireNonNull(look).getGuid()).toSet();
                    for (String id : ids) {
                        if (!lookIds.contains(id)) {
                            String errMsg = "id=" + id + " only define in file LOOK_info.json, also has to define in metadata.json!";
                            Log.e(TAG, "[preloadLook] " + errMsg);
                            issues.put(id, new ContentIssueException(errMsg));
                        }
                    }
                    return Observable.fromIterable(parser.getLooks())
                            .filter(look -> {
                                if (ids.contains(look.getGuid())) {
                                    return true;
                                }
                                String errMsg = "id=" + look.getGuid()
                                        + " only define in file metadata.json, also has to define in LOOK_info.json correctly!";
                                Log.e(TAG, "[preloadLook] " + errMsg);
                                issues.put(look.getGuid(), new ContentIssueException(errMsg));
                                return false;
                            })
                            .collect(HashMap<String, MakeupMetadata>::new, (looks, look) -> looks.put(look.getGuid(), look))
                            .map(looks -> {
                                Log.d(TAG, "[preloadLook] preload metadata size=" + parser.getLooks().size()
                                        + ", after version filter size=" + looks.size());
                                return looks;
                            });
                })
                .flatMapObservable(looks -> {
                    List<MakeupMetadata> referenceElementList = new ArrayList<>();
                    List<MakeupMetadata> lookList = new ArrayList<>();
                    for (MakeupMetadata metadata : looks.values()) {
                        // Anything whose type is not Look or NailLook counts as a reference
                        // element. It is marked in preloadedIds before installation so that looks
                        // installed later can find it.
                        if (!"Look".equalsIgnoreCase(metadata.getType()) && !"NailLook".equalsIgnoreCase(metadata.getType())) {
                            preloadedIds.add(metadata.getGuid());
                            // Only reference elements without a makeup item row are installed; the
                            // rest are logged and left alone.
                            if (MakeupItemDao.query(YMKDatabase.getReadableDatabase(), metadata.getGuid()) == null) {
                                referenceElementList.add(metadata);
                                continue;
                            }
                            Log.d(TAG, "[preloadLook] pass already in database reference_element, id=" + metadata.getGuid());
                            continue;
                        }
                        // A look whose reference elements are not all in the accepted metadata map
                        // is reported and never installed.
                        if (!isReferenceElementIntegrity(metadata.getReferenceElements(), looks)) {
                            String errMsg = "preload failed, lack of reference_element, id=" + metadata.getGuid();
                            Log.e(TAG, errMsg);
                            issues.put(metadata.getGuid(), new ContentIssueException(errMsg));
                            continue;
                        }
                        // A look is reinstalled only when its metadata lastModified is later than
                        // the stored date. For example, stored 100 and metadata 200 clears the
                        // cached look and reinstalls it, while equal values skip it.
                        if (metadata.getLastModified() > LookHandler.getModifiedDate(metadata)) {
                            CacheCleaner.deleteById(metadata.getGuid(), true);
                            lookList.add(metadata);
                            continue;
                        }
                        Log.d(TAG, "[preloadLook] pass already in database look, id=" + metadata.getGuid());
                    }
                    Log.d(TAG, "[preloadLook] preload referenceElementList.size()=" + referenceElementList.size()
                            + ", lookList.size()=" + lookList.size());
                    // Reference elements go first so that looks find them installed.
                    Collection<MakeupMetadata> all = new ArrayList<>(referenceElementList);
                    all.addAll(lookList);
                    return Observable.fromIterable(all);
                })
                .flatMapSingle(look -> Single.defer(() -> {
                    Log.d(TAG, "[preloadLook] id=" + look.getGuid());
                    String fileName = getFileNameFromUrl(look.getDownloadUrl());
                    String filePath = DownloadFolderHelper.getFilesFolderPath(look) + "/" + fileName;
                    // The source folder is lookPath/<guid>/, and the file name is the last segment
                    // of the metadata download URL.
                    copyComponent(lookPath + look.getGuid() + "/", fileName, filePath);
                    File file = new File(filePath);
                    return LookInstaller.create(look, file).setPreloadedIds(preloadedIds).install().toSingle()
                            .map(report -> {
                                MakeupDao.insert(YMKDatabase.getWritableDatabase(), look.getId(), look);
                                return file;
                            })
                            .doOnError(e -> {
                                if (!"Look".equalsIgnoreCase(look.getGuid())) {
                                    preloadedIds.remove(look.getGuid());
                                }
                            });
                })
                        .map(file -> {
                            // The modified date is saved only after a successful install. A failed
                            // look keeps its old date and is retried next time.
                            FileUtils.deleteRecursive(file);
                            LookHandler.saveModifiedDate(look);
                            return look;
                        })
                        .onErrorResumeNext(e -> {
                            Log.e(TAG, "[preloadLook] failed, id=" + look.getGuid(), e);
                            issues.put(look.getGuid(), new ContentIssueException(e));
                            return Single.just(look);
                        }))
                .toList()
                .doOnSuccess(list -> Log.d(TAG, "[preloadLook] success, preloaded size=" + list.size()))
                .ignoreElement()
                .onErrorResumeNext(ex -> {
                    Log.e(TAG, "[preloadLook] error, please check json files format and void empty(null) item", ex);
                    return Completable.complete();
                })
                .doOnComplete(() -> Log.d(TAG, "[preloadLook] complete"));
    }

    /**
     * Checks every reference and logs each missing guid rather than stopping at the first. An
     * empty reference list yields true.
     */
    private static boolean isReferenceElementIntegrity(Iterable<MakeupMetadata.ReferenceElement> child
            , Map<String, MakeupMetadata> all) {
        boolean returnVal = true;
        for (MakeupMetadata.ReferenceElement ref : child) {
            if (!all.containsKey(ref.guid)) {
                Log.e(TAG, "[isReferenceElementIdIntegrity] lack of element id=" + ref.guid);
                returnVal = false;
            }
        }
        return returnVal;
    }

    /**
     * Same pattern against preloadedIds: all missing ids are logged, and an empty list counts as
     * intact.
     */
    final boolean isDownloadComponentsIntact(Iterable<String> ids) {
        Log.d(TAG, "[isDownloadComponentsIntact] check component available");
        boolean returnVal = true;
        for (String id : ids) {
            if (!preloadedIds.contains(id)) {
                Log.e(TAG, "[isDownloadComponentsIntact] lack of component id=" + id);
                returnVal = false;
            }
        }
        return returnVal;
    }

    /**
     * Takes everything after the last "/"; for "a/b/c.zip" that is "c.zip". A string without "/"
     * gives lastIndexOf -1, so it is returned whole. Null or empty input gives "".
     */
    private static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * For local folders File.list returns null when builtInPath is not a directory. For assets the
     * AssetManager listing is used.
     */
    final String[] listFolderEntries() throws IOException {
        return isLocalFolder ? new File(builtInPath).list() :
                PfCommons.getApplicationContext().getAssets().list(builtInPath);
    }

    /**
     * Never throws. Any open or read failure is logged and yields "", so callers see the problem
     * only when parsing that empty text.
     */
    final String readFileText(String filepath) {
        try {
            return FileUtils.readText(isLocalFolder ? new FileInputStream(filepath)
                    : Apk.openAsset(PfCommons.getApplicationContext(), filepath));
        } catch (Throwable err) {
            Log.e(TAG, "[readText] failed.", err);
            return "";
        }
    }

    /**
     * An empty file name makes this a no-op, which is why getFileNameFromUrl's "" for a missing
     * URL skips the copy. Parent directories of outputPath are created first, and an outputPath
     * without a parent fails requireNonNull.
     */
    final void copyComponent(String source_path, String filePath
            , final String outputPath) throws IOException {
        if (TextUtils.isEmpty(filePath)) return;
        Objects.requireNonNull(new File(outputPath).getParentFile()).mkdirs();
        if (isLocalFolder) {
            FileUtils.copy(new File(source_path, filePath), new File(outputPath));
        } else {
            copyAssetFile(IO.makeDirPrefix(source_path) + filePath, outputPath);
        }
    }

    /**
     * Both streams are closed by try-with-resources. Any failure is logged and rethrown unchecked,
     * so callers of copyComponent can get unchecked exceptions as well as IOException.
     */
    private static void copyAssetFile(String src, String dst) {
        try (InputStream inputStream = openAssetStream(src);
             java.io.FileOutputStream outputStream = new java.io.FileOutputStream(dst)) {
            ByteStreams.copy(inputStream, outputStream);
        } catch (Throwable err) {
            Log.e(TAG, "Copy asset files failed, file=" + src, err);
            throw Unchecked.of(err);
        }
    }

    /**
     * Local zips are unzipped from the file, while asset zips are passed to UnzipHelper as an open
     * stream.
     */
    private void unzipComponent(String zipPath, File outputPath) throws IOException {
        if (isLocalFolder) {
            UnzipHelper.unzip(new File(zipPath), outputPath);
        } else {
            InputStream stream = openAssetStream(zipPath);
            UnzipHelper.unzip(stream, outputPath);
        }
    }

    static InputStream openAssetStream(String name) throws IOException {
        return Apk.openAsset(PfCommons.getApplicationContext(), name);
    }

    /**
     * Visits every FeatureType except UNDEFINED in enum order via concatMap. Each "<TYPE>.json"
     * that exists is parsed into a (type, table) pair. Missing or unreadable types are dropped,
     * and the resulting list, possibly empty, goes once to
     * ProductMappingUtility.updateProductMappingConsumer.
     */
    final Completable preloadMappingTables() {
        return Observable.fromArray(SkuBeautyMode.FeatureType.values())
                .filter(type -> type != SkuBeautyMode.FeatureType.UNDEFINED)
                .map(SkuBeautyMode.FeatureType::toString)
                .concatMap(type -> {
                    // Opening is deferred into a Callable so the reader is created inside the
                    // Single below, where try-with-resources closes it after parsing.
                    Callable<Reader> openReader;
                    if (isLocalFolder) {
                        File file = new File(mappingPath, type + ".json");
                        // A missing local file is not an error; that feature type simply has no
                        // mapping table.
                        if (!file.exists()) {
                            Log.d(TAG, "Feature type \"" + type + "\" isn't existed.");
                            return Observable.empty();
                        }
                        if (!file.isFile()) {
                            Log.d(TAG, "Mapping file isn't a file. path=" + file);
                            return Observable.empty();
                        }
                        openReader = () -> {
                            FileReader reader = null;
                            try {
                                reader = new FileReader(file);
                                return new BufferedReader(reader);
                            } catch (Throwable t) {
                                // If wrapping fails after the FileReader opened, it is closed here
                                // before the error propagates.
                                Closeables.closeQuietly(reader);
                                throw Unchecked.of(t);
                            }
                        };
                    } else {
                        String assetPath = mappingPath + type + ".json";
                        // Probe the asset once to make sure it exists.
                        InputStream stream = null;
                        try {
                            stream = openAssetStream(assetPath);
                        } catch (Throwable t) {
                            Log.d(TAG, "Mapping file isn't existed or isn't a file. path=" + assetPath);
                            return Observable.empty();
                        } finally {
                            Closeables.closeQuietly(stream);
                        }
                        openReader = () -> {
                            InputStream input = null;
                            try {
                                input = openAssetStream(assetPath);
                                return new BufferedReader(new InputStreamReader(input));
                            } catch (Throwable t) {
                                Closeables.closeQuietly(input);
                                throw Unchecked.of(t);
                            }
                        };
                    }
                    return Single.fromCallable(() -> {
                        MappingTableResponse response;
                        try (Reader reader = openReader.call()) {
                            response = GsonBaseResponse.GSON.fromJson(reader, MappingTableResponse.class);
                        }
                        Log.d(TAG, "Feature type \"" + type + "\" mapping file preloaded.");
                        return Pair.create(type, response.getTable());
                    }).toObservable()
                            .onErrorResumeNext(throwable -> {
                                Log.e(TAG, "Preload mapping table failed. type=" + type);
                                return Observable.empty();
                            });
                })
                .toList()
                .doOnSuccess(ProductMappingUtility.updateProductMappingConsumer)
                .ignoreElement();
    }

    /**
     * Gson shape of LOOK_info.json: a "looks" array of objects with "guid" and "makeupVer".
     */
    @Gsonlizable
    static final class LookVersions {
        List<LookVersion> looks;

        @Gsonlizable
        static final class LookVersion {
            String guid;
            float makeupVer;
        }
    }

    /**
     * Gson shape of SKU_info.json: a "skus" array with "guid", "makeupVer" and "skuFormatVer".
     * Absent numbers default to 0.0, which preloadSku rejects.
     */
    @Gsonlizable
    static final class SkuVersions {
        List<SkuVersion> skus;

        @Gsonlizable
        static final class SkuVersion {
            String guid;
            float makeupVer;
            float skuFormatVer;
        }
    }

    /**
     * Gson shape of the fun sticker metadata.json. The no-arg Template constructor sets guid and
     * downloadURL to "", so a template missing its guid is dropped by the empty-guid filter.
     */
    @Gsonlizable
    final static class FunStickerMetadata {
        final List<Template> templates = Collections.emptyList();
        @Gsonlizable
        final static class Template {
            final String guid;
            final String downloadURL;

            Template() {
                guid = "";
                downloadURL = "";
            }
        }
    }
}
