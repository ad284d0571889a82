/*
 * A counter whose startTracing returns the shared no-op tracer, so its statistics keep their
 * initial values.
 */
package com.renvivel.common.debug;

import java.util.concurrent.TimeUnit;

final class NopPerformanceCounter
        extends PerformanceCounter {
    NopPerformanceCounter(String name, TimeUnit unit) {
        super(name, unit);
    }

    @Override
    public Tracer startTracing() {
        return NOP_TRACER;
    }
}
