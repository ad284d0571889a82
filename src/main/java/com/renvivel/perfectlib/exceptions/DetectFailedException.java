package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when an detection fail.
 */
@Keep
public final class DetectFailedException extends RuntimeException {
    /**
     * Constructs a new exception with the specified cause.
     */
    public DetectFailedException(final Throwable cause) {
        // Only the cause is kept; the message is whatever RuntimeException derives from it.
        super(cause);
    }
}
