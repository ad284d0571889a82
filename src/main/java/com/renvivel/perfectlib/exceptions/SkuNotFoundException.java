package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a SKU can't be found.
 */
@Keep
public final class SkuNotFoundException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so no throws clause is needed.
     */
    public SkuNotFoundException(final String message) {
        super(message);
    }

    /**
     * The cause is kept, and its message becomes this exception's message.
     */
    public SkuNotFoundException(final Throwable cause) {
        super(cause);
    }
}
