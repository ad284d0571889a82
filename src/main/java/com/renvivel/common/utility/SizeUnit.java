package com.renvivel.common.utility;

/**
 * Decimal frequency units; the base unit is the kHz that cpufreq reports, so GBS.toBaseUnit(3)
 * is 3,000,000.
 */
public enum SizeUnit {
    /**
     * GBS.toBaseUnit(2) is 2 * 1,000,000 = 2,000,000 kHz.
     */
    GBS(1000L * 1000L),
    ;

    private final long baseUnits;

    SizeUnit(long baseUnits) {
        this.baseUnits = baseUnits;
    }

    public long toBaseUnit(long value) {
        return value * baseUnits;
    }
}
