/*
 * Describes a group of tags by id, display name and a free-tag flag, and is built only through the
 * package-private Builder.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;

/**
 * Represents the grouping of {@linkplain TagInfo tags}
 */
@Keep
@KeepPublicClassMembers
public final class TagGroup {

    private final String tagGroupId;
    private final String name;

    private final boolean freeTag;

    /**
     * Id and name are required: building without setting either throws a NullPointerException,
     * while freeTag defaults to false.
     */
    private TagGroup(Builder builder) {
        this.tagGroupId = Objects.requireNonNull(builder.tagGroupId);
        this.name = Objects.requireNonNull(builder.name);
        this.freeTag = builder.freeTag;
    }

    public String getTagGroupId() {
        return this.tagGroupId;
    }

    public String getName() {
        return name;
    }

    public boolean isFreeTag() {
        return freeTag;
    }

    static Builder builder() {
        return new TagGroup.Builder();
    }

    /*package*/
    static final class Builder {

        private String tagGroupId;
        private String name;
        private boolean freeTag;

        /**
         * Null is rejected at the setter, so a bad value fails where it is passed in instead of at
         * build time.
         */
        TagGroup.Builder setTagGroupId(String tagGroupId) {
            this.tagGroupId = Objects.requireNonNull(tagGroupId);
            return this;
        }

        TagGroup.Builder setName(String name) {
            this.name = Objects.requireNonNull(name);
            return this;
        }

        TagGroup.Builder setFreeTag(boolean freeTag) {
            this.freeTag = freeTag;
            return this;
        }

        TagGroup build() {
            return new TagGroup(this);
        }
    }
}
