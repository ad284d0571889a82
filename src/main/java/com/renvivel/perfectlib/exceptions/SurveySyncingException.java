package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when the survey is still being synced.
 */
@Keep
public final class SurveySyncingException extends RuntimeException {
    /**
     * Carries no message; the exception type alone names the problem.
     */
    public SurveySyncingException() {
        super();
    }
}
