package com.renvivel.perfectlib.ph.kernelctrl.sku;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;

import java.io.File;

/**
 * The room images in an unzipped image ZIP, named after the image names of the SKU's room
 * template (menu_popup_n, menu, item_thumbnail per item, sku_thumbnail).
 */
public final class SkuImagePaths {
    private final File folder;

    public SkuImagePaths(SkuData sku, String folder) {
        // Only the folder is kept. The paths below are built, not checked to exist.
        this.folder = new File(folder);
    }

    public String menuPopupPath() {
        return new File(folder, "menu_popup_n.png").getAbsolutePath();
    }

    public String menuPath() {
        return new File(folder, "menu.png").getAbsolutePath();
    }

    public String itemThumbnailPath(String itemGuid) {
        // itemGuid "abc" gives item_thumbnail_abc.png in the folder.
        return new File(folder, "item_thumbnail_" + itemGuid + ".png").getAbsolutePath();
    }

    public String skuThumbnailPath() {
        return new File(folder, "sku_thumbnail.png").getAbsolutePath();
    }
}
