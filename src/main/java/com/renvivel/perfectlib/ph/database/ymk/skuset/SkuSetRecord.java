package com.renvivel.perfectlib.ph.database.ymk.skuset;

import android.text.TextUtils;

import com.renvivel.thirdparty.com.google.gson.Gson;

/**
 * One row of SkuSet: a set of shades from several products that are applied together.
 */
public final class SkuSetRecord
{
    private final String guid;
    private final String category;
    private final String vendor;
    private final long lastModified;
    private final String metadata;

    /**
     * @param category the make-up category of the set, e.g. "hair_dye"
     * @param metadata the set's metadata as JSON ({"name": ...})
     */
    public SkuSetRecord(String guid, String category, String vendor, long lastModified, String metadata)
    {
        this.guid = guid;
        this.category = category;
        this.vendor = vendor;
        this.lastModified = lastModified;
        this.metadata = metadata;
    }

    public String getGuid()
    {
        return guid;
    }

    public String getCategory()
    {
        return category;
    }

    public String getVendor()
    {
        return vendor;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public String getMetadata()
    {
        return metadata;
    }

    /**
     * Never returns null. Empty metadata, or JSON that parses to null, gives an Info whose name is
     * "". Parsed afresh on each call; malformed JSON makes Gson throw.
     */
    public Info getInfo()
    {
        final Info info = TextUtils.isEmpty(metadata) ? null : new Gson().fromJson(metadata, Info.class);
        return info != null ? info : new Info();
    }

    public static final class Info
    {
        public String name = "";
    }
}
