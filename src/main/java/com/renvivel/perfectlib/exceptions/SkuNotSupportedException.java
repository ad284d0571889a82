package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a SKU is not supported by this SDK.
 */
@Keep
public final class SkuNotSupportedException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so callers needn't declare it.
     */
    public SkuNotSupportedException(final String message) {
        super(message);
    }
}
