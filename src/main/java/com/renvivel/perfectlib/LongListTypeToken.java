/*
 * Captures the generic type List<Long> as a Gson TypeToken subclass, so the element type survives
 * erasure and can be passed to Gson.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.com.google.gson.reflect.TypeToken;

import java.util.List;

class LongListTypeToken extends TypeToken<List<Long>> {

    final /*synthetic*/ SkinCare3RecommendationHandler.RecommendationSetting setting;

    LongListTypeToken(SkinCare3RecommendationHandler.RecommendationSetting recommendationSetting) {
        super();
        this.setting = recommendationSetting;
    }
}
