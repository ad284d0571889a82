package com.renvivel.perfectlib.makeupcam.camera;

/**
 * Foundation (SKIN_TONER) settings; -1000 marks a value that was not set.
 */
public final class FoundationPayload {
    /**
     * Unset (-1000) glow reaches the engine as 0, and unset smoothness as -1.
     */
    public final int glowIntensity;
    public final int smoothIntensity;

    public FoundationPayload(final int glowIntensity, final int smoothIntensity) {
        this.glowIntensity = glowIntensity;
        this.smoothIntensity = smoothIntensity;
    }
}
