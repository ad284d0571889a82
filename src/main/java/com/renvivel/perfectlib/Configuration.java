/*
 * Holds the settings PerfectLib is initialized with, copied from a Builder once build has checked
 * that an API key was set. Every field is final and package-private, so the rest of the library
 * reads the values directly, for example the image source that ApplierInternal passes to
 * downloads.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * What PerfectLib.init is given: the API key the server licenses, where the face models are,
 * how images and looks are kept, and the skin-care survey the app uses.
 */
@Keep
@KeepPublicClassMembers
public final class Configuration {

    /**
     * Where thumbnails come from: downloaded files, or the server's URLs as they are.
     */
    @Keep
    @KeepPublicClassMembers
    public enum ImageSource {
        FILE,
        URL,
    }

    /**
     * Which set of fun stickers is preloaded and downloaded.
     */
    @Keep
    @KeepPublicClassMembers
    public enum FunStickerQuality {
        SD,
        HD,
    }

    /**
     * Never null once built, because build refuses a Builder without it.
     */
    final String apiKey;
    final PerfectLib.ModelPath modelPath;
    final boolean isAdvancedFaceTrackingMode;
    final ImageSource imageSource;
    final FunStickerQuality funStickerQuality;
    final DownloadCacheStrategy downloadCacheStrategy;
    /**
     * The two skin-care ids may be null, because their setters accept any value.
     */
    final String skinCareSurveyId;
    final String skinCareSettingId;

    /**
     * The values are copied when the object is built, so changing the Builder later doesn't affect
     * a Configuration that already exists.
     */
    Configuration(final Builder builder) {
        apiKey = builder.apiKey;
        modelPath = builder.modelPath;
        isAdvancedFaceTrackingMode = builder.isAdvancedFaceTrackingMode;
        imageSource = builder.imageSource;
        funStickerQuality = builder.funStickerQuality;
        downloadCacheStrategy = builder.downloadCacheStrategy;
        skinCareSurveyId = builder.skinCareSurveyId;
        skinCareSettingId = builder.skinCareSettingId;
    }

    @Override
    public String toString() {
        // The API key is left out so it never reaches a log.
        return MoreObjects.toStringHelper("Configuration")
                .add("modelPath", modelPath)
                .add("isAdvancedFaceTrackingMode", isAdvancedFaceTrackingMode)
                .add("imageSource", imageSource)
                .add("funStickerQuality", funStickerQuality)
                .add("downloadCacheStrategy", downloadCacheStrategy)
                .add("skinCareSurveyId", skinCareSurveyId)
                .add("skinCareSettingId", skinCareSettingId)
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Defaults: models in the "model" asset folder, basic face tracking, downloaded image files,
     * SD fun stickers, CACHE_FIRST, no skin-care survey.
     */
    @Keep
    @KeepPublicClassMembers
    public static final class Builder {
        /**
         * Stays null until setApiKey is called, and build fails while it is null.
         */
        String apiKey;
        PerfectLib.ModelPath modelPath = PerfectLib.ModelPath.assets("model");
        /**
         * Starts false, which is the basic tracking mode.
         */
        boolean isAdvancedFaceTrackingMode;
        ImageSource imageSource = ImageSource.FILE;
        FunStickerQuality funStickerQuality = FunStickerQuality.SD;
        DownloadCacheStrategy downloadCacheStrategy = DownloadCacheStrategy.CACHE_FIRST;
        String skinCareSurveyId;
        String skinCareSettingId;

        /**
         * Package-private, so code outside the package gets a Builder only through
         * Configuration.builder().
         */
        Builder() {
        }

        /**
         * Each object setter passes its value through requireNonNull with a message naming the
         * argument, so a bad value fails at the setter rather than in build.
         */
        public Builder setApiKey(final String apiKey) {
            this.apiKey = Objects.requireNonNull(apiKey, "apiKey can't be null");
            return this;
        }

        public Builder setModelPath(final PerfectLib.ModelPath modelPath) {
            this.modelPath = Objects.requireNonNull(modelPath, "modelPath can't be null");
            return this;
        }

        public Builder setAdvancedFaceTrackingMode(final boolean enabled) {
            isAdvancedFaceTrackingMode = enabled;
            return this;
        }

        public Builder setImageSource(final ImageSource imageSource) {
            this.imageSource = Objects.requireNonNull(imageSource, "imageSource can't be null");
            return this;
        }

        public Builder setFunStickerQuality(final FunStickerQuality funStickerQuality) {
            this.funStickerQuality = Objects.requireNonNull(funStickerQuality, "funStickerQuality can't be null");
            return this;
        }

        public Builder setDownloadCacheStrategy(final DownloadCacheStrategy downloadCacheStrategy) {
            this.downloadCacheStrategy = Objects.requireNonNull(downloadCacheStrategy, "downloadCacheStrategy can't be null");
            return this;
        }

        /**
         * No null check here: passing null resets the survey id to its default.
         */
        public Builder setSkinCareSurveyId(final String surveyId) {
            skinCareSurveyId = surveyId;
            return this;
        }

        public Builder setSkinCareSettingId(final String settingId) {
            skinCareSettingId = settingId;
            return this;
        }

        /**
         * The same Builder can be built again, and each call gives a separate Configuration.
         */
        public Configuration build() {
            Objects.requireNonNull(apiKey, "apiKey must be set");
            return new Configuration(this);
        }
    }
}
