package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when the skin care survey or setting ID has not been set.
 */
@Keep
public final class SkinCareRecommendationIdNotSetException extends RuntimeException {
    /**
     * The message is passed through unchanged; it is unchecked, so callers needn't declare it or
     * catch it.
     */
    public SkinCareRecommendationIdNotSetException(final String message) {
        super(message);
    }
}
