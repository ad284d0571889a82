package com.renvivel.perfectlib.exceptions;

import com.renvivel.annotation.proguard.Keep;

/**
 * The exception that is thrown when downloaded or preloaded content is invalid.
 */
@Keep
public final class ContentIssueException extends RuntimeException {
    /**
     * Unchecked, so callers aren't forced to catch or declare it.
     */
    public ContentIssueException(final String message) {
        super(message);
    }

    /**
     * The cause is kept, and its message becomes this exception's message.
     */
    public ContentIssueException(final Throwable cause) {
        super(cause);
    }
}
