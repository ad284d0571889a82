package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;

/**
 * The result of one shade-finder match. bestMatch is always present, while warmer, cooler, lighter
 * and darker are each null unless their setter was called with a value.
 */
@Keep
@KeepPublicClassMembers
public final class ShadeFinderProductSet
{

    /**
     * Never null: the Builder constructor requires it.
     */
    private final ShadeFinderProduct bestMatch;

    private final ShadeFinderProduct warmer;

    private final ShadeFinderProduct cooler;

    private final ShadeFinderProduct lighter;

    private final ShadeFinderProduct darker;

    /**
     * Package-private, so only the library builds sets. Each setter overwrites any earlier value,
     * and passing null clears it.
     */
    static final class Builder
    {

        /**
         * Final and checked in the constructor, so every built set has a best match.
         */
        private final ShadeFinderProduct bestMatch;

        private ShadeFinderProduct warmer;

        private ShadeFinderProduct cooler;

        private ShadeFinderProduct lighter;

        private ShadeFinderProduct darker;

        Builder(ShadeFinderProduct bestMatch)
        {
            this.bestMatch = Objects.requireNonNull(bestMatch);
        }

        Builder setWarmer(ShadeFinderProduct warmer)
        {
            // null is accepted and stored without any check.
            this.warmer = warmer;
            return this;
        }

        Builder setCooler(ShadeFinderProduct cooler)
        {
            this.cooler = cooler;
            return this;
        }

        Builder setLighter(ShadeFinderProduct lighter)
        {
            this.lighter = lighter;
            return this;
        }

        Builder setDarker(ShadeFinderProduct darker)
        {
            this.darker = darker;
            return this;
        }

        ShadeFinderProductSet build()
        {
            return new ShadeFinderProductSet(this);
        }

    }

    /**
     * The fields are copied once, so later builder calls do not change a set that was already
     * built.
     */
    private ShadeFinderProductSet(Builder builder)
    {
        this.bestMatch = builder.bestMatch;
        this.warmer = builder.warmer;
        this.cooler = builder.cooler;
        this.lighter = builder.lighter;
        this.darker = builder.darker;
    }

    /**
     * To get the ShadeFinder's best match shade product.
     *
     * @return the target best match shade product.
     * @code ShadeFinderProductSet shadeFinderProductSet;
     * ShadeFinderProduct bestMatch = shadeFinderProductSet.getBestMatch();
     * @endcode
     */
    public ShadeFinderProduct getBestMatch()
    {
        return bestMatch;
    }

    /**
     * To get the ShadeFinder's warmer match shade product.
     *
     * @return the target warmer match shade product.
     * @code ShadeFinderProductSet shadeFinderProductSet;
     * ShadeFinderProduct warmer = shadeFinderProductSet.getWarmer();
     * @endcode
     */
    public ShadeFinderProduct getWarmer()
    {
        // May return null when no warmer product was set. The same holds for the cooler, lighter
        // and darker getters.
        return warmer;
    }

    /**
     * To get the ShadeFinder's cooler match shade product.
     *
     * @return the target cooler match shade product.
     * @code ShadeFinderProductSet shadeFinderProductSet;
     * ShadeFinderProduct cooler = shadeFinderProductSet.getCooler();
     * @endcode
     */
    public ShadeFinderProduct getCooler()
    {
        return cooler;
    }

    /**
     * To get the ShadeFinder's lighter match shade product.
     *
     * @return the target lighter match shade product.
     * @code ShadeFinderProductSet shadeFinderProductSet;
     * ShadeFinderProduct lighter = shadeFinderProductSet.getLighter();
     * @endcode
     */
    public ShadeFinderProduct getLighter()
    {
        return lighter;
    }

    /**
     * To get the ShadeFinder's darker match shade product.
     *
     * @return the target darker match shade product.
     * @code ShadeFinderProductSet shadeFinderProductSet;
     * ShadeFinderProduct darker = shadeFinderProductSet.getDarker();
     * @endcode
     */
    public ShadeFinderProduct getDarker()
    {
        return darker;
    }
}
