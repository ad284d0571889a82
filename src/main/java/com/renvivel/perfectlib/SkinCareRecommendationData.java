/*
 * Immutable input for a skin care recommendation, pairing a list of skin analysis data with a
 * survey answer.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.java7.Objects;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableList;

import java.util.List;

@Keep
@KeepPublicClassMembers
public final class SkinCareRecommendationData implements RecommendationData {

    final List<SkinAnalysisData> skinAnalysisData;
    final SurveyAnswer surveyAnswer;

    public SkinCareRecommendationData(List<SkinAnalysisData> skinAnalysisData, SurveyAnswer surveyAnswer) {
        // The list is copied into an ImmutableList, which also rejects null elements. Later edits
        // to the caller's list therefore have no effect on this object.
        this.skinAnalysisData = ImmutableList.copyOf(Objects.requireNonNull(skinAnalysisData, "skinAnalysisData can't be null"));
        this.surveyAnswer = Objects.requireNonNull(surveyAnswer, "surveyAnswer can't be null");
    }
}
