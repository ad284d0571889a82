package com.renvivel.common.opengl;

/**
 * Facts about the GL implementation the SDK sizes its work by.
 */
public final class GLInfo {

    /**
     * The largest texture side the SDK relies on; devices it supports all allow at least this.
     */
    public static final int MAX_TEXTURE_SIZE = 4096;

    /**
     * Holds constants only, so it has no instances.
     */
    private GLInfo() {
    }
}
