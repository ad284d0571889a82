package com.renvivel.perfectlib.ph.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A look's reference element (an item several looks share) and the looks that refer to it.
 */
public final class ReferenceElementInfo
{
    private final String id;
    private final List<String> referencedIds;

    public ReferenceElementInfo(String id, List<String> referencedIds)
    {
        this.id = id;
        // Copied and made unmodifiable, so the caller may go on changing its own list. A null list
        // throws NullPointerException.
        this.referencedIds = Collections.unmodifiableList(new ArrayList<>(referencedIds));
    }

    public String getId()
    {
        return id;
    }

    public List<String> getReferencedIds()
    {
        return referencedIds;
    }

    public String describe()
    {
        return "ReferenceElementInfo [id=" + id + ", referencedIds=" + referencedIds + "]";
    }
}
