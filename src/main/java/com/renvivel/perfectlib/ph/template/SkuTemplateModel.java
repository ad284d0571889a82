package com.renvivel.perfectlib.ph.template;

import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;

import java.util.Collections;
import java.util.List;

/**
 * The room part of a SKU's metadata: the images a product shows in the shop room, each named by
 * attr_name: "menu_popup_n" (banner), "menu" (detail), "sku_thumbnail" (list) and
 * "item_thumbnail" (one per item, attr_item_guid).
 */
public final class SkuTemplateModel
{
    public static final class RoomSku
    {
        public List<TemplateSku> sku = Collections.emptyList();
    }

    public static final class TemplateSku
    {
        /**
         * Has no images, so every image getter on it returns "".
         */
        public static final TemplateSku EMPTY = new TemplateSku();

        public List<TemplateImage> image = Collections.emptyList();

        public String getBannerImage(ProductRecord product)
        {
            return findImage("menu_popup_n");
        }

        public String getDetailImage(ProductRecord product)
        {
            return findImage("menu");
        }

        public String getListImage(ProductRecord product)
        {
            return findImage("sku_thumbnail");
        }

        /**
         * Returns the attr_path of the first image with that attr_name, so later images with the
         * same name are ignored. Returns "" when no image has the name.
         */
        private String findImage(String name)
        {
            for (TemplateImage templateImage : image)
            {
                // Called on the constant, so an image whose attr_name is null is skipped rather
                // than throwing.
                if (name.equals(templateImage.attr_name))
                {
                    return templateImage.attr_path;
                }
            }
            return "";
        }
    }

    public static final class TemplateImage
    {
        public String attr_path;
        public String attr_name;
        public String attr_item_guid;
    }

    private SkuTemplateModel()
    {
    }
}
