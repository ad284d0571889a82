/*
 * Checks an array argument: it must be non-null, exactly the expected length and free of null
 * elements. It is then returned unchanged, so callers can wrap an argument inline in a call.
 */
package com.renvivel.perfectlib.core;

import com.renvivel.common.java7.Objects;

public final class ArgsChecker {


    public static <T> T[] requireAllElementsNonNull(T[] elements, String name, int expectedLength) {
        Objects.requireNonNull(elements, name + " == null");

        if (elements.length != expectedLength) {
            throw new IllegalArgumentException(name + ".length (" + elements.length + ") != " + expectedLength);
        }

        int i = 0;
        for (T element : elements) {
            //noinspection ConstantConditions
            Objects.requireNonNull(element, "name[" + (i++) + "] == null");
        }
        return elements;
    }
}
