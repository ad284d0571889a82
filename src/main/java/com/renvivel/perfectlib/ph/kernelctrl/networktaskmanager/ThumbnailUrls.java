package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager;

import android.net.Uri;
import android.text.TextUtils;

import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.perfectlib.Configuration;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.thirdparty.io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The images of looks, SKUs and products: where a caller finds them (a downloaded file or the
 * server's URL) and how they are fetched into the image folder.
 */
public final class ThumbnailUrls {

    /**
     * One image to fetch; the same URL always maps to the same file of the image folder.
     */
    public static final class Request {
        /**
         * The wrapped download; its URL alone decides equality and the file path.
         */
        private final FileDownloader.Request request;

        public Request(String url) {
            request = new FileDownloader.Request(url);
        }

        public String getKey() {
            return request.getKey();
        }

        public String getFilePath() {
            return request.getFilePath();
        }

        /**
         * Equality and hash follow the URL only, so a set of Requests holds each image once.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof Request && ((Request) other).request.getUrl().equals(request.getUrl());
        }

        @Override
        public int hashCode() {
            return request.getUrl().hashCode();
        }
    }

    /**
     * A local path becomes a file URI; with ImageSource.FILE a server URL whose image was
     * downloaded becomes the file's URI; any other URL is given back with its domain filled in.
     */
    public static String resolve(Configuration.ImageSource imageSource, String url) {
        // Null or empty comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A leading "/" means a local absolute path, not a server URL.
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url)).toString();
        }
        // This only checks that the file exists. When the image isn't downloaded yet, the server
        // URL is returned.
        if (imageSource == Configuration.ImageSource.FILE) {
            final File file = new File(new Request(url).getFilePath());
            if (file.isFile()) {
                return Uri.fromFile(file).toString();
            }
        }
        // "${" marks a placeholder domain that getHeDomainString fills in; any other URL is
        // returned as it is.
        return url.contains("${") ? com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager.getHeDomainString(url) : url;
    }

    /**
     * Downloads the images into the image folder; emits their files once all are there.
     */
    public static Observable<List<File>> fetch(Collection<Request> requests, NetworkTaskManager.TaskPriority priority, DownloadTaskCancelable cancelable) {
        // Downloads keep the order in which the collection iterates.
        final List<FileDownloader.Request> downloads = new ArrayList<>(requests.size());
        for (Request request : requests) {
            downloads.add(request.request);
        }
        return FileDownloader.download(downloads, priority, cancelable).toObservable();
    }

    private ThumbnailUrls() {
    }
}
