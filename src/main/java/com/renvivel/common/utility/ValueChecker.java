package com.renvivel.common.utility;

import com.renvivel.thirdparty.com.google.common.base.Preconditions;
import com.renvivel.thirdparty.com.google.common.collect.Range;

public final class ValueChecker {

    /**
     * Range.a builds the range used here, and the a method on an instance is the membership test
     * used by the check methods.
     */
    private static final Range<Integer> byteRange = Range.a(0, 255);
    private static final Range<Integer> intensityRange = Range.a(0, 100);
    private static final Range<Integer> shapeIntensityRange = Range.a(-100, 100);
    private static final Range<Float> scaleRange = Range.a(0.5f, 1.5f);
    private static final Range<Integer> negativeToPositiveRange = Range.a(-100, 100);
    private static final Range<Float> zeroToOneRange = Range.a(0f, 1f);
    private static final Range<Float> plusMinusOneRange = Range.a(-1f, 1f);

    /**
     * Returns the value unchanged so it can be checked inline. It throws IllegalArgumentException
     * when out of range, with name in the message.
     */
    public static int checkIntensity(int value, String name) {
        Preconditions.checkArgument(intensityRange.a(value), name + " isn't in 0~100");
        return value;
    }

    public static int checkShapeIntensity(int value, String name) {
        Preconditions.checkArgument(shapeIntensityRange.a(value), name + " isn't in -100~100");
        return value;
    }

    public static float checkPlusMinus1(float value, String name) {
        Preconditions.checkArgument(plusMinusOneRange.a(value), name + " isn't in -1~1");
        return value;
    }

    /**
     * NaN fails both comparisons and is returned as it is.
     */
    public static float clampZeroToOne(float value) {
        if (value < zeroToOneRange.lowerEndpoint()) {
            return zeroToOneRange.lowerEndpoint();
        }
        return value > zeroToOneRange.upperEndpoint() ? zeroToOneRange.upperEndpoint() : value;
    }

    /**
     * Clamps to -1..1, for example 1.7 becomes 1 and -3 becomes -1. NaN passes through as it is.
     */
    public static float clampPlusMinus1(float value) {
        if (value < plusMinusOneRange.lowerEndpoint()) {
            return plusMinusOneRange.lowerEndpoint();
        }
        return value > plusMinusOneRange.upperEndpoint() ? plusMinusOneRange.upperEndpoint() : value;
    }


}
