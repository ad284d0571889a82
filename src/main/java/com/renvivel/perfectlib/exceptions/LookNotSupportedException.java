package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a look is not supported by this SDK.
 */
@Keep
public final class LookNotSupportedException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so callers needn't declare it.
     */
    public LookNotSupportedException(final String message) {
        super(message);
    }
}
