package com.renvivel.perfectlib.makeupcam.camera;

/**
 * A point in the engine's 3D face space.
 */
public final class PointF3D {
    public float x;
    public float y;
    public float z;

    /**
     * All three coordinates start at 0.
     */
    public PointF3D() {
    }

    public PointF3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
