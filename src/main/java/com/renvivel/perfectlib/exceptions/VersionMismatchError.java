package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The error that is thrown when an SDK module's version differs from the one expected.
 */
@Keep
public final class VersionMismatchError extends Error {
    /**
     * Extends Error, not Exception, so catch (Exception) blocks don't catch it.
     */
    public VersionMismatchError(final String message) {
        super(message);
    }
}
