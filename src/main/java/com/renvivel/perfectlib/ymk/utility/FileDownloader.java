package com.renvivel.perfectlib.ymk.utility;

import com.renvivel.common.concurrent.NamedThreadFactory;
import com.renvivel.common.downloader.UnzipHelper;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FileDownloader {

    /**
     * A single thread, so unzips run one at a time in the order they are submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor(NamedThreadFactory.withName("FileDownloader"));

    /**
     * @return A {@link ListenableFuture} which unzips the downloaded {@link File}
     * into {@code toDirectory} on the downloader executor.
     */
    public static ListenableFuture<File> transformToUnzipFuture(ListenableFuture<File> future, File toDirectory) {
        return UnzipHelper.transform(future, toDirectory, executor);
    }
}
