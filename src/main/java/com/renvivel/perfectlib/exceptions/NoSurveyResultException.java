package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a recommendation needs a survey result and there is none.
 */
@Keep
public final class NoSurveyResultException extends RuntimeException {
    /**
     * Carries no message; the exception type alone names the problem.
     */
    public NoSurveyResultException() {
        super();
    }
}
