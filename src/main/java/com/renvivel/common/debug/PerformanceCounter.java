/*
 * Times code sections and keeps a running count, total, minimum and maximum for a counter. Each
 * startTracing returns a tracer that captures System.nanoTime. Its stopTracing or close adds the
 * elapsed time to the owning counter and reports a summary. The default reporter prints that
 * summary to the Android log at DEBUG level, using the counter's name as the tag. createIf returns
 * the shared NOP_COUNTER when its condition is false, so disabled counters cost almost nothing.
 */
package com.renvivel.common.debug;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.util.LogPrinter;
import android.util.Printer;

import androidx.annotation.NonNull;

import com.renvivel.common.java7.Objects;

import java.util.concurrent.TimeUnit;

public class PerformanceCounter {
    /**
     * totalNanos stays in raw nanoseconds. It is converted to the counter's unit only when read,
     * so rounding error does not build up.
     */
    private long count, totalNanos;
    /**
     * These are sentinels until the first trace. Before any trace, getMin returns Long.MAX_VALUE
     * and getMax returns Long.MIN_VALUE.
     */
    private long minElapsed = Long.MAX_VALUE, maxElapsed = Long.MIN_VALUE;
    private Reporter reporter;
    @NonNull
    private final TimeUnit unit;
    @NonNull
    private final String name;

    public static final PerformanceCounter NOP_COUNTER = new NopPerformanceCounter(null, TimeUnit.MILLISECONDS);

    static final Tracer NOP_TRACER = new NopTracer();

    PerformanceCounter(@NonNull String name, @NonNull TimeUnit unit) {
        this.name = name;
        this.unit = unit;
        this.reporter = new PrinterReporter(new LogPrinter(Log.DEBUG, name));
    }

    public static PerformanceCounter create(@NonNull String name, @NonNull TimeUnit unit) {
        return new PerformanceCounter(name, unit);
    }

    public static PerformanceCounter createIf(boolean conditional, @NonNull String name) {
        return createIf(conditional, name, TimeUnit.MILLISECONDS);
    }

    public static PerformanceCounter createIf(boolean conditional, @NonNull String name, @NonNull TimeUnit unit) {
        return conditional ? create(name, unit) : NOP_COUNTER;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public interface Tracer extends AutoCloseable {
        @Override
        void close();

        long stopTracing();
    }

    public interface Reporter {
        void report(@NonNull PerformanceCounter counter, long elapsedNanos);
    }

    @NonNull
    public Tracer startTracing() {
        return new TracerImpl();
    }

    public long getMin() {
        return minElapsed;
    }

    public long getMax() {
        return maxElapsed;
    }

    public long getTotalElapsed() {
        return toUnit(totalNanos);
    }

    public long getTimes() {
        return count;
    }

    public long getAverage() {
        // Averages in nanoseconds, then converts with truncation. For example, 3,500,000 ns over 2
        // runs is 1,750,000 ns, which reports as 1 in MILLISECONDS. Zero runs give 0 instead of
        // dividing by zero.
        return count > 0 ? toUnit(Math.round((double) totalNanos / count)) : 0;
    }

    private long toUnit(long nanos) {
        return unit.convert(nanos, TimeUnit.NANOSECONDS);
    }

    private static class PrinterReporter implements Reporter {
        @NonNull
        private final Printer printer;

        protected PrinterReporter(@NonNull Printer printer) {
            this.printer = Objects.requireNonNull(printer);
        }

        @Override
        public final void report(@NonNull PerformanceCounter counter, long elapsedNanos) {
            // The elapsed value printed here is in the counter's unit, because stopTracing passes
            // its converted value.
            printer.println("#" + counter.getTimes() + " elapsed:" + elapsedNanos + " total:" + counter.getTotalElapsed() + " avg/min/max:" + counter
                    .getAverage() + "/" + counter.getMin() + "/" + counter.getMax());
        }
    }

    private class TracerImpl implements Tracer {
        /**
         * The start time is taken when startTracing creates this tracer.
         */
        private long startNanos = System.nanoTime();

        @Override
        public long stopTracing() {
            assert startNanos >= 0;
            long elapsed = System.nanoTime() - startNanos;
            // Marks the tracer as stopped so that a later close does not record the same interval
            // a second time.
            startNanos = -1;
            totalNanos += elapsed;
            // Min and max are compared after conversion. An interval shorter than one unit counts
            // as 0, for example 400 µs in MILLISECONDS.
            long elapsedTu = toUnit(elapsed);
            if (minElapsed > elapsedTu) {
                minElapsed = elapsedTu;
            }
            if (maxElapsed < elapsedTu) {
                maxElapsed = elapsedTu;
            }
            ++count;
            reporter.report(PerformanceCounter.this, elapsedTu);
            return elapsedTu;
        }

        @Override
        public void close() {
            // close records only if stopTracing has not already run, so calling both records one
            // sample.
            if (startNanos >= 0) {
                stopTracing();
            }
        }
    }
}
