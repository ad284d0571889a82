package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager;

import android.text.TextUtils;

import com.renvivel.common.io.IO;
import com.renvivel.common.network.DownloadKey;
import com.renvivel.common.network.DownloadTaskHelper;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.perfectlib.ph.template.idc.IdcPatternInfo;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.DownloadPriority;

import java.io.File;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One file a pattern names (its thumbnail, a mask image, a cube-eyewear image), fetched on its own
 * from the SKU's content folder on the server into the pattern's ID-system folder.
 */
public final class PatternFileTasks {
    final String src;
    final String url;

    private PatternFileTasks(String src, String url) {
        this.src = src;
        this.url = url;
    }

    /**
     * The pattern's files by the name the pattern gives them; each is fetched from zipPath + name.
     */
    public static Map<String, PatternFileTasks> createTasks(IdcPatternInfo pattern, String zipPath) {
        // LinkedHashMap keeps first-seen order; a src named twice keeps one entry, since the later
        // put replaces it with an equal task.
        final Map<String, PatternFileTasks> tasks = new LinkedHashMap<>();
        put(tasks, pattern.attr_thumbnail, zipPath);
        for (IdcPatternInfo.PatternMaskGroup group : pattern.pattern_mask) {
            for (IdcPatternInfo.MaskEntry mask : group.mask) {
                put(tasks, mask.attr_src, zipPath);
            }
        }
        for (IdcPatternInfo.CubeEyewearMaskGroup group : pattern.pattern_mask_cube_eyewear) {
            for (IdcPatternInfo.CubeEyewearMask mask : group.mask) {
                for (Map.Entry<String, String> attribute : mask.entrySet()) {
                    // Any attribute whose key ends in "_src" is taken as a file name, whatever
                    // comes before it.
                    if (attribute.getKey().endsWith("_src")) {
                        put(tasks, attribute.getValue(), zipPath);
                    }
                }
            }
        }
        return tasks;
    }

    private static void put(Map<String, PatternFileTasks> tasks, String src, String zipPath) {
        // Null or empty names get no task, so getFileName gives "" for them.
        if (!TextUtils.isEmpty(src)) {
            // The fetch URL is zipPath made into a folder prefix with src appended as the pattern
            // names it, subfolders included.
            tasks.put(src, new PatternFileTasks(src, IO.makeDirPrefix(zipPath) + src));
        }
    }

    /**
     * Where the file lands: the pattern's folder, under the file's own name.
     */
    public static String getDestinationPath(String guid, PatternFileTasks task) {
        // Only the last segment of src is kept, so two srcs with the same file name share one
        // destination.
        return new File(DownloadPathHelper.getFolder(guid), new File(task.src).getName()).getAbsolutePath();
    }

    /**
     * A download of the file into its destination, to be started.
     */
    public static DownloadTaskHelper.FileDownloader create(String guid, PatternFileTasks task, NetworkTaskManager.TaskPriority priority) {
        final File destination = new File(getDestinationPath(guid, task));
        // The pattern folder is made before the download writes into it; an existing folder is
        // left as it is.
        destination.getParentFile().mkdirs();
        return new DownloadTaskHelper.FileDownloader()
                .setURI(task.url.contains("${") ? NetworkManager.getHeDomainUri(task.url) : URI.create(task.url))
                .setKey(DownloadKey.Guid.make(guid + "/" + task.src))
                .setPriority(priority)
                .setThreadPriority(DownloadPriority.getDownloadPriority())
                .setDestination(destination);
    }
}
