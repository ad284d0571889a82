/*
 * Produces thread names that share a base and end in a running count, so threads from one factory
 * can be told apart.
 */
package com.renvivel.common.concurrent;

import androidx.annotation.NonNull;

import com.renvivel.common.java7.Objects;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads baseName-1, baseName-2, ...
 */
final class CountingNamedThreadFactory extends NamedThreadFactory {
    private final String baseName;
    private final AtomicInteger count = new AtomicInteger();

    CountingNamedThreadFactory(@NonNull String baseName) {
        this.baseName = Objects.requireNonNull(baseName);
    }

    @NonNull
    @Override
    protected String threadName() {
        // incrementAndGet is atomic and starts at 1, so concurrent calls get distinct numbers: a
        // base of "X" gives "X-1", then "X-2".
        return baseName + "-" + count.incrementAndGet();
    }
}
