package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when an SDK module or its models fail to load.
 */
@Keep
public final class ModuleLoadFailedException extends RuntimeException {
    /**
     * The message is passed through unchanged; unchecked, so no throws clause is needed.
     */
    public ModuleLoadFailedException(final String message) {
        super(message);
    }

    /**
     * The cause is kept, and its message becomes this exception's message.
     */
    public ModuleLoadFailedException(final Throwable cause) {
        super(cause);
    }
}
