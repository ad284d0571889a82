package com.renvivel.perfectlib.ph.template.idc;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
    public List<PatternMaskGroup> pattern_mask = Collections.emptyList();
    public List<CubeEyewearMaskGroup> pattern_mask_cube_eyewear = Collections.emptyList();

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
            return get("attr_" + name);
        }
    }
}
