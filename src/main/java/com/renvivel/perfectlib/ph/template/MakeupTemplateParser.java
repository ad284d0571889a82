/*
 * Parses a make-up template XML into a TemplateData, writes it to the SQLite store in one
 * transaction, and reads looks, palettes, patterns, masks and pattern–palette pairs back from that
 * store. parseTemplate builds the TemplateData that a ParsedTemplate wraps, and saveTemplate walks
 * it: first the pattern and palette items in map order, then the look elements in document order.
 * Patterns and masks merge new file paths into the lists already stored for the same guid, so
 * installs from several folders add up, and the read methods mostly take the last path of each
 * list. Looks are instead deleted and inserted again. Attributes that have no column of their own
 * are kept as JSON text, and the getters decode it with opt defaults.
 */
package com.renvivel.perfectlib.ph.template;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.text.TextUtils;

import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.DatabaseTransactions;
import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.perfectlib.ph.database.ymk.mask.MaskDao;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteColorRecord;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteDao;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteQuery;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteRecord;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternDao;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternRecord;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.template.EffectInfo;
import com.renvivel.perfectlib.ymk.template.LocalizedString;
import com.renvivel.perfectlib.ymk.template.TemplateConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the make-up template (makeup_template.xml) that a look, SKU or ID-system download unpacks,
 * stores it, and reads looks, patterns, palettes and masks back from the store.
 * <pre>
 * &lt;makeup version="4.0"&gt;
 *   &lt;look guid="L1" type="Look" name="Evening" description="..." thumbnail="look.png"&gt;
 *     &lt;effect id="e1" type="lipstick" pattern="P1" palette="C1" color_index="0" radius="40"
 *             hidden_intensity="-1" global_intensity="-1" mask_index="0" style=""/&gt;
 *   &lt;/look&gt;
 *   &lt;lipstick&gt;                                   (one element per category, e.g. eye_shadow)
 *     &lt;pattern guid="P1" name="Matte" thumbnail="p1.png" texture_supported_mode="2D" position=""
 *              lipstick_type="patten_lipstick_01" hidden_in_room="" hairdye_pattern_type=""&gt;
 *       &lt;mask order="0" src="p1_mask.png" thumbnail="" obb="" imagesrc="" position="" .../&gt;
 *       &lt;palette guid="C1" color_index="0" intensities="60" radius="40" flag="1" settings="{...}"/&gt;
 *     &lt;/pattern&gt;
 *     &lt;palette guid="C1" name="Reds" thumbnail="c1.png"&gt;
 *       &lt;color color="FFAA0000" intensity="60" shine_intensity="30" texture="" .../&gt;
 *     &lt;/palette&gt;
 *   &lt;/lipstick&gt;
 * &lt;/makeup&gt;
 * </pre>
 * File attributes are relative to the template's folder and are stored as absolute paths.
 */
public final class MakeupTemplateParser
{
    /**
     * The highest template version this SDK reads.
     */
    public static final float makeupVersion = 4.0f;

    public static final Options DEFAULT_OPTIONS = new Options();

    /**
     * Mask attributes that hold comma-separated file lists. savePattern turns each one into a JSON
     * array of absolute paths inside the mask's extra data, replacing the raw string, and getMasks
     * reads back only the first entry of each array.
     */
    private static final List<String> MASK_FILE_LISTS = Arrays.asList("shapesrc3d", "imagesrc", "secondsrc");

    /**
     * Reads folder + fileName.
     */
    public static ParsedTemplate parseTemplate(String folder, String fileName, YMKPrimitiveData.SourceType sourceType) throws Exception
    {
        // Parses the whole file with a default DOM builder. Missing files and malformed XML are
        // not caught here; they reach the caller through the declared Exception.
        final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, fileName)).getDocumentElement();
        // A missing or unreadable version attribute falls back to 0f, the default passed to atof,
        // so such a template passes the check below and is stored as version 0.
        final float version = TemplateConsts.atof(root.getAttribute("version"), 0f);
        // Only templates newer than makeupVersion are refused. For example, "4.5" throws, while
        // "4.0" and "3.5" are read, and their own version goes to the LookInfo and pattern rows.
        if (version > makeupVersion)
        {
            throw new IllegalArgumentException("Template version " + version + " is newer than " + makeupVersion);
        }
        final TemplateData data = new TemplateData(folder, sourceType, version);
        // Only direct child elements of the root are visited. Text and comment nodes between them
        // are skipped by children.
        for (Element child : children(root, null))
        {
            if ("look".equals(child.getTagName()))
            {
                // Look elements are kept whole and saved after every pattern and palette item.
                data.looks.add(child);
            }
            else
            {
                // Any other top-level element counts as a category. Only its pattern and palette
                // children are registered, under the category's tag name, and other children are
                // ignored. For example, <lipstick><pattern guid="P1"> becomes item P1 with
                // category "lipstick".
                for (Element element : children(child, null))
                {
                    if ("pattern".equals(element.getTagName()) || "palette".equals(element.getTagName()))
                    {
                        data.add(child.getTagName(), element);
                    }
                }
            }
        }
        return new ParsedTemplate(data);
    }

    /**
     * Stores what the template holds, in one transaction.
     */
    public static void saveTemplate(ParsedTemplate parsedTemplate)
    {
        final TemplateData data = parsedTemplate.data;
        final SQLiteDatabase db = YMKDatabase.getWritableDatabase();
        // All item and look writes go through one runInTransaction call on the writable database.
        DatabaseTransactions.runInTransaction(db, () -> {
            for (TemplateItem item : data.items.values())
            {
                // The choice is made by tag name. Because parseTemplate registers only pattern and
                // palette tags, everything that is not a pattern goes down the palette path.
                if (item.isPattern())
                {
                    savePattern(db, data, item);
                }
                else
                {
                    savePalette(db, data, item);
                }
            }
            // Looks are saved in document order, after all the items.
            for (Element look : data.looks)
            {
                saveLook(db, data, look);
            }
        });
    }

    private static void savePalette(SQLiteDatabase db, TemplateData data, TemplateItem item)
    {
        final List<PaletteColorRecord> colors = new ArrayList<>();
        // Each color child becomes one record. It keeps the color and intensity values as raw
        // strings, and its other attributes (such as shine_intensity or texture) as JSON text.
        for (Element color : children(item.element, "color"))
        {
            colors.add(new PaletteColorRecord(item.guid, color.getAttribute("color"), color.getAttribute("intensity"),
                                              attributes(color, "color", "intensity").toString()));
        }
        // The palette row is written before its colors. It holds the localized name JSON, the
        // absolute thumbnail path ("" when the attribute is empty) and the count of color
        // children.
        PaletteDao.update(db, new PaletteRecord(item.guid, item.category, localized(item.element.getAttribute("name")),
                                                data.file(item.element.getAttribute("thumbnail")), data.sourceType.name(), "", colors.size()));
        PaletteQuery.replaceColors(db, item.guid, item.category, data.sourceType.name(), colors);
    }

    private static void savePattern(SQLiteDatabase db, TemplateData data, TemplateItem item)
    {
        final Element pattern = item.element;
        // The stored row is read first so that its thumbnail list can be extended rather than
        // overwritten.
        final PatternInfo stored = PatternDao.get(db, item.guid);
        // The thumbnail marks the folder the pattern came from (the folder itself without one).
        final String thumbnail = pattern.getAttribute("thumbnail");
        // For example, the stored list is [/a/p1.png] and the same pattern comes from folder /b
        // with thumbnail p1.png: the list becomes [/a/p1.png, /b/p1.png]. Saving again from /a
        // leaves the list unchanged, because merge drops duplicates, so the last entry is not
        // always the latest install.
        final List<String> thumbPaths = merge(stored != null ? stored.getThumbPaths() : Collections.<String>emptyList(),
                                              TextUtils.isEmpty(thumbnail) ? data.folder : data.file(thumbnail));
        int position = 0;
        // Each label is trimmed and its position bits are OR-ed into one mask. For example, "A, B"
        // gives of("A") | of("B").
        for (String label : pattern.getAttribute("position").split(","))
        {
            position |= TemplateConsts.PatternPosition.of(label.trim()).getPosition();
        }
        // The extra data keeps every attribute except guid, name and thumbnail. This includes
        // lipstick_type, hairdye_pattern_type and the other pattern options that getPattern later
        // reads back from that JSON.
        PatternDao.update(db, new PatternInfo.Builder(item.guid)
                .setType(item.category)
                .setName(localized(pattern.getAttribute("name")))
                .setThumbPaths(thumbPaths)
                .setSource(data.sourceType.name())
                .setTextureSupportedMode(pattern.getAttribute("texture_supported_mode"))
                .setHiddenInRoom(pattern.getAttribute("hidden_in_room"))
                .setPosition(position)
                .setVersion(data.version)
                .setExtraData(attributes(pattern, "guid", "name", "thumbnail").toString())
                .build());

        // Stored masks are keyed by order so that a reinstall merges into the row with the same
        // order. The map is not refreshed inside the loop below, so two template masks with the
        // same order both start from the row stored before this save.
        final Map<Integer, MaskInfo> storedMasks = new LinkedHashMap<>();
        for (MaskInfo mask : MaskDao.getByPatternId(db, item.guid))
        {
            storedMasks.put(mask.getOrder(), mask);
        }
        final List<Element> masks = children(pattern, "mask");
        for (int i = 0; i < masks.size(); ++i)
        {
            final Element mask = masks.get(i);
            // The order attribute falls back to the element's index through atoi's default. For
            // example, three masks without order get 0, 1 and 2.
            final int order = TemplateConsts.atoi(mask.getAttribute("order"), i);
            // A mask that has no stored row starts from a builder with empty path lists and "{}"
            // as extra.
            final MaskInfo old = storedMasks.containsKey(order) ? storedMasks.get(order) : new MaskInfo.Builder(item.guid, order).build();
            // The skipped attributes go into the path lists below. Extra is rebuilt from the
            // template on every save and replaces the stored extra instead of merging with it.
            final JSONObject extra = attributes(mask, "order", "src", "thumbnail", "obb");
            try
            {
                for (String list : MASK_FILE_LISTS)
                {
                    final JSONArray files = new JSONArray();
                    // For example, imagesrc="a.png, b.png" becomes ["<folder>/a.png",
                    // "<folder>/b.png"]. An absent attribute gives "", which splits to one blank
                    // name, and the blank name is skipped, so the array is empty.
                    for (String name : mask.getAttribute(list).split(","))
                    {
                        if (!name.trim().isEmpty())
                        {
                            files.put(data.file(name.trim()));
                        }
                    }
                    extra.put(list, files);
                }
            }
            catch (JSONException e)
            {
                // JSONException is checked, so it is rethrown unchecked. Inside the transaction
                // lambda it ends the save.
                throw new IllegalStateException(e);
            }
            // Each list gains at most one entry per save. data.file returns "" for an empty
            // attribute, and merge ignores "", so a mask without a thumbnail or obb adds nothing
            // to those lists.
            MaskDao.update(db, new MaskInfo.Builder(old)
                    .setMaskPaths(merge(old.getMaskPaths(), data.file(mask.getAttribute("src"))))
                    .setSourcePaths(merge(old.getSourcePaths(), data.folder))
                    .setThumbPaths(merge(old.getThumbPaths(), data.file(mask.getAttribute("thumbnail"))))
                    .setDetailPaths(merge(old.getDetailPaths(), data.file(mask.getAttribute("obb"))))
                    .setExtra(extra.toString())
                    .build());
        }

        // Each palette child of the pattern stores one pattern–palette pair with its color_index,
        // intensities, radius and settings strings. The flag is "1" only when the attribute is
        // absent; a present but empty flag is stored as "".
        for (Element palette : children(pattern, "palette"))
        {
            PatternQuery.insert(db, new PatternRecord(item.guid, palette.getAttribute("guid"), palette.getAttribute("color_index"),
                                                      palette.getAttribute("intensities"), palette.getAttribute("radius"),
                                                      palette.getAttribute("settings")),
                                palette.hasAttribute("flag") ? palette.getAttribute("flag") : "1", data.sourceType.name());
        }
    }

    private static void saveLook(SQLiteDatabase db, TemplateData data, Element look)
    {
        final String guid = look.getAttribute("guid");
        // The look's effects and its row are deleted before the insert, so saving a look again
        // replaces it completely. Patterns work differently: their paths are merged.
        db.delete("EffectInfo", "PresetGUID=?", new String[]{guid});
        db.delete("LookInfo", "GUID=?", new String[]{guid});
        final android.content.ContentValues values = new android.content.ContentValues();
        values.put("GUID", guid);
        values.put("Version", data.version);
        values.put("Name", localized(look.getAttribute("name")));
        values.put("Description", localized(look.getAttribute("description")));
        values.put("ThumbImage", data.file(look.getAttribute("thumbnail")));
        values.put("Source", data.sourceType.name());
        // ExtStr1 keeps the template's folder, and getLook passes it back as the look's folder
        // argument.
        values.put("ExtStr1", data.folder);
        values.put("LookType", look.hasAttribute("type") ? look.getAttribute("type") : "Look");
        // insertOrThrow throws SQLException on failure instead of returning -1.
        db.insertOrThrow("LookInfo", null, values);

        // ListOrder is stored as text in document order. getLook sorts with CAST(ListOrder AS
        // INTEGER), so "10" comes after "9" rather than after "1".
        int order = 0;
        for (Element effect : children(look, "effect"))
        {
            final android.content.ContentValues effectValues = new android.content.ContentValues();
            effectValues.put("GUID", effect.getAttribute("id"));
            effectValues.put("PresetGUID", guid);
            effectValues.put("PatternGUID", effect.getAttribute("pattern"));
            effectValues.put("EffectType", effect.getAttribute("type"));
            effectValues.put("ColorSetGUID", effect.getAttribute("palette"));
            effectValues.put("Intensity", effect.getAttribute("intensity"));
            effectValues.put("ListOrder", Integer.toString(order++));
            // ExtraData keeps the attributes without a column (color_index, radius,
            // hidden_intensity, global_intensity, mask_index, style and so on) as string values.
            // getLook reads them back with optInt and optString.
            effectValues.put("ExtraData", attributes(effect, "id", "pattern", "type", "palette", "intensity").toString());
            db.insertOrThrow("EffectInfo", null, effectValues);
        }
    }

    /**
     * The stored look with its effects, or null.
     */
    public static YMKPrimitiveData.Look getLook(String guid)
    {
        final SQLiteDatabase db = YMKDatabase.getReadableDatabase();
        final YMKPrimitiveData.Look look;
        // try-with-resources closes the cursor, including on the early null return.
        try (Cursor cursor = db.query("LookInfo", null, "GUID=?", new String[]{guid}, null, null, null))
        {
            if (!cursor.moveToFirst())
            {
                return null;
            }
            // valueOf throws IllegalArgumentException when the stored Source text is not a
            // SourceType constant name.
            look = new YMKPrimitiveData.Look(guid, Rows.text(cursor, "ThumbImage"), Rows.text(cursor, "ExtStr1"),
                                             cursor.getFloat(cursor.getColumnIndexOrThrow("Version")),
                                             new LocalizedString(Rows.text(cursor, "Name")), new LocalizedString(Rows.text(cursor, "Description")),
                                             YMKPrimitiveData.SourceType.valueOf(Rows.text(cursor, "Source")), Rows.text(cursor, "LookType"));
        }
        final List<YMKPrimitiveData.Effect> effects = new ArrayList<>();
        // Effects come back in their saved list order, sorted numerically.
        try (Cursor cursor = db.query("EffectInfo", null, "PresetGUID=?", new String[]{guid}, null, null, "CAST(ListOrder AS INTEGER)"))
        {
            while (cursor.moveToNext())
            {
                final JSONObject extra = json(Rows.text(cursor, "ExtraData"));
                final String palette = Rows.text(cursor, "ColorSetGUID");
                // A missing color_index means the palette's first colour.
                final int colorIndex = extra.optInt("color_index", 0);
                final List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                // An empty or unknown palette guid makes getPalette return Palette.NULL, and the
                // colours are then taken from that.
                final List<YMKPrimitiveData.MakeupColor> paletteColors = FunStickerTemplateLoader.getColors(getPalette(palette));
                // Only one colour is picked. For example, color_index 2 with three palette colours
                // takes the third. A negative or too large index leaves the effect with an empty
                // colour list, and the Intensity column is then ignored.
                if (colorIndex >= 0 && colorIndex < paletteColors.size())
                {
                    colors.add(paletteColors.get(colorIndex));
                    final int intensity = TemplateConsts.atoi(Rows.text(cursor, "Intensity"));
                    // Only a non-negative stored intensity replaces the palette colour's own
                    // intensity.
                    if (intensity >= 0)
                    {
                        colors.get(0).setIntensity(intensity);
                    }
                }
                // Missing JSON keys get the defaults: -1 for hidden_intensity, radius and
                // global_intensity, 0 for mask_index, and "" for style.
                effects.add(new YMKPrimitiveData.Effect(Rows.text(cursor, "GUID"),
                                                        TemplateConsts.convertCategoryToBeautyMode(Rows.text(cursor, "EffectType")),
                                                        Rows.text(cursor, "PatternGUID"), colors,
                                                        new EffectInfo.Intensities(extra.optInt("hidden_intensity", -1), extra.optInt("radius", -1)),
                                                        extra.optString("style"),
                                                        new EffectInfo.Extras(palette, extra.optInt("global_intensity", -1),
                                                                              extra.optInt("mask_index", 0), colorIndex)));
            }
        }
        // The effects are attached only after both cursors are closed.
        look.setEffects(effects);
        return look;
    }

    /**
     * The stored palette, or Palette.NULL.
     */
    public static YMKPrimitiveData.Palette getPalette(String guid)
    {
        // An empty or null guid skips the database query entirely.
        final PaletteRecord record = TextUtils.isEmpty(guid) ? null : PaletteDao.get(YMKDatabase.getReadableDatabase(), guid);
        if (record == null)
        {
            return YMKPrimitiveData.Palette.NULL;
        }
        // The guid fills both id arguments. The scale 1.0f, Boolean.TRUE and the empty strings are
        // fixed values, not stored columns.
        return new YMKPrimitiveData.Palette(guid, guid, record.getColorCount(), new LocalizedString(record.getName()), "", "",
                                            YMKPrimitiveData.SourceType.valueOf(record.getSource()), 1.0f, Boolean.TRUE,
                                            record.getSkuGuid(), null, null, TemplateConsts.convertCategoryToBeautyMode(record.getType()));
    }

    /**
     * The stored pattern, or null.
     */
    public static YMKPrimitiveData.Pattern getPattern(String guid)
    {
        final PatternInfo info = TextUtils.isEmpty(guid) ? null : PatternDao.get(YMKDatabase.getReadableDatabase(), guid);
        if (info == null)
        {
            return null;
        }
        // json() turns a null, empty or malformed extra-data string into an empty object, so every
        // option below then falls back to its default.
        final JSONObject extra = json(info.getExtraData());
        final String lipstickType = extra.optString("lipstick_type");
        // The thumbnail is the last entry of the merged thumbnail list, or "" when there is none.
        // An empty lipstick_type gives LipstickType.NONE. The other options default to "ORIGINAL"
        // for eyebrow_mode_3d, -1 for the enlarge values and -1 for the ombre values.
        return new YMKPrimitiveData.Pattern(guid, 1.0f, TemplateConsts.convertCategoryToBeautyMode(info.getType()),
                                            YMKPrimitiveData.SourceType.valueOf(info.getSource()), Boolean.FALSE,
                                            info.getThumbPaths().isEmpty() ? "" : info.getThumbPaths().get(info.getThumbPaths().size() - 1),
                                            info.getSkuGuid(),
                                            new YMKPrimitiveData.LipstickProfile(TextUtils.isEmpty(lipstickType)
                                                                                 ? YMKPrimitiveData.LipstickType.NONE
                                                                                 : YMKPrimitiveData.LipstickType.getByPatternId(lipstickType)),
                                            new LocalizedString(info.getName()),
                                            YMKPrimitiveData.EyebrowMode.of(extra.optString("eyebrow_mode")), "",
                                            YMKPrimitiveData.TextureSupportedMode.fromName(info.getTextureSupportedMode()),
                                            YMKPrimitiveData.HiddenInRoom.fromName(info.getHiddenInRoom()), Boolean.FALSE,
                                            YMKPrimitiveData.WigColoringMode.of(extra.optString("wig_coloring_mode")),
                                            YMKPrimitiveData.FaceArtLayer2.of(extra.optString("face_art_layer2")),
                                            YMKPrimitiveData.WigModelMode.of(extra.optString("wig_model_mode")),
                                            YMKPrimitiveData.EyebrowMode.of(extra.optString("eyebrow_mode_3d", "ORIGINAL")),
                                            extra.optInt("width_enlarge", -1), extra.optInt("upper_enlarge", -1), extra.optInt("lower_enlarge", -1),
                                            YMKPrimitiveData.HairDyePatternType.of(extra.optString("hairdye_pattern_type")),
                                            (float) extra.optDouble("ombre_range", -1), (float) extra.optDouble("ombre_line_offset", -1));
    }

    /**
     * The pattern's masks in order.
     */
    public static List<YMKPrimitiveData.Mask> getMasks(String patternGuid)
    {
        final List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
        // Masks are returned in the order MaskDao.getByPatternId gives them.
        for (MaskInfo info : MaskDao.getByPatternId(YMKDatabase.getReadableDatabase(), patternGuid))
        {
            final JSONObject extra = json(info.getExtra());
            // The mask, thumbnail and obb files take the last merged path, while the image lists
            // take their first entry. Missing points become INVALID_POINT, and missing brow
            // adjustments default to -1000 (brow_definition to -1).
            masks.add(new YMKPrimitiveData.Mask(patternGuid, last(info.getMaskPaths()), extra.optString("shape_src"), first(extra, "imagesrc"),
                    first(extra, "secondsrc"), YMKPrimitiveData.Mask.convertStringToPosition(extra.optString("position")),
                    point(extra, "eye_left"), point(extra, "eye_top"), point(extra, "eye_right"), point(extra, "eye_bottom"),
                    YMKPrimitiveData.Mask.convertStringToEyeShadowSide(extra.optString("eyeshadow_side")),
                    point(extra, "brow_head"), point(extra, "brow_top"), point(extra, "brow_tail"),
                    point(extra, "basic_brow_head"), point(extra, "basic_brow_top"), point(extra, "basic_brow_tail"),
                    point(extra, "basic_eye_head"), point(extra, "basic_eye_top"), point(extra, "basic_eye_tail"),
                    point(extra, "anchor_left"), point(extra, "anchor_right"), point(extra, "anchor_left_top"), point(extra, "anchor_left_bottom"),
                    point(extra, "anchor_right_top"), point(extra, "anchor_right_bottom"), extra.optString("mask_width"), info.getOrder(),
                    last(info.getThumbPaths()), extra.optString("color_set_guid"),
                    point(extra, "feather_head"), point(extra, "feather_top"), point(extra, "feather_middle"), point(extra, "feather_tail"),
                    extra.optString("obb_src"), last(info.getDetailPaths()), extra.optString("obb_left"), extra.optString("obb_right"),
                    extra.optString("occluder"), extra.optInt("hair_warping_strength", 0), first(extra, "shapesrc3d"),
                    point(extra, "brow_head_3d"), point(extra, "brow_top_3d"), point(extra, "brow_tail_3d"),
                    extra.optInt("brow_position_x", -1000), extra.optInt("brow_position_y", -1000), extra.optInt("brow_thickness", -1000),
                    extra.optInt("brow_curvature", -1000), extra.optInt("brow_definition", -1), extra.optInt("brow_oversize_ratio", 0),
                    point(extra, "upper_head_3d"), point(extra, "upper_middle_3d"), point(extra, "upper_tail_3d"),
                    point(extra, "lower_head_3d"), point(extra, "lower_middle_3d"), point(extra, "lower_tail_3d"), extra.optString("feather_src_3d"),
                    extra.optBoolean("brow_golden_ratio"), extra.optBoolean("brow_match_thickness"),
                    extra.optInt("brow_head_location", -1000), extra.optInt("brow_tail_location", -1000)));
        }
        return masks;
    }

    /**
     * The intensities the pattern takes the palette's colours with, or [] when the pair isn't
     * stored.
     */
    public static List<Integer> getIntensities(String patternGuid, String paletteGuid)
    {
        // findPatternPalette takes the palette guid before the pattern guid, the reverse of this
        // method's parameter order.
        final com.renvivel.thirdparty.com.google.common.base.Optional<PatternRecord> pair =
                PatternQuery.findPatternPalette(YMKDatabase.getReadableDatabase(), paletteGuid, patternGuid);
        return pair.isPresent() ? pair.get().getColorIntensities() : Collections.<Integer>emptyList();
    }

    /**
     * -1 when the pair gives none.
     */
    public static int getShineIntensity(String patternGuid, String paletteGuid)
    {
        // Reads the stored settings of the pair through getPatternSettings.
        return getPatternSettings(patternGuid, paletteGuid).getShineIntensity();
    }

    /**
     * -1 when the pair gives none.
     */
    public static int getRadiusIntensity(String patternGuid, String paletteGuid)
    {
        final com.renvivel.thirdparty.com.google.common.base.Optional<PatternRecord> pair =
                PatternQuery.findPatternPalette(YMKDatabase.getReadableDatabase(), paletteGuid, patternGuid);
        // A stored radius that atoi cannot read falls back to -1, the same as a pair that is not
        // stored.
        return pair.isPresent() ? TemplateConsts.atoi(pair.get().getRadius(), -1) : -1;
    }

    public static PatternRecord.Settings getPatternSettings(String patternGuid, String paletteGuid)
    {
        // Unlike findPatternPalette, querySettings takes the pattern guid first.
        return PatternQuery.querySettings(YMKDatabase.getReadableDatabase(), patternGuid, paletteGuid);
    }

    private static String first(JSONObject attributes, String list)
    {
        // optJSONArray gives null for a missing key or a value that is not an array. Both cases,
        // and an empty array, return "".
        final JSONArray files = attributes.optJSONArray(list);
        return files != null && files.length() > 0 ? files.optString(0) : "";
    }

    private static String last(List<String> paths)
    {
        // The last entry is the most recently appended path, or "" when the list is empty.
        return paths.isEmpty() ? "" : paths.get(paths.size() - 1);
    }

    /**
     * "x,y" as a Point; absent or malformed gives TemplateConsts.INVALID_POINT.
     */
    private static Point point(JSONObject attributes, String name)
    {
        // For example, "10,20" gives Point(10, 20), and "10,x" gives Point(10, -1) through atoi's
        // fallback. A missing key gives "", which splits to one part, so INVALID_POINT is
        // returned; "10," also gives one part, because split drops trailing empty strings. "1,2,3"
        // gives three parts and INVALID_POINT.
        final String[] xy = attributes.optString(name).split(",");
        if (xy.length != 2)
        {
            return TemplateConsts.INVALID_POINT;
        }
        return new Point(TemplateConsts.atoi(xy[0], -1), TemplateConsts.atoi(xy[1], -1));
    }

    private static List<String> merge(List<String> stored, String path)
    {
        // LinkedHashSet keeps the first-seen order and drops repeats. For example, [a, b] plus a
        // stays [a, b], and [a] plus c becomes [a, c]. A null or empty path is never added.
        final Set<String> paths = new LinkedHashSet<>(stored);
        if (!TextUtils.isEmpty(path))
        {
            paths.add(path);
        }
        return new ArrayList<>(paths);
    }

    /**
     * The template's text is its name in every language.
     */
    private static String localized(String text)
    {
        // The same text is stored under every LocaleEnum name, for example {"<locale>":"Evening",
        // ...}. getLook and getPalette later wrap that JSON in LocalizedString.
        try
        {
            final JSONObject json = new JSONObject();
            for (TemplateConsts.LocaleEnum locale : TemplateConsts.LocaleEnum.values())
            {
                json.put(locale.name(), text);
            }
            return json.toString();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text)
    {
        try
        {
            // Parse errors are swallowed here so that the getters can keep going on their opt
            // defaults.
            return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }

    /**
     * The element's attributes but the skipped ones, as a JSON object.
     */
    private static JSONObject attributes(Element element, String... skipped)
    {
        // All values are stored as strings, for example {"radius":"40","style":""}. optInt still
        // reads numeric strings such as "40" as numbers.
        final JSONObject result = new JSONObject();
        final NamedNodeMap attributes = element.getAttributes();
        final List<String> skip = Arrays.asList(skipped);
        try
        {
            for (int i = 0; i < attributes.getLength(); ++i)
            {
                final Node attribute = attributes.item(i);
                if (!skip.contains(attribute.getNodeName()))
                {
                    result.put(attribute.getNodeName(), attribute.getNodeValue());
                }
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Only direct children are returned, unlike getElementsByTagName, which also finds nested
     * descendants. A null tagName returns every child element.
     */
    private static List<Element> children(Element parent, String tagName)
    {
        final List<Element> result = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i)
        {
            if (nodes.item(i) instanceof Element && (tagName == null || tagName.equals(((Element) nodes.item(i)).getTagName())))
            {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    /**
     * Options of the pattern conversion of SKU metadata.
     */
    public static final class Options
    {
    }

    /**
     * Holds the parsed TemplateData for saveTemplate. The field is package-private, so outside
     * code can only pass the holder along.
     */
    public static final class ParsedTemplate
    {
        final TemplateData data;

        /**
         * Also lets callers wrap a TemplateData built with create and add, so that it can be saved
         * without a file.
         */
        public ParsedTemplate(TemplateData data)
        {
            this.data = data;
        }
    }

    /**
     * What a template defines: its looks, and its patterns and palettes (the ID-system items)
     * keyed by guid.
     */
    public static final class TemplateData
    {
        /**
         * Items are keyed by guid in insertion order, and saveTemplate saves them in that order.
         */
        public final Map<String, TemplateItem> items = new LinkedHashMap<>();
        final List<Element> looks = new ArrayList<>();
        final String folder;
        final YMKPrimitiveData.SourceType sourceType;
        final float version;

        TemplateData(String folder, YMKPrimitiveData.SourceType sourceType, float version)
        {
            this.folder = folder;
            this.sourceType = sourceType;
            this.version = version;
        }

        /**
         * An empty template of the current version whose file names are relative to the folder;
         * the elements come with {@link #add}.
         */
        public static TemplateData create(String folder, YMKPrimitiveData.SourceType sourceType)
        {
            // The version is makeupVersion, so pattern rows saved from such data record 4.0.
            return new TemplateData(folder, sourceType, makeupVersion);
        }

        /**
         * A pattern or palette element of the category (e.g. "lipstick").
         */
        public void add(String category, Element element)
        {
            // A second element with the same guid replaces the first one's item but keeps its
            // place in the LinkedHashMap order. An element without a guid attribute is keyed by
            // "".
            final TemplateItem item = new TemplateItem(category, element);
            items.put(item.guid, item);
        }

        /**
         * The file of the template's folder, or "" for no name.
         */
        String file(String name)
        {
            // Relative names are resolved against the template's folder. For example, "p1.png" in
            // /data/t becomes /data/t/p1.png.
            return TextUtils.isEmpty(name) ? "" : new File(folder, name).getAbsolutePath();
        }
    }

    public static final class TemplateItem
    {
        final String category;
        final Element element;
        final String guid;

        TemplateItem(String category, Element element)
        {
            this.category = category;
            this.element = element;
            // getAttribute returns "" for an element without a guid, and that "" becomes the
            // item's key and stored id.
            this.guid = element.getAttribute("guid");
        }

        public String getGuid()
        {
            return guid;
        }

        boolean isPattern()
        {
            // The choice uses the element's tag name, not the category, so a pattern under any
            // category is saved as a pattern.
            return "pattern".equals(element.getTagName());
        }
    }

    /**
     * The class only has static members, so it is never instantiated.
     */
    private MakeupTemplateParser()
    {
    }
}
