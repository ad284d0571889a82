package com.renvivel.common.debug;

import java.util.concurrent.TimeUnit;

/**
 * Overrides startTracing so that no sample ever reaches the statistics or the log.
 */
final class PerformanceCounter$1
        extends PerformanceCounter {
    PerformanceCounter$1(String str, TimeUnit timeunit) {
        super(str, timeunit);
    }

    @Override
    public Tracer startTracing() {
        return NOP_TRACER;
    }
}
