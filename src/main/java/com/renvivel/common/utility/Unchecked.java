package com.renvivel.common.utility;

/**
 * Lets checked throwables leave methods that declare none: callers write
 * {@code throw Unchecked.of(t)}.
 */
public final class Unchecked {

    /**
     * Throws t itself, unwrapped, whatever its kind; the return type only lets callers write
     * {@code throw}, so the compiler knows the statement does not complete.
     */
    public static RuntimeException of(Throwable t) {
        throw Unchecked.<RuntimeException>sneaky(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        // Generic casts are erased at runtime, so t leaves unchanged and no ClassCastException
        // arises.
        throw (T) t;
    }

    private Unchecked() {
    }
}
