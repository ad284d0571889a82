package com.renvivel.perfectlib.ph.clflurry.event;

/**
 * Where an applier works, for the usage events it sends: the live camera or photo editing.
 */
public enum ClflurryScenario {
    LIVE_CAM,
    PHOTO_EDITING,
}
