package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.makeupcam.camera.LiveMakeupCtrl;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * The pupils the engine measured in one frame.
 */
@Keep
@KeepPublicClassMembers
public final class PupilData {
    private final float pupilDistance;

    PupilData(LiveMakeupCtrl.PupilInfo pupilInfo) {
        // A float copy, so later changes to the engine's PupilInfo don't reach this object.
        this.pupilDistance = pupilInfo.pupilDistance;
    }

    /**
     * Gets the distance between the pupils as the engine measured it.
     */
    public float getPupilDistance() {
        return pupilDistance;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("PupilData").add("pupilDistance", pupilDistance).toString();
    }
}
