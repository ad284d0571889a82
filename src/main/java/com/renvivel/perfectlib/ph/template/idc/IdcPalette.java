package com.renvivel.perfectlib.ph.template.idc;

import android.text.TextUtils;

import com.renvivel.perfectlib.ph.template.MakeupTemplateParser.TemplateData;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.thirdparty.com.google.common.base.Optional;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A palette as the SKU metadata carries it: the &lt;palette&gt; element of a make-up template in
 * JSON form (attributes as attr_*, child elements as lists).
 */
public final class IdcPalette
{
    public String attr_guid;
    public String attr_name;
    public String attr_thumbnail;
    public List<IdcColor> color = Collections.emptyList();

    /**
     * The palette as a template of the feature type's category; absent without a guid or colours.
     */
    public Optional<TemplateData> toTemplate(String featureType, YMKPrimitiveData.SourceType sourceType)
    {
        // A palette with no guid, a null colour list or an empty colour list gives no template.
        if (TextUtils.isEmpty(attr_guid) || color == null || color.isEmpty())
        {
            return Optional.absent();
        }
        final Document document = newDocument();
        final Element palette = document.createElement("palette");
        set(palette, "guid", attr_guid);
        set(palette, "name", attr_name);
        // Colours are appended in list order, and each element is built in this palette's
        // document.
        for (IdcColor c : color)
        {
            palette.appendChild(c.toElement(document));
        }
        final TemplateData data = TemplateData.create("", sourceType);
        data.add(featureType, palette);
        return Optional.of(data);
    }

    static Document newDocument()
    {
        try
        {
            // A new factory and builder on every call, so each template gets a document of its
            // own.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (Exception e)
        {
            // A parser configuration failure is rethrown unchecked, so callers don't have to
            // declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null and empty values are skipped, so an attribute is either absent or non-empty.
     */
    static void set(Element element, String name, String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            element.setAttribute(name, value);
        }
    }
}
