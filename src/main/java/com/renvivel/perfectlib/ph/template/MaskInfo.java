package com.renvivel.perfectlib.ph.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One mask of a pattern (a row of MaskInfo). Like patterns, each file list holds one entry per
 * folder the mask was installed from. getExtra is the JSON object of the mask's other template
 * attributes; its 3D image lists (shapesrc3d, imagesrc, secondsrc) are absolute paths too.
 */
public final class MaskInfo
{
    /**
     * Always the guid of the pattern the mask belongs to, never a guid of the mask itself.
     */
    private final String id;
    private final int order;
    private final List<String> maskPaths;
    private final List<String> sourcePaths;
    private final List<String> thumbPaths;
    private final List<String> detailPaths;
    private final String extra;

    MaskInfo(Builder builder)
    {
        id = builder.id;
        order = builder.order;
        // Every list is copied here, so later changes to a list handed to the builder never reach
        // the built mask. A null list throws NullPointerException here.
        maskPaths = copy(builder.maskPaths);
        sourcePaths = copy(builder.sourcePaths);
        thumbPaths = copy(builder.thumbPaths);
        detailPaths = copy(builder.detailPaths);
        extra = builder.extra;
    }

    private static List<String> copy(List<String> list)
    {
        // The copy is wrapped unmodifiable, so the getters can return the list itself without a
        // caller changing the mask.
        return Collections.unmodifiableList(new ArrayList<>(list));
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

    public List<String> getMaskPaths()
    {
        return maskPaths;
    }

    public List<String> getSourcePaths()
    {
        return sourcePaths;
    }

    public List<String> getThumbPaths()
    {
        return thumbPaths;
    }

    /**
     * The 3D model files (obb) of the mask.
     */
    public List<String> getDetailPaths()
    {
        return detailPaths;
    }

    public String getExtra()
    {
        return extra;
    }

    public static final class Builder
    {
        String id;
        int order;
        List<String> maskPaths = Collections.emptyList();
        List<String> sourcePaths = Collections.emptyList();
        List<String> thumbPaths = Collections.emptyList();
        List<String> detailPaths = Collections.emptyList();
        /**
         * Defaults to "{}", an empty JSON object, so an unset extra still reads as a JSON object.
         */
        String extra = "{}";

        public Builder(String patternId, int order)
        {
            this.id = patternId;
            this.order = order;
        }

        public Builder(MaskInfo info)
        {
            id = info.id;
            order = info.order;
            // Taking the lists of info as they are is fine because they are unmodifiable and build
            // copies them again.
            maskPaths = info.maskPaths;
            sourcePaths = info.sourcePaths;
            thumbPaths = info.thumbPaths;
            detailPaths = info.detailPaths;
            extra = info.extra;
        }

        public Builder setMaskPaths(List<String> maskPaths)
        {
            this.maskPaths = maskPaths;
            return this;
        }

        public Builder setSourcePaths(List<String> sourcePaths)
        {
            this.sourcePaths = sourcePaths;
            return this;
        }

        public Builder setThumbPaths(List<String> thumbPaths)
        {
            this.thumbPaths = thumbPaths;
            return this;
        }

        public Builder setDetailPaths(List<String> detailPaths)
        {
            this.detailPaths = detailPaths;
            return this;
        }

        public Builder setExtra(String extra)
        {
            this.extra = extra;
            return this;
        }

        public MaskInfo build()
        {
            return new MaskInfo(this);
        }
    }
}
