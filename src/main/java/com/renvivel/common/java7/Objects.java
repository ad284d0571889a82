/*
 * Null checks that throw NullPointerException and otherwise return the argument for inline use,
 * plus null-safe equality.
 */
package com.renvivel.common.java7;

/**
 * The java.util.Objects helpers the SDK uses, for platforms that lack them.
 */
public final class Objects {

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static boolean equals(Object a, Object b) {
        // a == b covers both null and the same object; when a is null and b is not, the result is
        // false without calling equals.
        return a == b || (a != null && a.equals(b));
    }

    private Objects() {
    }
}
