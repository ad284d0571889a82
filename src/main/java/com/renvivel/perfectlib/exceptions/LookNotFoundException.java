package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a look can't be found.
 */
@Keep
public final class LookNotFoundException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so callers needn't declare it.
     */
    public LookNotFoundException(final String message) {
        super(message);
    }
}
