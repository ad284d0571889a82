package com.renvivel.perfectlib.ymk.model;

/**
 * The area of the face or the kind of item a beauty mode works on.
 */
public enum MakeupMode {
    /**
     * The order of the constants sets ordinal() and the order of values().
     */
    FACE, EYE, MOUTH, WIG, ACCESSORY, UNDEFINED
}
