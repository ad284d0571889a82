package com.renvivel.perfectlib.ph.template.idc;

import android.text.TextUtils;

import com.renvivel.perfectlib.ph.template.MakeupTemplateParser.TemplateData;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.base.Optional;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A colour as the SKU metadata carries it: the &lt;color&gt; element of a make-up template in JSON
 * form. Colours directly under a SKU item (no palette) form a palette of their own named by
 * attr_guid.
 */
public final class IdcColor
{
    public String attr_guid;
    public String attr_color;
    public String attr_intensity;
    public String attr_shimmer_intensity;
    public String attr_shine_intensity;
    public String attr_glow_intensity;
    public String attr_texture;

    /**
     * The colour as a one-colour palette named attr_guid; absent without a guid or colour.
     */
    public Optional<TemplateData> toTemplate(String featureType, YMKPrimitiveData.SourceType sourceType)
    {
        // The guid names the one-colour palette, so both the guid and the colour must be
        // non-empty.
        if (TextUtils.isEmpty(attr_guid) || TextUtils.isEmpty(attr_color))
        {
            return Optional.absent();
        }
        final Document document = IdcPalette.newDocument();
        final Element palette = document.createElement("palette");
        IdcPalette.set(palette, "guid", attr_guid);
        // Built in the same document, because DOM only appends nodes created by the document that
        // owns the parent.
        palette.appendChild(toElement(document));
        // Created with an empty folder string.
        final TemplateData data = TemplateData.create("", sourceType);
        data.add(featureType, palette);
        return Optional.of(data);
    }

    /**
     * Only non-empty fields become attributes, so an unset field leaves the attribute out rather
     * than writing "". The caller must append the element under a node of the same document.
     */
    Element toElement(Document document)
    {
        final Element element = document.createElement("color");
        IdcPalette.set(element, "color", attr_color);
        IdcPalette.set(element, "intensity", attr_intensity);
        IdcPalette.set(element, "shimmer_intensity", attr_shimmer_intensity);
        IdcPalette.set(element, "shine_intensity", attr_shine_intensity);
        IdcPalette.set(element, "glow_intensity", attr_glow_intensity);
        IdcPalette.set(element, "texture", attr_texture);
        return element;
    }
}
