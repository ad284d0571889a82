/*
 * Gson-mapped model of a SKU's metadata, where each field name is the JSON key it is read from.
 * Because Gson builds these classes through their no-argument constructors, initializer defaults
 * survive when a key is absent; guid, type and extraInfo have no default and stay null.
 * toProductRecord flattens the model into the row SkuDao stores, serialising info and extraInfo
 * back to JSON. SkuDao stores each item separately.
 */
package com.renvivel.perfectlib.ph.database.ymk.sku;

import com.renvivel.perfectlib.ph.template.SkuTemplateModel;
import com.renvivel.perfectlib.ph.template.idc.IdcColor;
import com.renvivel.perfectlib.ph.template.idc.IdcPalette;
import com.renvivel.perfectlib.ph.template.idc.IdcPatternInfo;
import com.renvivel.thirdparty.com.google.gson.Gson;
import com.renvivel.thirdparty.com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * The metadata of one SKU (a product) as SKU/metadata.json and the server carry it; JSON names are
 * the field names. Its items are the shades of the product.
 */
public final class SkuData
{
    /**
     * Shared Gson used by toProductRecord for both JSON columns.
     */
    private static final Gson GSON = new Gson();

    String guid;
    String type;
    String subType = "";
    String name = "";
    String longName = "";
    String vendor = "";
    /**
     * Stays 0 when the metadata omits it.
     */
    long lastModified;
    String imageZipUrl = "";
    String contentZipUrl = "";
    String rootPath = "";
    /**
     * An absent key leaves the immutable empty list, and SkuDao then writes no items.
     */
    public List<SkuItem> items = Collections.emptyList();
    public SkuRoomPayload info = new SkuRoomPayload();
    public SkuExtras extraInfo;

    public String getGuid()
    {
        return guid;
    }

    /**
     * The SKU feature type, e.g. "lipstick" (SkuBeautyMode.FeatureType).
     */
    public String getType()
    {
        return type;
    }

    public String getSubType()
    {
        return subType;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public String getImageZipUrl()
    {
        return imageZipUrl;
    }

    public String getContentZipUrl()
    {
        return contentZipUrl;
    }

    public String getRootPath()
    {
        return rootPath;
    }

    /**
     * The Sku row this metadata is stored as.
     */
    public ProductRecord toProductRecord()
    {
        // info is always serialised, as an empty room when absent. A null extraInfo becomes ""
        // rather than the text "null" that toJson would give.
        return new ProductRecord(guid, name, longName, vendor, type, subType, lastModified,
                                 GSON.toJson(info), extraInfo != null ? GSON.toJson(extraInfo) : "");
    }

    public static final class SkuItem
    {
        public String itemGUID;
        public String itemName = "";
        public String itemLongName = "";
        public String itemThumbnail = "";
        public String colorNumber = "";
        public List<String> displayColorList = Collections.emptyList();
        /**
         * SkuDao stores this as its JSON text, or "" when null, and SkuItemQuery later reads its
         * maskPath3d key.
         */
        public JsonObject extraData;
        public ItemInfo info = new ItemInfo();
    }

    public static final class ItemInfo
    {
        public ItemContent itemContent = new ItemContent();
        /**
         * Guids of ID-system patterns the item uses.
         */
        public List<String> pattern = Collections.emptyList();
    }

    public static final class ItemContent
    {
        public List<IdcPalette> palettes = Collections.emptyList();
        public List<IdcColor> colors = Collections.emptyList();
        public List<IdcPatternInfo> patterns = Collections.emptyList();
    }

    /**
     * The room images; stored as the Sku row's info.
     */
    public static final class SkuRoomPayload
    {
        public Room room = new Room();
    }

    public static final class Room
    {
        public List<SkuTemplateModel.RoomSku> skus = Collections.emptyList();
    }

    public static final class SkuExtras
    {
        public EyewearInfo eyewearInfo;

        public static final class EyewearInfo
        {
            public EyewearAttributes eyewear_attributes = new EyewearAttributes();

            public static final class EyewearAttributes
            {
                /**
                 * These JSON keys keep the snake_case form (eyewear_attributes, frame_thumbnail),
                 * because Gson matches them to the field names exactly as written.
                 */
                public List<EyewearFrame> frames = Collections.emptyList();

                public static final class EyewearFrame
                {
                    public String frame_thumbnail;
                }
            }
        }
    }
}
