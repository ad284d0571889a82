package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when the ID system data of a pattern can't be found.
 */
@Keep
public final class IdSystemDataNotFoundException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so callers needn't declare it.
     */
    public IdSystemDataNotFoundException(final String message) {
        super(message);
    }
}
