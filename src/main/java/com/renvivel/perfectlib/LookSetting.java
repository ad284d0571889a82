/*
 * Immutable holder for a single look GUID, built through Builder or the create shortcut.
 * setLookGuid rejects a null GUID, but a GUID that was never set reaches the constructor as null
 * and is passed through Nulls.toEmpty instead of being rejected.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

@Keep
@KeepPublicClassMembers
public final class LookSetting {
    private final String lookGuid;

    @Keep
    @KeepPublicClassMembers
    public static final class Builder {
        private String lookGuid;

        public Builder() {
        }

        /**
         * Copy constructor: it starts from an existing setting's GUID, so a caller can change the
         * GUID and build a new instance without touching the original.
         */
        public Builder(LookSetting setting) {
            this.lookGuid = setting.lookGuid;
        }

        public final Builder setLookGuid(String lookGuid) {
            this.lookGuid = Objects.requireNonNull(lookGuid, "lookGuid can't be null");
            return this;
        }

        public final LookSetting build() {
            return new LookSetting(this);
        }
    }

    private LookSetting(Builder builder) {
        this.lookGuid = Nulls.toEmpty(builder.lookGuid);
    }

    public String getLookGuid() {
        return this.lookGuid;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("LookSetting").add("lookGuid", this.lookGuid).toString();
    }

    public static LookSetting create(String lookGuid) {
        return new Builder().setLookGuid(lookGuid).build();
    }

    public static Builder builder() {
        return new Builder();
    }
}
