package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * Types of questions for survey.
 */
@Keep
@KeepPublicClassMembers
public enum SurveyQuestionType {
    /**
     * Check box question.
     */
    CHECK_BOX("CheckBox"),

    /**
     * Multiple choice question.
     */
    MULTIPLE_CHOICE("MultipleChoice");

    final String label;

    SurveyQuestionType(final String label) {
        this.label = label;
    }

    /**
     * Matches labels ignoring case, so "checkbox" and "CheckBox" both give CHECK_BOX; a null or
     * unknown value throws IllegalArgumentException.
     */
    static SurveyQuestionType fromValue(final String value) {
        for (final SurveyQuestionType v : SurveyQuestionType.values()) {
            if (v.label.equalsIgnoreCase(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException("unknown question type " + value);
    }
}
