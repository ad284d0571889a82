/*
 * Gathers, from a batch of SKU records, what must be downloaded and written to the database before
 * those SKUs can be used, and tracks which SKUs become ready as their downloads finish. The static
 * build path walks each SKU's items. It turns palettes, patterns and colors into parsed templates,
 * item-to-SKU mappings and DownloadComponent objects, and it records image infos either directly
 * or behind image download components. Two mirrored multimaps link each SKU to the component keys
 * it waits on. releaseComponent and dropComponentSkus update them as the caller reports a
 * component finished or failed. commitToDb writes the collected SKUs, templates, mappings and
 * image records in one database transaction, and instance state is read and changed under a
 * private lock object.
 */
package com.renvivel.perfectlib;

import android.text.TextUtils;

import com.renvivel.common.debug.PerformanceCounter;
import com.renvivel.common.debug.PerformanceCounter.Tracer;
import com.renvivel.common.io.IO;
import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.DownloadHandle;
import com.renvivel.common.network.DownloadKey;
import com.renvivel.common.network.DownloadTaskHelper.FileDownloader;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.common.utility.FileUtils;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.MoreCollections;
import com.renvivel.common.utility.Unchecked;
import com.renvivel.perfectlib.exceptions.ContentIssueException;
import com.renvivel.perfectlib.exceptions.IdSystemDataNotFoundException;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageInfo;
import com.renvivel.perfectlib.ph.database.ymk.idsystem.IdSystemDao;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.DownloadPathHelper;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.PatternFileCallback;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.PatternFileTasks;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.ThumbnailUrls;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuImagePaths;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuRemover;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuZipPathResolver;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ph.template.IdSystemInfo;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser.ParsedTemplate;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser.TemplateData;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser.TemplateItem;
import com.renvivel.perfectlib.ph.template.SkuTemplateModel;
import com.renvivel.perfectlib.ph.template.idc.IdcColor;
import com.renvivel.perfectlib.ph.template.idc.IdcPalette;
import com.renvivel.perfectlib.ph.template.idc.IdcPatternInfo;
import com.renvivel.perfectlib.ph.utility.networkcache.NetworkCache;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download.DownloadStateMonitors;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.DownloadPriority;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.NetworkTaskManagerHolder;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.SourceType;
import com.renvivel.thirdparty.com.google.common.base.Optional;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.collect.ArrayListMultimap;
import com.renvivel.thirdparty.com.google.common.collect.HashMultimap;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableSet;
import com.renvivel.thirdparty.com.google.common.collect.Multimap;
import com.renvivel.thirdparty.com.google.common.collect.SetMultimap;
import com.renvivel.thirdparty.com.google.common.collect.Sets;
import com.renvivel.thirdparty.com.google.common.io.Files;
import com.renvivel.thirdparty.io.reactivex.Completable;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.functions.Action;
import com.renvivel.thirdparty.io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class SkuDataForProtocol
{

    /**
     * A unit of download work that SKUs can depend on. getKey is the identity stored in the
     * SKU/component multimaps, so a component is matched to its waiting SKUs by key, not by
     * object.
     */
    public static interface DownloadComponent
    {
        /**
         * The returned Completable does the work only when subscribed; the cancelable collects
         * disposables so the caller can abort in-flight network work, as IdSystemContentZip does
         * with its file download.
         */
        Completable download(String skuGuid, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable);

        String getKey();

        SkuDataForProtocol.DownloadType getType();

        String getName();
    }

    /**
     * IDC is used by IdSystem and IdSystemContentZip, IMAGE by Image, and IDC_FILES by
     * IdSystemFiles.
     */
    public static enum DownloadType
    {
        IDC, IMAGE, IDC_FILES
    }

    /**
     * Each counter times one phase: collectDataCounter wraps build, and the insert counters wrap
     * commitToDb and its numbered steps.
     */
    private static final PerformanceCounter collectDataCounter = PerformanceCounter.createIf(false, "SkuDataForProtocol::collectData");
    private static final PerformanceCounter insertTotalCounter = PerformanceCounter.createIf(false, "SkuDataForProtocol::insertToDb::total");
    static final PerformanceCounter insertStep1Counter = PerformanceCounter.createIf(false, "SkuDataForProtocol::insertToDb::1");
    static final PerformanceCounter insertStep2Counter = PerformanceCounter.createIf(false, "SkuDataForProtocol::insertToDb::2");
    static final PerformanceCounter insertStep3Counter = PerformanceCounter.createIf(false, "SkuDataForProtocol::insertToDb::3");
    static final PerformanceCounter insertStep4Counter = PerformanceCounter.createIf(false, "SkuDataForProtocol::insertToDb::4");
    static final PerformanceCounter insertStep5Counter = PerformanceCounter.createIf(false, "SkuDataForProtocol::insertToDb::5");
    private static final PerformanceCounter insertStep6Counter = PerformanceCounter.createIf(false, "SkuDataForProtocol::insertToDb::6");

    /**
     * Guards every multimap and set below during build and every instance method; the
     * ArrayListMultimap and HashMultimap instances are not thread-safe by themselves.
     */
    private final Object lock = new Object();

    /**
     * Holds only SKUs for which at least one palette, pattern or color produced template data;
     * dropComponentSkus removes entries, and commitToDb inserts whatever remains.
     */
    final Map<String, SkuData> skusByGuid = new ConcurrentHashMap<>();
    /**
     * A list multimap, so one SKU can hold several templates, including repeated wrappers of the
     * same template data, and each entry leads to one saveTemplate call in commitToDb.
     */
    final Multimap<String, ParsedTemplate> templatesBySku = ArrayListMultimap.create();
    /**
     * The component keys each SKU still waits on; skuGuidsByComponent is its inverse, and both
     * must change together or releaseComponent will report wrong SKUs.
     */
    private final SetMultimap<String, String> componentGuidsBySku = HashMultimap.create();
    private final SetMultimap<String, String> skuGuidsByComponent = HashMultimap.create();
    /**
     * Maps item and pattern guids to SKU guids for the IdSystemDao rows written in commitToDb;
     * release and drop do not change it.
     */
    final Multimap<String, String> skuGuidsByItemGuid = HashMultimap.create();
    /**
     * Backed by a concurrent map so downloadComponentView can be iterated while the object is in
     * use. IdSystemContentZip components are added here without an entry in componentGuidsBySku,
     * so no SKU waits on them.
     */
    private final Set<DownloadComponent> downloadComponents = Collections.newSetFromMap(new ConcurrentHashMap<>());
    final Set<DownloadComponent> downloadComponentView = Collections.unmodifiableSet(downloadComponents);
    /**
     * Keyed by the image path taken from the template, not by a SKU guid; several builders can
     * share one path when SKUs reuse an image.
     */
    final Multimap<String, DownloadImageInfo.Builder> imageBuildersByGuid = ArrayListMultimap.create();
    /**
     * Pattern guids that already have an IdSystemContentZip, so a content ZIP shared by several
     * SKUs or items is queued only once per instance.
     */
    private final Set<String> zipGuids = Sets.newConcurrentHashSet();
    /**
     * SKUs already returned by releaseComponent, so each SKU is reported as ready at most once.
     */
    private final Collection<String> releasedGuids = new HashSet<>();

    /**
     * With a folder path, template images are copied from the local SKU folder when possible, and
     * eyewear thumbnails are handed to the processor.
     */
    static SkuDataForProtocol create(Iterable<SkuData> skus, Configuration.ImageSource imageSource, String skuFolderPath, ExtraInfoImageProcessor extraInfoImageProcessor)
    {
        return build(skus, imageSource, skuFolderPath, extraInfoImageProcessor);
    }

    /**
     * Without a folder path or processor, images are recorded by URL only, or through image
     * download components when the image source is FILE.
     */
    static SkuDataForProtocol create(Iterable<SkuData> skus, Configuration.ImageSource imageSource)
    {
        return build(skus, imageSource, null, null);
    }

    /**
     * Each SKU's items run all three collectors, and then its images are added. A SKU with no
     * usable palette, pattern or color throws ContentIssueException, which aborts the whole batch,
     * and the half-filled object is discarded. Filling the object under its lock makes the data
     * visible to later synchronized readers on other threads.
     */
    private static SkuDataForProtocol build(Iterable<SkuData> skus, Configuration.ImageSource imageSource, String skuFolderPath,
            ExtraInfoImageProcessor extraInfoImageProcessor)
    {
        final Tracer tracer = collectDataCounter.startTracing();
        final SkuDataForProtocol skuDataForProtocol = new SkuDataForProtocol();
        synchronized (skuDataForProtocol.lock)
        {
            for (final SkuData sku : skus)
            {
                final String guid = sku.getGuid();
                boolean found = false;

                for (final SkuData.SkuItem item : sku.items)
                {
                    // Uses |= rather than || so that a true result from one collector does not
                    // skip the others; each item's palettes, patterns and colors are all
                    // collected.
                    found |= collectPalettes(skuDataForProtocol, sku, item);
                    found |= collectPatterns(skuDataForProtocol, sku, item);
                    found |= collectColors(skuDataForProtocol, sku, item);
                }

                // Images are added before the found check, so a failing SKU has already added its
                // images when the exception ends the build.
                addImageInfos(skuDataForProtocol, sku, imageSource, skuFolderPath, extraInfoImageProcessor);
                if (found)
                {
                    skuDataForProtocol.skusByGuid.put(guid, sku);
                }
                else
                {
                    // One SKU with bad metadata fails the batch; SKUs processed before it are lost
                    // with the discarded object.
                    throw new ContentIssueException("Invalid metadata for product ID=" + guid);
                }
            }
        }
        tracer.close();

        return skuDataForProtocol;
    }

    private static void addImageInfos(SkuDataForProtocol skuDataForProtocol, final SkuData sku, Configuration.ImageSource imageSource, String skuFolderPath, ExtraInfoImageProcessor extraInfoImageProcessor)
    {
        // Only the FILE source creates image download components; other sources store builders
        // directly, so their images never make a SKU wait.
        if (imageSource == Configuration.ImageSource.FILE)
        {
            addImagesToFiles(skuDataForProtocol, sku, skuFolderPath, extraInfoImageProcessor);
        }
        else
        {
            Multimap<String, DownloadImageInfo.Builder> imagesMultiMap = collectImageBuilders(sku, skuFolderPath, extraInfoImageProcessor);

            for (final Map.Entry<String, DownloadImageInfo.Builder> entry : imagesMultiMap.entries())
            {
                skuDataForProtocol.imageBuildersByGuid.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * For each distinct image path, a component is registered only if the image database has no
     * row with that URL and no earlier SKU has registered the same key. Builders are stored for
     * every path either way. For example, if SKUs A and B share path p, A registers p's component
     * and waits on it, while B finds the key taken and does not wait on it.
     */
    private static void addImagesToFiles(SkuDataForProtocol skuDataForProtocol, final SkuData sku, String skuFolderPath, ExtraInfoImageProcessor extraInfoImageProcessor)
    {
        Multimap<String, DownloadImageInfo.Builder> builderByGuid = collectImageBuilders(sku, skuFolderPath, extraInfoImageProcessor);

        for (final String path : builderByGuid.keySet())
        {
            Collection<DownloadImageInfo.Builder> builders = builderByGuid.get(path);
            final List<DownloadImageInfo> sameImages = DownloadImageDao.instance.queryByUrl(YMKDatabase.getReadableDatabase(), path);
            // The component is created for every path even when it is then discarded, because its
            // key is needed for the duplicate check.
            final DownloadComponent imageComponent = createImageComponent(skuDataForProtocol, path);

            if (sameImages.isEmpty() && !skuDataForProtocol.skuGuidsByComponent.containsKey(imageComponent.getKey()))
            {
                skuDataForProtocol.componentGuidsBySku.put(sku.getGuid(), imageComponent.getKey());
                skuDataForProtocol.skuGuidsByComponent.put(imageComponent.getKey(), sku.getGuid());
                skuDataForProtocol.downloadComponents.add(imageComponent);
            }
            // Stored after the check, but the component's callback looks builders up by path when
            // the download finishes, so builders added here and by later SKUs still receive the
            // downloaded file.
            skuDataForProtocol.imageBuildersByGuid.putAll(path, builders);
        }
    }

    /**
     * On success, the callback writes the downloaded file's absolute path and size into every
     * builder stored under this path at that moment. The lambda captures the whole protocol
     * object, not a copy of the builders.
     */
    private static Image createImageComponent(final SkuDataForProtocol skuDataForProtocol, final String path)
    {
        return new Image(new ThumbnailUrls.Request(path), file ->
        {
            for (DownloadImageInfo.Builder builder : skuDataForProtocol.imageBuildersByGuid.get(path))
            {
                builder.filePath(file.getAbsolutePath())
                        .fileSize(file.length());
            }
        });
    }


    /**
     * Walks room SKUs, then template SKUs, then template images, and skips empty paths. With a
     * folder path, a known attribute name selects a local file, which is copied into the file path
     * ThumbnailUrls derives for the URL. That builder then gets the copy's path and size. Eyewear
     * frame thumbnails are appended at the end.
     */
    private static Multimap<String, DownloadImageInfo.Builder> collectImageBuilders(SkuData sku, String skuFolderPath, ExtraInfoImageProcessor extraInfoImageProcessor)
    {
        final SkuImagePaths imagePaths;
        if (skuFolderPath != null)
        {
            imagePaths = new SkuImagePaths(sku, skuFolderPath);
        }
        else
        {
            imagePaths = null;
        }
        final Multimap<String, DownloadImageInfo.Builder> builders = ArrayListMultimap.create();
        for (final SkuTemplateModel.RoomSku roomSku : sku.info.room.skus)
        {
            for (final SkuTemplateModel.TemplateSku templateSku : roomSku.sku)
            {
                for (final SkuTemplateModel.TemplateImage templateImage : templateSku.image)
                {
                    final String path = templateImage.attr_path;

                    if (TextUtils.isEmpty(path))
                    {
                        continue;
                    }

                    final DownloadImageInfo.Builder builder = new DownloadImageInfo.Builder()
                            .url(path)
                            .productId(sku.getGuid())
                            .type(DownloadImageDao.Type.SKU);

                    if (imagePaths != null)
                    {
                        final String attrName = templateImage.attr_name;
                        // Only when a folder path was given: an image with no attribute name is
                        // dropped entirely, not even kept as a URL-only record.
                        if (attrName == null)
                        {
                            continue;
                        }
                        final String imagePath;
                        switch (attrName)
                        {
                            case "menu_popup_n":
                                imagePath = imagePaths.menuPopupPath();
                                break;
                            case "menu":
                                imagePath = imagePaths.menuPath();
                                break;
                            case "item_thumbnail":
                                imagePath = imagePaths.itemThumbnailPath(templateImage.attr_item_guid);
                                break;
                            case "sku_thumbnail":
                                imagePath = imagePaths.skuThumbnailPath();
                                break;
                            // An unrecognized attribute name yields an empty path, so the image
                            // falls through to a URL-only builder below.
                            default:
                                imagePath = "";
                                break;
                        }

                        if (!TextUtils.isEmpty(imagePath))
                        {
                            try
                            {
                                // The destination is the same file path that an Image component's
                                // request for this URL uses.
                                final File file = new File(new ThumbnailUrls.Request(path).getFilePath());
                                Files.copy(new File(imagePath), file);

                                builders.put(path,
                                        builder.filePath(file.getAbsolutePath())
                                                .fileSize(file.length()));
                                // Skips the URL-only put below, so each image is stored once.
                                continue;
                            }
                            catch (Throwable e)
                            {
                                Log.e("SkuDataForProtocol", "[getImageInfoBuilders] can't copy image from room folder.", e);
                            }
                        }
                    }
                    builders.put(path, builder);
                }
            }
        }
        // extraInfo and eyewearInfo may be null, which adds no eyewear images; the frames list
        // itself is read without a null check.
        final SkuData.SkuExtras extraInfo = sku.extraInfo;
        if (extraInfo != null)
        {
            final SkuData.SkuExtras.EyewearInfo eyewearInfo = extraInfo.eyewearInfo;
            if (eyewearInfo != null)
            {
                for (final SkuData.SkuExtras.EyewearInfo.EyewearAttributes.EyewearFrame eyewearFrame : eyewearInfo.eyewear_attributes.frames)
                {
                    final String path = eyewearFrame.frame_thumbnail;
                    if (TextUtils.isEmpty(path))
                    {
                        continue;
                    }
                    DownloadImageInfo.Builder builder = new DownloadImageInfo.Builder()
                            .url(path)
                            .productId(sku.getGuid())
                            .type(DownloadImageDao.Type.SKU);

                    // The processor is expected to write the file at the given path; the size is
                    // read right after process returns, and File.length gives 0 if no file exists
                    // there yet.
                    if (extraInfoImageProcessor != null)
                    {
                        File file = new File(new ThumbnailUrls.Request(path).getFilePath());
                        extraInfoImageProcessor.process(path, file.getAbsolutePath());
                        builder
                                .filePath(file.getAbsolutePath())
                                .fileSize(file.length());
                    }

                    builders.put(path, builder);

                }
            }
        }

        return builders;
    }

    /**
     * Each palette that converts to template data adds one ParsedTemplate and one IdSystem
     * component per item, each linked to the SKU. It returns true when any palette converted, even
     * if every item was then skipped.
     */
    private static boolean collectPalettes(final SkuDataForProtocol protocol, final SkuData sku, final SkuData.SkuItem item)
    {
        final String guid = sku.getGuid();
        boolean found = false;
        for (final IdcPalette palette : MoreCollections.nullToEmpty(item.info.itemContent.palettes))
        {
            final Optional<TemplateData> templateData = palette.toTemplate(sku.getType(), SourceType.SKU);
            if (templateData.isPresent())
            {
                final TemplateData data = templateData.get();
                protocol.templatesBySku.put(guid, new ParsedTemplate(data));
                for (final TemplateItem templateItem : data.items.values())
                {
                    // For a non-legacy beauty mode the palette's own item is skipped. For example,
                    // a palette P whose items are P, C1 and C2 registers only C1 and C2, while a
                    // legacy mode registers all three.
                    if (isNonLegacyBeautyMode(sku) && palette.attr_guid.equals(templateItem.getGuid()))
                    {
                        continue;
                    }
                    protocol.componentGuidsBySku.put(guid, templateItem.getGuid());
                    protocol.skuGuidsByComponent.put(templateItem.getGuid(), guid);
                    protocol.skuGuidsByItemGuid.put(templateItem.getGuid(), guid);
                    protocol.downloadComponents.add(new IdSystem(templateItem));
                }

                found = true;
            }
        }
        return found;
    }

    /**
     * Colors add only templates, with no components or item mappings, so a SKU whose items have
     * only colors appears in getSkuGuidsWithoutComponents.
     */
    private static boolean collectColors(final SkuDataForProtocol protocol, final SkuData sku, final SkuData.SkuItem item)
    {
        final String guid = sku.getGuid();
        boolean found = false;
        for (final IdcColor color : MoreCollections.nullToEmpty(item.info.itemContent.colors))
        {
            final Optional<TemplateData> templateData = color.toTemplate(sku.getType(), SourceType.SKU);
            if (templateData.isPresent())
            {
                final TemplateData data = templateData.get();
                protocol.templatesBySku.put(guid, new ParsedTemplate(data));
                found = true;
            }
        }
        return found;
    }

    /**
     * REAL_3D patterns and plain pattern guids become shared content-ZIP downloads. Other patterns
     * are parsed into templates and IdSystem components, and legacy patterns without an obb mask
     * first get an IdSystemFiles download. Any Throwable, including an empty pattern guid, is
     * caught and logged. found keeps the value reached before the failure, and the item's
     * remaining patterns are skipped.
     */
    private static boolean collectPatterns(final SkuDataForProtocol protocol, final SkuData sku, final SkuData.SkuItem item)
    {
        final String skuGuid = sku.getGuid();
        boolean found = false;
        Throwable throwable = null;
        try
        {
            for (final IdcPatternInfo pattern : MoreCollections.nullToEmpty(item.info.itemContent.patterns))
            {
                // REAL_3D patterns are not parsed here, and found is set even when filterPatterns
                // drops the guid.
                if (YMKPrimitiveData.TextureSupportedMode.of(pattern.attr_texture_supported_mode).contains(YMKPrimitiveData.TextureSupportedMode.REAL_3D))
                {
                    final String patternGuid = pattern.attr_patternGuid;
                    Preconditions.checkArgument(!TextUtils.isEmpty(patternGuid), "patternGuid is empty. productGuid=" + skuGuid + ", skuGuid=" + pattern.attr_guid);
                    found = true;
                    // Only when filterPatterns keeps the guid is it mapped to the SKU and queued;
                    // the SKU's component set is not touched, so the SKU does not wait for this
                    // ZIP.
                    if (!DownloadPathHelper.filterPatterns(Collections.singletonList(patternGuid), skuGuid, -98432).isEmpty())
                    {
                        protocol.skuGuidsByItemGuid.put(patternGuid, skuGuid);
                        if (protocol.zipGuids.contains(patternGuid) == false)
                        {
                            protocol.downloadComponents.add(new IdSystemContentZip(patternGuid));
                            protocol.zipGuids.add(patternGuid);
                        }
                    }
                    continue;
                }

                // Parsing may throw; the catch below turns that into a logged failure for the rest
                // of this item.
                final TemplateData data = pattern.toTemplate(SourceType.SKU, sku.getType(), MakeupTemplateParser.DEFAULT_OPTIONS);
                found = true;
                // True for a legacy beauty mode when no mask path in the pattern has an obb
                // extension.
                boolean isLegacyFromPatternAndObbMissingMask = isLegacyBeautyMode(sku) && !hasObbMask(pattern);

                if (isLegacyFromPatternAndObbMissingMask)
                {
                    final Map<String, PatternFileTasks> fileTasks = collectPatternFiles(sku, pattern);
                    // The pattern files are downloaded first, and the completion action parses the
                    // pattern against those files and adds its template. Until then the SKU waits
                    // on this component's key, which is the pattern guid.
                    DownloadComponent dc = new IdSystemFiles(pattern.attr_guid, fileTasks.values(), () -> putPatternComponent(protocol, sku, pattern, fileTasks));
                    protocol.componentGuidsBySku.put(skuGuid, dc.getKey());
                    protocol.skuGuidsByComponent.put(dc.getKey(), skuGuid);
                    protocol.downloadComponents.add(dc);
                    // NOTE: Do not push the template itself now.
                }

                // In the legacy case without an obb mask, the pattern's own item is skipped
                // because it defines the pattern rather than a color; all other items still
                // register.
                for (final TemplateItem templateItem : data.items.values())
                {
                    // 若 BeautyMode 是 Legacy，跳過 template 本身，因為 template 身本是一個 pattern 定義而非實際的顏色。
                    if (isLegacyFromPatternAndObbMissingMask && pattern.attr_guid.equals(templateItem.getGuid()))
                    {
                        continue;
                    }

                    // Added once per item that is not skipped, so a pattern with three such items
                    // stores three wrappers of the same data and saves it three times.
                    protocol.templatesBySku.put(skuGuid, new ParsedTemplate(data));
                    protocol.componentGuidsBySku.put(skuGuid, templateItem.getGuid());
                    protocol.skuGuidsByComponent.put(templateItem.getGuid(), skuGuid);
                    protocol.skuGuidsByItemGuid.put(templateItem.getGuid(), skuGuid);
                    protocol.downloadComponents.add(new IdSystem(templateItem));
                }
            }

            // Plain pattern guids listed on the item are handled like REAL_3D patterns: checked,
            // filtered and queued once as content ZIPs.
            for (final String patternGuid : MoreCollections.nullToEmpty(item.info.pattern))
            {
                Preconditions.checkArgument(!TextUtils.isEmpty(patternGuid), "patternGuid is empty. productGuid=" + skuGuid + ", skuGuid=" + item.itemGUID);
                found = true;
                if (!DownloadPathHelper.filterPatterns(Collections.singletonList(patternGuid), skuGuid, -84242).isEmpty())
                {
                    protocol.skuGuidsByItemGuid.put(patternGuid, skuGuid);
                    if (protocol.zipGuids.contains(patternGuid) == false)
                    {
                        protocol.downloadComponents.add(new IdSystemContentZip(patternGuid));
                        protocol.zipGuids.add(patternGuid);
                    }
                }
            }
        }
        catch (final Throwable err)
        {
            throwable = err;
        }

        if (throwable != null)
        {
            Log.e("SkuDataForProtocol", "[collectData] parse pattern failed. skuId=" + skuGuid, throwable);
        }

        return found;
    }

    /**
     * Runs as the IdSystemFiles completion action and from loadMakeupTemplate. Parse errors are
     * rethrown unchecked, which fails the download Completable or the loadMakeupTemplate call.
     */
    private static void putPatternComponent(SkuDataForProtocol protocol, SkuData sku, IdcPatternInfo pattern, Map<String, PatternFileTasks> fileTasks)
    {
        try
        {
            final TemplateData data = pattern.toTemplate(null, SourceType.SKU, sku.getType(), MakeupTemplateParser.DEFAULT_OPTIONS, new PatternFileCallback(fileTasks));
            protocol.templatesBySku.put(sku.getGuid(), new ParsedTemplate(data));
        }
        catch (Throwable e)
        {
            throw Unchecked.of(e);
        }
    }

    /**
     * The tasks are keyed by the pattern's source names (copyPatternFile looks them up by src) and
     * are resolved against the SKU's content ZIP location.
     */
    private static Map<String, PatternFileTasks> collectPatternFiles(SkuData sku, IdcPatternInfo pattern)
    {
        return PatternFileTasks.createTasks(pattern, SkuZipPathResolver.resolve(sku.getRootPath(), SkuZipPathResolver.ZipType.CONTENT_ZIP));
    }

    //Eyewear data
    public static void loadMakeupTemplate(SkuData skuData, SkuDataForProtocol skuDataForProtocol, File extractedIdsDir) throws IOException
    {
        Map<String, Map<String, String>> map = new HashMap<>();
        File makeupTemplateXml = new File(extractedIdsDir, "makeup_template.xml");
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream(makeupTemplateXml);
            final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            final Document document = documentBuilder.parse(fin);
            document.getDocumentElement().normalize();

            final NodeList idsList = document.getElementsByTagName("makeup");
            // Only the first makeup element, and below it the first eye_wear and patterns
            // elements, are read.
            final Element idsElements = (Element) idsList.item(0);

            final NodeList eyeWears = idsElements.getElementsByTagName("eye_wear");
            final Element eyeWear = (Element) eyeWears.item(0);
            final NodeList patternChildren = eyeWear.getElementsByTagName("patterns");
            final Element patternList = (Element) patternChildren.item(0);
            NodeList patterns = patternList.getElementsByTagName("pattern");
            for (int i = 0; i < patterns.getLength(); ++i)
            {
                Element pattern = (Element) patterns.item(i);
                String guid = pattern.getAttribute("guid");
                NodeList maskGroup = pattern.getElementsByTagName("pattern_mask_cube_eyewear");
                NodeList masks = ((Element) maskGroup.item(0)).getElementsByTagName("mask");
                Element maskItem = (Element) masks.item(0);
                // Attributes that are missing or empty are not stored, so a later lookup of them
                // returns null.
                HashMap<String, String> filenameByAttrName = new HashMap<>();
                readAttribute(maskItem, filenameByAttrName, "front_src");
                readAttribute(maskItem, filenameByAttrName, "left_src");
                readAttribute(maskItem, filenameByAttrName, "right_src");
                readAttribute(maskItem, filenameByAttrName, "env_region_src");
                readAttribute(maskItem, filenameByAttrName, "env_map_src");
                readAttribute(maskItem, filenameByAttrName, "env_frame_src");
                map.put(guid, filenameByAttrName);
            }
        }
        catch (Throwable t)
        {
            throw Unchecked.of(t);
        }
        finally
        {
            // Runs whether parsing succeeded or failed, so the input stream is closed in both
            // cases.
            IO.closeNoThrow(fin);
        }
        // Put component
        for (SkuData.SkuItem item : skuData.items)
        {
            for (IdcPatternInfo pattern : MoreCollections.nullToEmpty(item.info.itemContent.patterns))
            {
                String guid = pattern.attr_guid;
                Map<String, PatternFileTasks> fileTasks = collectPatternFiles(skuData, pattern);
                // Every pattern in the SKU's items must appear in the XML, or this lookup fails
                // and the load stops.
                Map<String, String> filenameByAttrName = Objects.requireNonNull(map.get(guid));
                // The SKU's own pattern decides which attributes have a source; the XML supplies
                // only the file names.
                IdcPatternInfo.CubeEyewearMask mask = pattern.pattern_mask_cube_eyewear.get(0).getMask(0);

                copyPatternFile(extractedIdsDir, guid, mask.getSrc("front_src"), filenameByAttrName.get("front_src"), fileTasks);
                copyPatternFile(extractedIdsDir, guid, mask.getSrc("left_src"), filenameByAttrName.get("left_src"), fileTasks);
                copyPatternFile(extractedIdsDir, guid, mask.getSrc("right_src"), filenameByAttrName.get("right_src"), fileTasks);
                copyPatternFile(extractedIdsDir, guid, mask.getSrc("env_region_src"), filenameByAttrName.get("env_region_src"), fileTasks);
                copyPatternFile(extractedIdsDir, guid, mask.getSrc("env_map_src"), filenameByAttrName.get("env_map_src"), fileTasks);
                copyPatternFile(extractedIdsDir, guid, mask.getSrc("env_frame_src"), filenameByAttrName.get("env_frame_src"), fileTasks);

                // The template is added only after all six copies for this pattern succeed; an
                // IOException from a copy propagates before it.
                putPatternComponent(skuDataForProtocol, skuData, pattern, fileTasks);
            }
        }
    }

    /**
     * DOM getAttribute returns an empty string for an absent attribute, so absent and empty values
     * are both left out of the map.
     */
    private static void readAttribute(Element element, Map<String, String> map, String attributeName)
    {
        String value = element.getAttribute(attributeName);

        if (!TextUtils.isEmpty(value))
        {
            map.put(attributeName, value);
        }
    }

    /**
     * Nothing is copied when the pattern has no source for this attribute. Otherwise the XML must
     * list a file name for it. The name is resolved inside baseDir and copied to the destination
     * of the task keyed by the source.
     */
    private static void copyPatternFile(File baseDir, String guid, String src, String filename, Map<String, PatternFileTasks> fileTasks) throws IOException
    {
        if (!TextUtils.isEmpty(src))
        {
            File file = resolveInsideDir(baseDir, filename);
            String destPath = PatternFileTasks.getDestinationPath(guid, fileTasks.get(src));
            Files.copy(file, new File(destPath));
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check, and the trailing
     * separator stops sibling directories from matching. For example, with base /data/ids and name
     * ../ids2/a.png, the canonical path /data/ids2/a.png does not start with /data/ids/ and is
     * rejected, while without the separator it would match /data/ids.
     */
    private static File resolveInsideDir(File baseDir, String filename) throws IOException
    {
        File file = new File(baseDir, filename);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix))
        {
            throw new IOException("Pattern file is outside of " + baseDir + ": " + filename);
        }
        return file;
    }

    /**
     * True as soon as any mask in any mask group has a path whose extension is obb in any case,
     * such as a.OBB; a pattern with no masks gives false.
     */
    private static boolean hasObbMask(IdcPatternInfo pattern)
    {
        for (IdcPatternInfo.PatternMaskGroup maskGroup : pattern.pattern_mask)
        {
            for (IdcPatternInfo.MaskEntry mask : maskGroup.mask)
            {
                File obb = new File(mask.attr_obb_path);
                if ("obb".equalsIgnoreCase(FileUtils.getExtension(obb)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Legacy or not is decided from the SKU's feature type through BeautyModeChecker.
     */
    private static boolean isLegacyBeautyMode(final SkuData sku)
    {
        return BeautyModeChecker.isLegacy(BeautyMode.valueOfSkuFeatureType(sku.getType()));
    }

    private static boolean isNonLegacyBeautyMode(final SkuData sku)
    {
        return !isLegacyBeautyMode(sku);
    }

    SkuData getSku(String skuGuid)
    {
        synchronized (lock)
        {
            return skusByGuid.get(skuGuid);
        }
    }

    /**
     * Lists SKUs that have no component keys left: those that never had any, such as color-only or
     * content-ZIP-only SKUs, and those whose components were all released. asMap may return null
     * for a SKU with no entries, which MoreCollections.isEmpty also treats as empty.
     */
    List<String> getSkuGuidsWithoutComponents()
    {
        synchronized (lock)
        {
            final List<String> ret = new ArrayList<>();
            final Map<String, Collection<String>> componentsBySkuMap = componentGuidsBySku.asMap();
            for (final String guid : skusByGuid.keySet())
            {
                if (MoreCollections.isEmpty(componentsBySkuMap.get(guid)))
                {
                    ret.add(guid);
                    Log.d("SkuDataForProtocol", "SKU contains no DownloadComponent. skuGuid=" + guid);
                }
            }
            return ret;
        }
    }

    /**
     * Writes everything in one transaction, in order: SKU rows with their removal step and usage
     * records, then templates, then item-to-SKU mappings, then image infos. The step5 counter
     * times the work inside the transaction, and step6 also includes starting and committing it.
     */
    void commitToDb()
    {
        final Tracer tracer = insertTotalCounter.startTracing();
        synchronized (lock)
        {
            final Tracer step6 = insertStep6Counter.startTracing();
            DatabaseTransactions.runInTransaction(YMKDatabase.getWritableDatabase(), () ->
            {
                final Tracer step5 = insertStep5Counter.startTracing();

                final Tracer step1 = insertStep1Counter.startTracing();
                for (final SkuData skuData : skusByGuid.values())
                {
                    SkuDao.insert(YMKDatabase.getWritableDatabase(), skuData);
                    SkuRemover.remove(skuData);
                    // Records a SKU usage entry stamped with the current time and the SKU's ZIP
                    // folder path.
                    IdUsageDao.insert(YMKDatabase.getWritableDatabase(), new IdUsageDao.IdUsageRecord(skuData.getGuid(), IdUsageDao.IdUsageType.SKU,
                            System.currentTimeMillis(), SkuZipPathResolver.getFolder(skuData.getGuid()).getAbsolutePath(), 0));
                }
                step1.close();

                final Tracer step2 = insertStep2Counter.startTracing();
                for (final ParsedTemplate parsedTemplate : templatesBySku.values())
                {
                    MakeupTemplateParser.saveTemplate(parsedTemplate);
                }
                step2.close();

                final Tracer step3 = insertStep3Counter.startTracing();
                for (final Map.Entry<String, String> mapping : skuGuidsByItemGuid.entries())
                {
                    IdSystemDao.insert(YMKDatabase.getWritableDatabase(), new IdSystemInfo(mapping.getKey(), mapping.getValue()));
                }
                step3.close();

                final Tracer step4 = insertStep4Counter.startTracing();
                // Builders are built only now, so each image row carries the file path and size
                // that finished image downloads have filled in so far, or the URL alone.
                for (final DownloadImageInfo.Builder builder : imageBuildersByGuid.values())
                {
                    DownloadImageDao.instance.insert(YMKDatabase.getWritableDatabase(), builder.build());
                }
                step4.close();

                step5.close();
            });
            step6.close();
        }
        tracer.close();
    }

    /**
     * Removes the component key from the index and from each dependent SKU's live key set. It
     * returns the SKUs whose sets became empty, each only once. For example, if SKU S waits on {a,
     * b}, releasing a returns nothing and releasing b returns [S]. Releasing b again finds no
     * entry and returns nothing.
     */
    List<String> releaseComponent(DownloadComponent component)
    {
        synchronized (lock)
        {
            final String componentGuid = component.getKey();
            final List<String> outGuids = new ArrayList<>();
            // removeAll returns the removed values, and the immutable copy gives a stable list to
            // iterate while the multimaps change.
            for (final String skuGuid : ImmutableSet.copyOf(MoreCollections.nullToEmpty(skuGuidsByComponent.removeAll(componentGuid))).asList())
            {
                if (releasedGuids.contains(skuGuid))
                {
                    continue;
                }

                final Set<String> set = componentGuidsBySku.get(skuGuid);
                set.remove(componentGuid);
                if (set.isEmpty())
                {
                    releasedGuids.add(skuGuid);
                    outGuids.add(skuGuid);
                }
            }
            return outGuids;
        }
    }

    /**
     * Used when a component fails: every SKU that waited on it loses its SKU entry, its templates
     * and its component keys, so commitToDb no longer writes those. The SKU guids are returned.
     */
    List<String> dropComponentSkus(DownloadComponent component)
    {
        synchronized (lock)
        {
            final List<String> skuGuids = ImmutableSet.copyOf(MoreCollections.nullToEmpty(skuGuidsByComponent.removeAll(component.getKey()))).asList();
            for (final String skuGuid : skuGuids)
            {
                componentGuidsBySku.removeAll(skuGuid);
                templatesBySku.removeAll(skuGuid);
                skusByGuid.remove(skuGuid);
            }
            return skuGuids;
        }
    }

    /**
     * Receives the source URL and the local destination path where the image file should be
     * written.
     */
    @FunctionalInterface
    public static interface ExtraInfoImageProcessor
    {
        void process(String source, String dest);
    }

    /**
     * Starts a download for each pattern file, waits for all of them through toList, and then runs
     * onComplete. If any file fails, the Completable errors and onComplete does not run.
     */
    public static class IdSystemFiles implements DownloadComponent
    {
        final String guid;
        final Collection<PatternFileTasks> fileTasks;
        final Action onComplete;

        IdSystemFiles(String guid, Collection<PatternFileTasks> fileTasks, Action onComplete)
        {
            this.guid = guid;
            this.fileTasks = fileTasks;
            this.onComplete = onComplete;
        }

        @Override
        public String getKey()
        {
            return guid;
        }

        @Override
        public DownloadType getType()
        {
            return DownloadType.IDC_FILES;
        }

        @Override
        public Completable download(String skuGuid, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable)
        {
            // flatMapSingle subscribes to each file's Single without waiting for the previous one,
            // so the downloads run at the same time.
            return Observable.fromIterable(fileTasks)
                    .flatMapSingle(fileTask -> PatternFileTasks
                            .create(guid, fileTask, priority)
                            .startDownload(NetworkTaskManagerHolder.get())
                            .toSingle())
                    .toList()
                    .ignoreElement()
                    .doOnComplete(onComplete);
        }

        @Override
        public String getName()
        {
            return "IDC files";
        }
    }

    /**
     * Fetches one thumbnail request and hands the resulting file to onFile, which fills in the
     * waiting image builders.
     */
    public static class Image implements DownloadComponent
    {
        final ThumbnailUrls.Request imageRequest;
        final Consumer<File> onFile;

        Image(ThumbnailUrls.Request imageRequest, Consumer<File> onFile)
        {
            this.imageRequest = imageRequest;
            this.onFile = onFile;
        }

        @Override
        public String getKey()
        {
            return imageRequest.getKey();
        }

        @Override
        public SkuDataForProtocol.DownloadType getType()
        {
            return DownloadType.IMAGE;
        }

        @Override
        public Completable download(String skuGuid, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable)
        {
            // Single.fromObservable errors if the fetch emits nothing or more than one item; only
            // the first file of the emitted list is used.
            return Single.fromObservable(ThumbnailUrls.fetch(Collections.singleton(imageRequest), priority, cancelable))
                    .map(files -> files.get(0))
                    .doOnSuccess(onFile)
                    .ignoreElement();
        }

        @Override
        public String getName()
        {
            return "image";
        }
    }

    /**
     * Looks up the pattern through NetworkCache and takes its content ZIP URL. It then downloads
     * the ZIP and unzips it into a folder named by the pattern guid, and parses the
     * makeup_template.xml found there. The template and the id system record are saved in one
     * transaction.
     */
    public static class IdSystemContentZip implements DownloadComponent
    {
        final String patternGuid;

        IdSystemContentZip(String patternGuid)
        {
            this.patternGuid = patternGuid;
        }

        @Override
        public String getKey()
        {
            return patternGuid;
        }

        @Override
        public SkuDataForProtocol.DownloadType getType()
        {
            return DownloadType.IDC;
        }

        @Override
        public Completable download(String skuGuid, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable)
        {
            return new NetworkCache.Builder(Collections.singletonList(patternGuid))
                    .build()
                    .map(result ->
                    {
                        final List<IdcPatternInfo> patterns = result.getPatterns();
                        // A pattern that is unknown or has no ZIP URL fails the Completable with
                        // IdSystemDataNotFoundException.
                        if (patterns.isEmpty())
                        {
                            throw new IdSystemDataNotFoundException("Can't find pattern '" + patternGuid + "'");
                        }
                        final IdcPatternInfo pattern = patterns.get(0);
                        if (TextUtils.isEmpty(pattern.attr_itemZIP))
                        {
                            throw new IdSystemDataNotFoundException("No content ZIP in pattern '" + patternGuid + "'");
                        }
                        return pattern.attr_itemZIP;
                    })
                    .flatMap(zipUrl ->
                    {
                        // The result of mkdirs is not checked because the isDirectory test below
                        // covers both a new folder and one that already exists.
                        final File file = new File(DownloadFolderHelper.getIdSystemDataPath());
                        file.mkdirs();
                        if (!file.isDirectory())
                        {
                            throw new IOException("Unable to create directories of " + file);
                        }

                        // The ZIP goes to a guid_tmp file and is unzipped into a folder named by
                        // the guid, keyed by the pattern guid for the download manager.
                        final DownloadHandle handle = new FileDownloader()
                                .setURI(NetworkManager.getHeDomainUri(zipUrl))
                                .setKey(DownloadKey.Guid.make(patternGuid))
                                .setMonitor(DownloadStateMonitors.DEFAULT)
                                .setPriority(priority)
                                .setThreadPriority(DownloadPriority.getDownloadPriority())
                                .setDestination(new File(DownloadFolderHelper.getIdSystemDataPath(), patternGuid + "_tmp"))
                                .setWithUnZip(new File(DownloadFolderHelper.getIdSystemDataPath(), patternGuid))
                                .startDownload(NetworkTaskManagerHolder.get());

                        // Registered so that cancelling the caller's task also aborts this file
                        // download.
                        cancelable.addDisposables(Collections.singletonList(DownloadTaskCancelable.toDisposable(handle)));

                        return handle.toSingle(null);
                    })
                    .flatMapCompletable(downloadReport ->
                    {
                        // The template is parsed from the directory derived from the downloaded
                        // file's path, with DOWNLOAD as its source.
                        ParsedTemplate parsedTemplate = MakeupTemplateParser.parseTemplate(IO.makeDirPrefix(downloadReport.getFile().getAbsolutePath()), "makeup_template.xml", SourceType.DOWNLOAD);

                        DatabaseTransactions.runInTransaction(YMKDatabase.getWritableDatabase(), () ->
                        {
                            MakeupTemplateParser.saveTemplate(parsedTemplate);
                            // This record carries only the pattern guid; the SKU mapping for it
                            // was collected separately into skuGuidsByItemGuid.
                            IdSystemDao.insert(YMKDatabase.getWritableDatabase(), new IdSystemInfo(patternGuid));
                        });
                        return Completable.complete();
                    });
        }

        @Override
        public String getName()
        {
            return "IDC_CONTENT_ZIP";
        }
    }

    /**
     * Downloads a single template item through DownloadPathHelper for the given SKU and discards
     * the result value, keeping only success or failure.
     */
    public static class IdSystem implements DownloadComponent
    {
        final TemplateItem idSystemItem;

        IdSystem(TemplateItem idSystemItem)
        {
            this.idSystemItem = idSystemItem;
        }

        @Override
        public String getKey()
        {
            return idSystemItem.getGuid();
        }

        @Override
        public SkuDataForProtocol.DownloadType getType()
        {
            return DownloadType.IDC;
        }

        @Override
        public Completable download(String skuGuid, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable)
        {
            return DownloadPathHelper.download(Collections.singleton(idSystemItem), skuGuid, priority, cancelable)
                    .ignoreElement();
        }

        @Override
        public String getName()
        {
            return "IDC";
        }
    }

}
