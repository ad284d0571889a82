package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager;

import com.renvivel.common.java7.Objects;
import com.renvivel.common.network.DownloadHandle;
import com.renvivel.common.network.DownloadKey;
import com.renvivel.common.network.DownloadReport;
import com.renvivel.common.network.DownloadTaskHelper;
import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.DownloadPriority;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.NetworkTaskManagerHolder;
import com.renvivel.thirdparty.com.google.common.hash.Hashing;
import com.renvivel.thirdparty.io.reactivex.Observable;
import com.renvivel.thirdparty.io.reactivex.Single;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a batch of files (thumbnails, survey images, ...) into the image folder, one file per
 * URL.
 */
public final class FileDownloader {

    /**
     * One file to fetch. Its local name comes from the URL, so the same URL always lands in the
     * same file.
     */
    public static final class Request {
        private final String url;

        public Request(String url) {
            this.url = Objects.requireNonNull(url, "url can't be null");
        }

        public String getUrl() {
            return url;
        }

        /**
         * A key of the URL: the hash of the whole URL and the URL's file name.
         */
        public String getKey() {
            // The placeholder is removed before parsing because URI.create rejects "{". For
            // "${DOMAIN}/a/b/photo.jpg?x=1" the path is "/a/b/photo.jpg", so the name is
            // "photo.jpg".
            final String name = new File(URI.create(url.replace("${DOMAIN}", "").replace("${domain}", "")).getPath()).getName();
            // The first 16 hex digits of SHA-256, then "_" and the name: for example "<16 hex
            // digits>_photo.jpg". The name keeps the file's extension.
            return Hashing.sha256().hashString(url, StandardCharsets.UTF_8).toString().substring(0, 16) + "_" + name;
        }

        /**
         * The URL to fetch; a "${DOMAIN}" in it stands for the HE server the init named.
         */
        URI getUri() {
            // Any "${" sends the URL to getHeDomainUri; other URLs are parsed as they are.
            return url.contains("${") ? NetworkManager.getHeDomainUri(url) : URI.create(url);
        }

        public String getFilePath() {
            return DownloadFolderHelper.getImagePath() + "/" + getKey();
        }
    }

    /**
     * Starts every download when subscribed and gives the files in the order of the requests;
     * cancelling the cancelable cancels the downloads still running.
     */
    public static Single<List<File>> download(List<Request> requests, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable) {
        return Single.defer(() -> {
            // Once cancelled, subscribing fails before any download starts.
            cancelable.throwIfCanceled();
            final List<DownloadHandle> handles = new ArrayList<>(requests.size());
            for (Request request : requests) {
                final File destination = new File(request.getFilePath());
                destination.getParentFile().mkdirs();
                // Every download is started before waiting on any of them, so they run side by
                // side.
                handles.add(new DownloadTaskHelper.FileDownloader()
                        .setURI(request.getUri())
                        .setKey(DownloadKey.Guid.make(request.getKey()))
                        .setPriority(priority)
                        .setThreadPriority(DownloadPriority.getDownloadPriority())
                        .setDestination(destination)
                        .startDownload(NetworkTaskManagerHolder.get()));
            }
            cancelable.addDownloadHandles(handles);
            // concatMapSingle waits on the handles in request order, so files match the requests
            // by index. Any failure fails the whole list. Empty requests give an empty list.
            return Observable.fromIterable(handles)
                    .concatMapSingle(DownloadHandle::toSingle)
                    .map(DownloadReport.CompleteReport::getFile)
                    .toList();
        });
    }

    private FileDownloader() {
    }
}
