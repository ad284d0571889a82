/*
 * Holds one tattoo mask as an immutable value: its pattern guid, order and file paths. Instances
 * come only from Builder.build. Builder(TattooMaskInfo) starts from an existing mask, so a changed
 * copy can be built from it.
 */
package com.renvivel.perfectlib.ph.database.ymk.tattooMask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One tattoo (face-art) mask of a pattern: its files, one per folder it was installed from.
 */
public final class TattooMaskInfo
{
    private final String id;
    private final int order;
    private final List<String> paths;

    TattooMaskInfo(Builder builder)
    {
        id = builder.id;
        order = builder.order;
        // The builder's list is copied and wrapped read-only, so later changes to a list passed to
        // setPaths don't reach this mask, and getPaths callers can't modify it. A null list throws
        // here.
        paths = Collections.unmodifiableList(new ArrayList<>(builder.paths));
    }

    /**
     * The guid of the pattern the mask belongs to.
     */
    public String getId()
    {
        return id;
    }

    public int getOrder()
    {
        return order;
    }

    public List<String> getPaths()
    {
        return paths;
    }

    public static final class Builder
    {
        String id;
        int order;
        List<String> paths = Collections.emptyList();

        public Builder(String patternGuid, int order)
        {
            id = patternGuid;
            this.order = order;
        }

        public Builder(TattooMaskInfo info)
        {
            id = info.id;
            order = info.order;
            paths = info.paths;
        }

        public Builder setPaths(List<String> paths)
        {
            this.paths = paths;
            return this;
        }

        public TattooMaskInfo build()
        {
            return new TattooMaskInfo(this);
        }
    }
}
