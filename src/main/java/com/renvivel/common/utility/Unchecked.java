package com.renvivel.common.utility;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * Lets checked throwables leave methods that declare none: callers write {@code throw Unchecked.of(t)}.
 */
public final class Unchecked {

    /**
     * Runtime exceptions are returned as they are, errors are thrown at once, and any other
     * throwable is wrapped with itself as the cause.
     */
    public static RuntimeException of(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new UndeclaredThrowableException(t);
    }

    private Unchecked() {
    }
}
