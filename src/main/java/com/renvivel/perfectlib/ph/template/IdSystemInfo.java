package com.renvivel.perfectlib.ph.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ID-system item (a downloaded pattern, palette or texture folder): the ids that refer to it
 * and the size of its folder in bytes.
 */
public final class IdSystemInfo
{
    private final String id;
    private final List<String> referencedIds;
    private final long size;

    public IdSystemInfo(String id)
    {
        // An item with no referencing ids and a size of 0.
        this(id, Collections.<String>emptyList(), 0);
    }

    /**
     * An item installed for one referencing id (a SKU or look guid).
     */
    public IdSystemInfo(String id, String referencedId)
    {
        // A size of 0.
        this(id, Collections.singletonList(referencedId), 0);
    }

    public IdSystemInfo(String id, List<String> referencedIds, long size)
    {
        this.id = id;
        // The list is copied, so later changes to the caller's list don't show, and it is
        // read-only through getReferencedIds.
        this.referencedIds = Collections.unmodifiableList(new ArrayList<>(referencedIds));
        this.size = size;
    }

    public String getId()
    {
        return id;
    }

    public List<String> getReferencedIds()
    {
        return referencedIds;
    }

    public long getSize()
    {
        return size;
    }

    public String describe()
    {
        return "IdSystemInfo [id=" + id + ", referencedIds=" + referencedIds + ", size=" + size + "]";
    }
}
