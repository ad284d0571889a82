package com.renvivel.perfectlib.makeupcam.camera;

/**
 * One object of an earring as the engine reads it; slots past an earring's objects are marked not
 * valid.
 */
public final class EarringObjectSettings {
    /**
     * False for slots past an earring's objects, and for a newly made slot.
     */
    public boolean is_valid;

    public EarringObjectSettings() {
    }
}
