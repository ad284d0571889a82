package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a request needs the language code and none has been set.
 */
@Keep
public final class LocaleCodeNotSetException extends RuntimeException {
    /**
     * Carries no message; the exception type alone names the problem.
     */
    public LocaleCodeNotSetException() {
        super();
    }
}
