package com.renvivel.perfectlib.internal;

/**
 * Thrown when a task was cancelled or its owner released: the result is dropped and no callback is
 * made, so callers that see it swallow it.
 */
public final class SkipCallbackException extends RuntimeException {
    /**
     * Unchecked, so it can pass out of task code that declares no checked exceptions.
     */
    public SkipCallbackException(final String message) {
        super(message);
    }
}
