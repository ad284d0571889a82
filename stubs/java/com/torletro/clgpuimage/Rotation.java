package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's frame rotation (the library can't be had here).
 */
public enum Rotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    public int asInt() {
        return degrees;
    }

    /** Any multiple of 90, negative ones too; other values throw. */
    public static Rotation fromInt(int degrees) {
        final int d = ((degrees % 360) + 360) % 360;
        for (Rotation rotation : values()) {
            if (rotation.degrees == d) {
                return rotation;
            }
        }
        throw new IllegalStateException(degrees + " is an unknown rotation. Needs to be 0, 90, 180 or 270!");
    }
}
