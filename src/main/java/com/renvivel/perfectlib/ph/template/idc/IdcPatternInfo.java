/*
 * Turns a pattern read from JSON into a TemplateData holding one pattern DOM element under the
 * given feature type. The attr_ fields stand for element attributes and the lists for child
 * elements. toTemplate builds a fresh document and copies guid, name and texture mode onto the
 * pattern element. When a file callback is given, it also adds one mask child per mask entry,
 * using local file names. The template's folder is always derived from attr_guid.
 */
package com.renvivel.perfectlib.ph.template.idc;

import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.DownloadPathHelper;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.PatternFileCallback;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser.TemplateData;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pattern as the SKU metadata or the ID-system server carries it: the &lt;pattern&gt; element of a
 * make-up template in JSON form.
 */
public final class IdcPatternInfo
{
    public String attr_guid;
    public String attr_patternGuid;
    public String attr_name;
    public String attr_thumbnail;
    public String attr_texture_supported_mode;
    public String attr_itemZIP;
    /**
     * Both mask lists start empty, so the mask loops add nothing when no masks of that kind were
     * filled in.
     */
    public List<PatternMaskGroup> pattern_mask = Collections.emptyList();
    public List<CubeEyewearMaskGroup> pattern_mask_cube_eyewear = Collections.emptyList();

    /**
     * The pattern as a template of the feature type's category, its folder the pattern's
     * ID-system folder; its files come with the ID-system download, so none is named here.
     */
    public TemplateData toTemplate(YMKPrimitiveData.SourceType sourceType, String featureType, MakeupTemplateParser.Options options)
    {
        // A null callback skips the whole file branch, so the element gets no thumbnail and no
        // mask children.
        return toTemplate(null, sourceType, featureType, options, null);
    }

    /**
     * As above, naming the files fetched one by one (the callback gives their local names).
     */
    public TemplateData toTemplate(Object unused, YMKPrimitiveData.SourceType sourceType, String featureType,
                                   MakeupTemplateParser.Options options, PatternFileCallback files)
    {
        final Document document = IdcPalette.newDocument();
        final Element pattern = document.createElement("pattern");
        IdcPalette.set(pattern, "guid", attr_guid);
        IdcPalette.set(pattern, "name", attr_name);
        IdcPalette.set(pattern, "texture_supported_mode", attr_texture_supported_mode);
        if (files != null)
        {
            IdcPalette.set(pattern, "thumbnail", files.getFileName(attr_thumbnail));
            // One counter runs across both mask lists, so all masks are numbered in one sequence:
            // two plain masks followed by one cube-eyewear mask get orders 0, 1 and 2.
            int order = 0;
            for (PatternMaskGroup group : pattern_mask)
            {
                for (MaskEntry entry : group.mask)
                {
                    final Element mask = document.createElement("mask");
                    mask.setAttribute("order", Integer.toString(order++));
                    IdcPalette.set(mask, "src", files.getFileName(entry.attr_src));
                    pattern.appendChild(mask);
                }
            }
            for (CubeEyewearMaskGroup group : pattern_mask_cube_eyewear)
            {
                for (CubeEyewearMask entry : group.mask)
                {
                    final Element mask = document.createElement("mask");
                    mask.setAttribute("order", Integer.toString(order++));
                    for (Map.Entry<String, String> attribute : entry.entrySet())
                    {
                        // Only a leading attr_ is stripped, so attr_front_src becomes front_src.
                        // Keys ending in _src name files and are resolved through the callback,
                        // the other values are copied as they are, and set drops empty values.
                        final String name = attribute.getKey().replaceFirst("^attr_", "");
                        IdcPalette.set(mask, name, name.endsWith("_src") ? files.getFileName(attribute.getValue()) : attribute.getValue());
                    }
                    pattern.appendChild(mask);
                }
            }
        }
        final TemplateData data = TemplateData.create(DownloadPathHelper.getFolder(attr_guid).getAbsolutePath(), sourceType);
        data.add(featureType, pattern);
        return data;
    }

    public static final class PatternMaskGroup
    {
        public List<MaskEntry> mask = Collections.emptyList();
    }

    public static final class MaskEntry
    {
        public String attr_src;
        public String attr_obb_path;
    }

    public static final class CubeEyewearMaskGroup
    {
        public List<CubeEyewearMask> mask = Collections.emptyList();

        /**
         * Throws IndexOutOfBoundsException when index is outside the list, as List.get does.
         */
        public CubeEyewearMask getMask(int index)
        {
            return mask.get(index);
        }
    }

    /**
     * The attributes of a cube-eyewear mask (front_src, left_src, env_map_src, ...).
     */
    public static final class CubeEyewearMask extends HashMap<String, String>
    {
        public String getSrc(String name)
        {
            // Adds the attr_ prefix that the map keys keep, so getSrc("front_src") reads
            // attr_front_src; it returns null when that key is absent.
            return get("attr_" + name);
        }
    }
}
