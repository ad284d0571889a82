/*
 * Static helpers that let callers treat a null list, set or collection as empty instead of
 * checking for null first.
 */
package com.renvivel.common.utility;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Null-safe collection helpers: a null collection counts as empty.
 */
public final class MoreCollections {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A non-null list comes back as the same instance. For null the result is the immutable empty
     * list, so callers must not add to it.
     */
    public static <E> List<E> nullToEmpty(List<E> list) {
        return list != null ? list : Collections.<E>emptyList();
    }

    public static <E> Set<E> nullToEmpty(Set<E> set) {
        return set != null ? set : Collections.<E>emptySet();
    }

    private MoreCollections() {
    }
}
