package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;

/**
 * One score of a skin analysis, e.g. feature "age_spot" or "dark_circle" with its score.
 */
@Keep
@KeepPublicClassMembers
public final class SkinAnalysisData {
    private final String feature;
    private final float score;

    public SkinAnalysisData(String feature, float score) {
        // A null feature fails here, at construction, so getFeature never returns null.
        this.feature = Objects.requireNonNull(feature, "feature can't be null");
        // The score is stored as given; no range is checked here.
        this.score = score;
    }

    public String getFeature() {
        return feature;
    }

    public float getScore() {
        return score;
    }
}
