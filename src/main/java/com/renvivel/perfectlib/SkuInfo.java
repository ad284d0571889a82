package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.ph.template.FunStickerTemplateLoader;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Public view of one SKU (a shade) of a product: its item GUID in the store, the GUID the caller
 * sees (the mapped shade id when product mapping is on), its name and thumbnail.
 */
@Keep
@KeepPublicClassMembers
public final class SkuInfo {
    final String guid;
    final String skuItemGuid;
    final BeautyMode beautyMode;
    private final String name;
    private final String thumbnailUrl;

    SkuInfo(String guid, String skuItemGuid, BeautyMode beautyMode, String name, String thumbnailUrl) {
        // Nulls become empty strings, so no getter ever returns null.
        this.guid = Nulls.toEmpty(guid);
        this.skuItemGuid = Nulls.toEmpty(skuItemGuid);
        this.beautyMode = beautyMode;
        this.name = Nulls.toEmpty(name);
        this.thumbnailUrl = Nulls.toEmpty(thumbnailUrl);
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * The indices of the colours of the SKU's own palette (the palette stored under its item
     * GUID): 0 to the colour count - 1; empty when the palette isn't stored.
     */
    static List<Integer> getColorIndices(SkuInfo skuInfo) {
        final List<Integer> indices = new ArrayList<>();
        // A palette that isn't stored counts as zero colours. Example: a palette of 3 colours
        // gives [0, 1, 2].
        final int count = FunStickerTemplateLoader.getColors(MakeupTemplateParser.getPalette(skuInfo.skuItemGuid)).size();
        for (int i = 0; i < count; ++i) {
            indices.add(i);
        }
        return indices;
    }

    static List<Integer> getColorList(SkuInfo skuInfo) {
        // Returns the same list as getColorIndices.
        return getColorIndices(skuInfo);
    }

    @Override
    public String toString() {
        // thumbnailUrl and beautyMode are left out of the text.
        return MoreObjects.toStringHelper("SkuInfo").add("guid", guid).add("skuItemGuid", skuItemGuid).add("name", name).toString();
    }
}
