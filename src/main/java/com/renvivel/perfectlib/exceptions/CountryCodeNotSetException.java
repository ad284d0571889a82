package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a request needs the country code and none has been set.
 */
@Keep
public final class CountryCodeNotSetException extends RuntimeException {
    /**
     * Carries no message; the exception type alone names the problem.
     */
    public CountryCodeNotSetException() {
        super();
    }
}
