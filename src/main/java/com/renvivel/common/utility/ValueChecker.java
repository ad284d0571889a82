/*
 * Validates or clamps numeric parameters against fixed closed ranges that include both ends. The
 * check methods throw IllegalArgumentException naming the parameter when a value is out of range,
 * and otherwise return it unchanged so they can wrap an assignment. The clamp methods never throw
 * and move out-of-range values to the nearest end.
 */
package com.renvivel.common.utility;

import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.collect.Range;

public final class ValueChecker {

    /**
     * Range.closed builds the ranges used here, and contains is the membership test
     * used by the check methods.
     */
    private static final Range<Integer> byteRange = Range.closed(0, 255);
    private static final Range<Integer> intensityRange = Range.closed(0, 100);
    private static final Range<Integer> shapeIntensityRange = Range.closed(-100, 100);
    private static final Range<Float> scaleRange = Range.closed(0.5f, 1.5f);
    private static final Range<Integer> negativeToPositiveRange = Range.closed(-100, 100);
    private static final Range<Float> zeroToOneRange = Range.closed(0f, 1f);
    private static final Range<Float> plusMinusOneRange = Range.closed(-1f, 1f);

    public static int checkIntensity(int value, String name) {
        // For example, 100 passes, while 101 throws with the message "<name> isn't in 0~100".
        Preconditions.checkArgument(intensityRange.contains(value), name + " isn't in 0~100");
        return value;
    }

    public static int checkShapeIntensity(int value, String name) {
        Preconditions.checkArgument(shapeIntensityRange.contains(value), name + " isn't in -100~100");
        return value;
    }

    /**
     * A NaN value is not contained in the range, so it throws.
     */
    public static float checkPlusMinus1(float value, String name) {
        Preconditions.checkArgument(plusMinusOneRange.contains(value), name + " isn't in -1~1");
        return value;
    }

    /**
     * 1.7f gives 1f and -0.2f gives 0f; NaN fails both comparisons and is returned as is.
     */
    public static float clampZeroToOne(float value) {
        if (value < zeroToOneRange.lowerEndpoint()) {
            return zeroToOneRange.lowerEndpoint();
        }
        return value > zeroToOneRange.upperEndpoint() ? zeroToOneRange.upperEndpoint() : value;
    }

    /**
     * Same pattern over -1..1: -3f gives -1f and 0.4f stays 0.4f.
     */
    public static float clampPlusMinus1(float value) {
        if (value < plusMinusOneRange.lowerEndpoint()) {
            return plusMinusOneRange.lowerEndpoint();
        }
        return value > plusMinusOneRange.upperEndpoint() ? plusMinusOneRange.upperEndpoint() : value;
    }


}
