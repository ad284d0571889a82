/*
 * A tracer that records nothing: stopTracing reports 0 and close does nothing.
 */
package com.renvivel.common.debug;

final class NopTracer implements PerformanceCounter.Tracer {
    @Override
    public void close() {

    }

    @Override
    public long stopTracing() {
        return 0;
    }
}
