package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when a product or shade ID can't be mapped.
 */
@Keep
public final class ProductMappingFailedException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so callers needn't declare it.
     */
    public ProductMappingFailedException(final String message) {
        super(message);
    }
}
