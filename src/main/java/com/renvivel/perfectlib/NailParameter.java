/*
 * Immutable VtoSetting.Parameter that names one NailPosition and is created through Builder. The
 * position is checked for null twice, first in Builder.nailPosition and again in the constructor,
 * so calling build() on a builder whose position was never set fails at the constructor check.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

@Keep
@KeepPublicClassMembers
public final class NailParameter implements VtoSetting.Parameter {
    /**
     * The field is package-private and has no getter, so only code in this package reads it.
     */
    final NailPosition nailPosition;

    @Keep
    @KeepPublicClassMembers
    public static final class Builder {
        private NailPosition nailPosition;

        public Builder nailPosition(NailPosition nailPosition) {
            this.nailPosition = Objects.requireNonNull(nailPosition, "nailPosition can't be null");
            return this;
        }

        public NailParameter build() {
            return new NailParameter(this);
        }
    }

    private NailParameter(Builder builder) {
        this.nailPosition = Objects.requireNonNull(builder.nailPosition, "nailPosition can't be null");
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("NailParameter").add("nailPosition", this.nailPosition).toString();
    }

    public static Builder builder() {
        return new Builder();
    }
}
