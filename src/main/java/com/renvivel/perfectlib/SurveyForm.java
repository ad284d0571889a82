package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * A survey the user answers before a recommendation, e.g. {@link SkinCareSurveyForm}.
 */
@Keep
@KeepPublicClassMembers
public interface SurveyForm {
}
