package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a survey needs its setting and there is none.
 */
@Keep
public final class NoSurveySettingException extends RuntimeException {
    /**
     * Carries no message; the exception type alone names the problem.
     */
    public NoSurveySettingException() {
        super();
    }
}
