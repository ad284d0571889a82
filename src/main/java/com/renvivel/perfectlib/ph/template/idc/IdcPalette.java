package com.renvivel.perfectlib.ph.template.idc;

import java.util.Collections;
import java.util.List;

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
}
