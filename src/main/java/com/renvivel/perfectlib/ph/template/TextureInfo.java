/*
 * Holds one texture's id, thumbnail paths and extra data as an immutable value made through the
 * nested Builder, which starts from an id or from an existing instance and whose build hands
 * itself to the package-private constructor.
 */
package com.renvivel.perfectlib.ph.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One row of TextureInfo: a texture and the thumbnail files it has in each folder it came from.
 */
public final class TextureInfo
{
    private final String id;
    private final List<String> thumbPaths;
    private final String extraData;

    TextureInfo(Builder builder)
    {
        id = builder.id;
        // The paths are copied into an unmodifiable list, so later changes to the list given to
        // setThumbPaths don't reach this instance; a null list throws NullPointerException here.
        thumbPaths = Collections.unmodifiableList(new ArrayList<>(builder.thumbPaths));
        extraData = builder.extraData;
    }

    public String getId()
    {
        return id;
    }

    public List<String> getThumbPaths()
    {
        return thumbPaths;
    }

    public String getExtraData()
    {
        return extraData;
    }

    /**
     * Leaves out extraData, so two textures that differ only there print alike.
     */
    public String getDescription()
    {
        return "TextureInfo [id=" + id + ", thumbPaths=" + thumbPaths + "]";
    }

    public static final class Builder
    {
        String id;
        List<String> thumbPaths = Collections.emptyList();
        String extraData = "";

        public Builder(String id)
        {
            this.id = id;
        }

        public Builder(TextureInfo info)
        {
            id = info.id;
            thumbPaths = info.thumbPaths;
            extraData = info.extraData;
        }

        public Builder setThumbPaths(List<String> thumbPaths)
        {
            this.thumbPaths = thumbPaths;
            return this;
        }

        public Builder setExtraData(String extraData)
        {
            this.extraData = extraData;
            return this;
        }

        public TextureInfo build()
        {
            return new TextureInfo(this);
        }
    }
}
