package com.renvivel.perfectlib.makeupcam.camera;

/**
 * A payload that can check itself before it is applied.
 */
public interface Validatable {
    /** Throws when the payload can't be applied. */
    void validate();
}
