package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.download;

/**
 * What a download is, for placing its files: the kind of content, its id and guid, and its URL.
 */
public interface DownloadMetadata {
    /** The kind of content, used as a folder name, e.g. "look". */
    String getExtraString();

    long getDownloadId();

    /**
     * The content's guid, distinct from the numeric download id.
     */
    String getGuid();

    String getDownloadUrl();
}
