package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * VTO earrings application parameter.
 *
 */
@Keep
@KeepPublicClassMembers
public final class EarringParameter implements VtoSetting.Parameter
{
    /**
     * Defaults to false, the right side, when isLeft is never called.
     */
    final boolean left;

    private EarringParameter(final Builder builder)
    {
        left = builder.left;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper("EarringParameter")
                .add("isLeft", left)
                .toString();
    }

    /**
     * Creates a new builder for {@link EarringParameter}.
     *
     * @return a new builder.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * A builder for {@link EarringParameter}.
     *
     */
    @Keep
    @KeepPublicClassMembers
    public static final class Builder
    {
        /**
         * Left unset, false means the right side.
         */
        private boolean left;

        /**
         * Sets the left or right side of earrings.
         *
         * @param left True for left side, False for right side.
         * @return this builder.
         */
        public Builder isLeft(final boolean left)
        {
            this.left = left;
            return this;
        }

        /**
         * Builds a new {@link EarringParameter} object.
         *
         * @return the built parameter object.
         */
        public EarringParameter build()
        {
            // Each call copies the current setting, so one builder can build several parameters.
            return new EarringParameter(this);
        }
    }
}
