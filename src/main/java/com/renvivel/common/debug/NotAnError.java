package com.renvivel.common.debug;

/**
 * Passed to a log call only to print the caller's stack trace; nothing is thrown.
 */
public final class NotAnError extends Throwable {
    /**
     * The stack trace is captured here, so construct it at the point whose trace should be logged.
     */
    public NotAnError() {
        super("Not an error: stack trace for logging");
    }
}
