/*
 * Read-only view of one makeup look that prefers downloaded look data over server metadata. The
 * constructor takes the metadata, a map of downloaded looks keyed by GUID and an optional look; if
 * that look is missing, it is looked up in the map by the metadata GUID. getName and
 * getDescription read the downloaded look when one is known and fall back to the metadata
 * otherwise. isDownloaded repeats the map lookup for as long as the look is still unknown.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.ThumbnailUrls;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;
import com.renvivel.thirdparty.com.google.common.base.Strings;

import java.util.Map;

@Keep
@KeepPublicClassMembers
public final class LookInfo {
    private final Map<String, YMKPrimitiveData.Look> downloadedLookDatas;
    private final MakeupMetadata makeupItemMetadata;
    /**
     * This field is volatile because isDownloaded may fill it in after construction. It is only
     * assigned while it is null, so once it is set it is never cleared.
     */
    private volatile YMKPrimitiveData.Look downloadedLook;
    private final String thumbnailUrl;

    LookInfo(Map<String, YMKPrimitiveData.Look> downloadedLookDatas, MakeupMetadata makeupItemMetadata, YMKPrimitiveData.Look downloadedLook, Configuration.ImageSource imageSource) {
        this.downloadedLookDatas = Objects.requireNonNull(downloadedLookDatas, "downloadedLookDatas can't be null");
        this.makeupItemMetadata = Objects.requireNonNull(makeupItemMetadata, "makeupItemMetadata can't be null");
        this.downloadedLook = downloadedLook;
        if (this.downloadedLook == null) {
            this.downloadedLook = downloadedLookDatas.get(getGuid());
        }
        // The thumbnail is resolved once here: from the image source when a look was passed in,
        // otherwise from the metadata URL. nullToEmpty keeps the stored value non-null.
        this.thumbnailUrl = Strings.nullToEmpty(downloadedLook != null ? ThumbnailUrls.resolve(imageSource, downloadedLook.getThumbnail()) : makeupItemMetadata.getThumbnailUrl());
    }

    MakeupMetadata getMakeupItemMetadata() {
        return this.makeupItemMetadata;
    }

    public boolean isDownloaded() {
        if (this.downloadedLook == null) {
            this.downloadedLook = this.downloadedLookDatas.get(getGuid());
        }
        return this.downloadedLook != null;
    }

    public String getGuid() {
        return Strings.nullToEmpty(this.makeupItemMetadata.getGuid());
    }

    public String getName() {
        // The name switches to the downloaded look's locale text as soon as the look becomes
        // known, including after a later isDownloaded call.
        return Strings.nullToEmpty(this.downloadedLook != null ? this.downloadedLook.getName().getLocaleText() : this.makeupItemMetadata.getName());
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getDescription() {
        return Strings.nullToEmpty(this.downloadedLook != null ? this.downloadedLook.getLocaleDescription() : this.makeupItemMetadata.getDescription());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(LookInfo.class).add("Guid", getGuid()).add("Name", getName()).add("isDownloaded", isDownloaded()).toString();
    }
}
