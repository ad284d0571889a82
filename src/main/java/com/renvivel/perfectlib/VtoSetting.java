package com.renvivel.perfectlib;

import android.text.TextUtils;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.ph.template.BeautyModeChecker;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * Specifies the setting/parameter to apply effect.
 * Please use {@link VtoSetting.Builder} to build this object.
 */
@Keep
@KeepPublicClassMembers
public final class VtoSetting {
    /**
     * GUID of the SKU set
     */
    final String skuSetGuid;
    /**
     * GUID of the product
     */
    final String productGuid;
    /**
     * GUID of the SKU
     */
    final String skuGuid;
    /**
     * GUID of the palette
     */
    final String paletteGuid;
    /**
     * GUID of the pattern
     */
    final String patternGuid;
    /**
     * GUID of the wearing style/mode
     */
    final String wearingStyleGuid;
    /**
     * The parameter of the sku item based on its beauty mode.
     */
    final Parameter parameter;

    /**
     * Null GUIDs become empty strings, so the getters never return null; the parameter is kept as
     * given and may be null.
     */
    private VtoSetting(Builder builder) {
        skuSetGuid = Nulls.toEmpty(builder.skuSetGuid);

        productGuid = Nulls.toEmpty(builder.productGuid);

        skuGuid = Nulls.toEmpty(builder.skuGuid);

        paletteGuid = Nulls.toEmpty(builder.paletteGuid);
        patternGuid = Nulls.toEmpty(builder.patternGuid);
        wearingStyleGuid = Nulls.toEmpty(builder.wearingStyleGuid);

        parameter = builder.parameter;
    }

    public String getSkuSetGuid() {
        return skuSetGuid;
    }

    public String getProductGuid() {
        return productGuid;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    /**
     * Returns the guid from setting based on the specified feature type.
     *
     * @param featureType the feature type
     *
     * @see BeautyMode#valueOfSkuFeatureType(String)
     */
    String getGuidForFeatureType(String featureType) {
        // Palette-only and pattern-based modes both return the palette GUID, and only the
        // remaining modes return the pattern GUID.
        BeautyMode mode = BeautyMode.valueOfSkuFeatureType(featureType);
        if (BeautyModeChecker.isPaletteOnly(mode)) {
            return paletteGuid;
        }

        if (SubItemInfo.isPatternBased(mode)) {
            return paletteGuid;
        }
        else {
            return patternGuid;
        }
    }

    /**
     * Returns the pattern guid from setting based on the specified feature type,
     * or an empty String if the feature type has no separate pattern.
     *
     * @param featureType the feature type
     *
     * @see BeautyMode#valueOfSkuFeatureType(String)
     */
    String getPatternGuidForFeatureType(String featureType) {
        // Only pattern-based modes carry a pattern GUID separate from the palette, so every other
        // mode returns an empty string.
        BeautyMode beautyMode = BeautyMode.valueOfSkuFeatureType(featureType);
        if (BeautyModeChecker.isPaletteOnly(beautyMode)) {
            return "";
        }

        if (SubItemInfo.isPatternBased(beautyMode)) {
            return patternGuid;
        }
        else {
            return "";
        }
    }

    @Override
    public String toString() {
        // These labels do not match the field names: productGuid is printed under "skuGuid" and
        // skuGuid under "skuItemGuid".
        return MoreObjects
                .toStringHelper("VtoSetting")
                .add("skuSetGuid", skuSetGuid)
                .add("skuGuid", productGuid)
                .add("skuItemGuid", skuGuid)
                .add("paletteGuid", paletteGuid)
                .add("patternGuid", patternGuid)
                .add("wearingStyleGuid", wearingStyleGuid)
                .add("parameter", parameter)
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(VtoSetting setting) {
        return new Builder(setting);
    }

    /**
     * Please use {@link VtoSetting#builder()} to create a builder object.
     */
    @Keep
    @KeepPublicClassMembers
    public static final class Builder {

        /**
         * GUID of the SKU set
         */
        private String skuSetGuid;
        /**
         * GUID of the product
         */
        private String productGuid;
        /**
         * GUID of the SKU
         */
        private String skuGuid;
        /**
         * GUID of the palette
         */
        private String paletteGuid;
        /**
         * GUID of the pattern
         */
        private String patternGuid;
        /**
         * GUID of the wearing style/mode
         */
        private String wearingStyleGuid;
        /**
         * The parameter of the sku item based on its beauty mode.
         */
        private Parameter parameter;

        /**
         * Copies every field of an existing setting so a changed copy can be built; the GUIDs it
         * copies are already non-null.
         */
        public Builder(VtoSetting setting) {
            skuSetGuid = setting.skuSetGuid;

            productGuid = setting.productGuid;

            skuGuid = setting.skuGuid;

            paletteGuid = setting.paletteGuid;

            patternGuid = setting.patternGuid;

            wearingStyleGuid = setting.wearingStyleGuid;

            parameter = setting.parameter;
        }

        public Builder() {
        }

        /**
         * Sets the GUID of the SKU set
         *
         * @param skuSetGuid Its default value is empty string.
         *
         * @return this builder.
         */
        public final Builder setSkuSetGuid(String skuSetGuid) {
            this.skuSetGuid = skuSetGuid;
            return this;
        }

        /**
         * Sets the GUID of the product
         *
         * @param productGuid Its default value is empty string.
         *
         * @return this builder.
         */
        public final Builder setProductGuid(String productGuid) {
            this.productGuid = productGuid;
            return this;
        }

        /**
         * Sets the GUID of the SKU
         *
         * @param skuGuid Its default value is empty string.
         *
         * @return this builder.
         */
        public final Builder setSkuGuid(String skuGuid) {
            this.skuGuid = skuGuid;
            return this;
        }

        /**
         * Sets the GUID of the palette.
         *
         * @param paletteGuid the palette GUID
         *
         * @return this builder.
         */
        public final Builder setPaletteGuid(String paletteGuid) {
            this.paletteGuid = paletteGuid;
            return this;
        }

        /**
         * Sets the GUID of the pattern.
         *
         * @param patternGuid the pattern GUID
         *
         * @return this builder.
         */
        public final Builder setPatternGuid(String patternGuid) {
            this.patternGuid = patternGuid;
            return this;
        }

        /**
         * Sets the GUID of the wearing style/mode
         *
         * @param wearingStyleGuid Its default value is empty string.
         *
         * @return this builder.
         */
        public final Builder setWearingStyleGuid(String wearingStyleGuid) {
            this.wearingStyleGuid = wearingStyleGuid;
            return this;
        }

        /**
         * Sets the the parameter of the sku item based on its beauty mode.
         *
         * @param parameter the parameter of the sku item based on its beauty mode
         *
         * @return this builder.
         */
        public final Builder setParameter(Parameter parameter) {
            this.parameter = parameter;
            return this;
        }

        /**
         * At least one of skuSetGuid, productGuid and skuGuid must be non-empty, and skuSetGuid
         * cannot be combined with either of the other two. productGuid together with skuGuid is
         * allowed.
         */
        public final VtoSetting build() {
            if (TextUtils.isEmpty(skuSetGuid)
                    && TextUtils.isEmpty(productGuid)
                    && TextUtils.isEmpty(skuGuid)) {
                throw new IllegalStateException("Should setup one of skuSetGuid, productGuid or "
                                                + "skuGuid first, all of them are empty!");
            }

            if (!TextUtils.isEmpty(skuSetGuid) && !TextUtils.isEmpty(productGuid)) {
                throw new IllegalStateException("Only can setup one of skuSetGuid and productGuid, "
                                                + "both of them are not empty!");
            }

            if (!TextUtils.isEmpty(skuSetGuid) && !TextUtils.isEmpty(skuGuid)) {
                throw new IllegalStateException("Only can setup one of skuSetGuid and skuGuid, both "
                                                + "of them are not empty!");
            }
            return new VtoSetting(this);
        }
    }

    /**
     * The parameter of the sku item based on its beauty mode.
     */
    @Keep
    @KeepPublicClassMembers
    public interface Parameter {
    }
}
