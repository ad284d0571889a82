/*
 * Holds one pattern's stored attributes as an immutable value, built only through the nested
 * Builder. A builder starts from an id or from an existing instance, its setters replace single
 * fields and return the builder for chaining, and build passes the builder to the package-private
 * constructor, which copies every field. Copying an instance into a builder, changing some fields
 * and building again yields a changed copy, since instances offer no setters.
 */
package com.renvivel.perfectlib.ph.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One row of PatternInfo. A pattern installed from several folders (looks, SKUs, ID-system items)
 * keeps its thumbnail in each of them, one entry of thumbPaths per folder; the pattern is gone
 * once no folder holds it any more.
 */
public final class PatternInfo
{
    private final String id;
    private final String type;
    private final String name;
    private final List<String> thumbPaths;
    private final String source;
    private final String textureSupportedMode;
    private final String hiddenInRoom;
    /**
     * Zero, the builder default, when no position was set, which means no mask bit is set.
     */
    private final int position;
    private final String skuGuid;
    private final float version;
    private final String extraData;

    /**
     * Takes a snapshot of the builder: thumbPaths is copied into a new unmodifiable list, so
     * changing the builder or the list given to setThumbPaths after build leaves this instance as
     * it was. A null list there throws NullPointerException from the ArrayList copy.
     */
    PatternInfo(Builder builder)
    {
        id = builder.id;
        type = builder.type;
        name = builder.name;
        thumbPaths = Collections.unmodifiableList(new ArrayList<>(builder.thumbPaths));
        source = builder.source;
        textureSupportedMode = builder.textureSupportedMode;
        hiddenInRoom = builder.hiddenInRoom;
        position = builder.position;
        skuGuid = builder.skuGuid;
        version = builder.version;
        extraData = builder.extraData;
    }

    public String getId()
    {
        return id;
    }

    /**
     * The category of the pattern, e.g. "lipstick".
     */
    public String getType()
    {
        return type;
    }

    /**
     * The localized names as a JSON object (locale to text).
     */
    public String getName()
    {
        return name;
    }

    /**
     * The list is unmodifiable, so add or remove throws UnsupportedOperationException; it is empty
     * when the builder never got a list.
     */
    public List<String> getThumbPaths()
    {
        return thumbPaths;
    }

    public String getSource()
    {
        return source;
    }

    public String getTextureSupportedMode()
    {
        return textureSupportedMode;
    }

    public String getHiddenInRoom()
    {
        return hiddenInRoom;
    }

    /**
     * The TemplateConsts.PatternPosition masks of the pattern, OR-ed together.
     */
    public int getPosition()
    {
        return position;
    }

    public String getSkuGuid()
    {
        return skuGuid;
    }

    public float getVersion()
    {
        return version;
    }

    /**
     * The remaining pattern attributes of the template as a JSON object.
     */
    public String getExtraData()
    {
        return extraData;
    }

    /**
     * Lists only id, type and thumbPaths, and the list prints in its usual [a, b] form.
     */
    public String describe()
    {
        return "PatternInfo [id=" + id + ", type=" + type + ", thumbPaths=" + thumbPaths + "]";
    }

    public static final class Builder
    {
        /**
         * The id is never checked, so a null id reaches the built instance and prints as null in
         * describe.
         */
        String id;
        /**
         * The string fields start as "" rather than null, and position and version start at 0, so
         * a row built from an id alone has no null field except possibly the id.
         */
        String type = "";
        String name = "";
        List<String> thumbPaths = Collections.emptyList();
        String source = "";
        String textureSupportedMode = "";
        String hiddenInRoom = "";
        int position;
        String skuGuid = "";
        float version;
        String extraData = "";

        public Builder(String id)
        {
            this.id = id;
        }

        public Builder(PatternInfo info)
        {
            id = info.id;
            type = info.type;
            name = info.name;
            // This shares the instance's unmodifiable list, which does no harm because build
            // copies it again and setThumbPaths replaces the list rather than changing it.
            thumbPaths = info.thumbPaths;
            source = info.source;
            textureSupportedMode = info.textureSupportedMode;
            hiddenInRoom = info.hiddenInRoom;
            position = info.position;
            skuGuid = info.skuGuid;
            version = info.version;
            extraData = info.extraData;
        }

        public Builder setType(String type)
        {
            this.type = type;
            return this;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        /**
         * The caller's list itself is kept until build, so changes to it before build do show up
         * in the built row.
         */
        public Builder setThumbPaths(List<String> thumbPaths)
        {
            this.thumbPaths = thumbPaths;
            return this;
        }

        public Builder setSource(String source)
        {
            this.source = source;
            return this;
        }

        public Builder setTextureSupportedMode(String textureSupportedMode)
        {
            this.textureSupportedMode = textureSupportedMode;
            return this;
        }

        public Builder setHiddenInRoom(String hiddenInRoom)
        {
            this.hiddenInRoom = hiddenInRoom;
            return this;
        }

        public Builder setPosition(int position)
        {
            this.position = position;
            return this;
        }

        public Builder setSkuGuid(String skuGuid)
        {
            this.skuGuid = skuGuid;
            return this;
        }

        public Builder setVersion(float version)
        {
            this.version = version;
            return this;
        }

        public Builder setExtraData(String extraData)
        {
            this.extraData = extraData;
            return this;
        }

        public PatternInfo build()
        {
            return new PatternInfo(this);
        }
    }
}
