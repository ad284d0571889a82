package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * The input of {@link RecommendationHandler#getRecommendedProducts}: {@link SkinCareRecommendationData}
 * or {@link ShadeFinderRecommendationData}.
 */
@Keep
@KeepPublicClassMembers
public interface RecommendationData {
}
