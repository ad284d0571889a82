package com.renvivel.perfectlib.ph.template.idc;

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
}
