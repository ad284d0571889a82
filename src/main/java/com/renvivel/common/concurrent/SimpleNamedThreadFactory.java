/*
 * Supplies one fixed name, so every thread named by this factory carries the same name.
 */
package com.renvivel.common.concurrent;

import androidx.annotation.NonNull;

import com.renvivel.common.java7.Objects;

/**
 * Gives every thread the same name.
 */
final class SimpleNamedThreadFactory extends NamedThreadFactory {
    private final String name;

    SimpleNamedThreadFactory(@NonNull String name) {
        // A null name is rejected here at construction, not later when a thread is named.
        this.name = Objects.requireNonNull(name);
    }

    @NonNull
    @Override
    protected String threadName() {
        return name;
    }
}
