package com.renvivel.common.utility;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out process-wide ids 1, 2, 3, ... from any thread.
 */
public final class IdGenerator {

    private static final AtomicInteger lastId = new AtomicInteger();

    public static int next() {
        // The first id is 1. The counter turns negative after Integer.MAX_VALUE ids.
        return lastId.incrementAndGet();
    }

    private IdGenerator() {
    }
}
