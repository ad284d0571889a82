package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.makeupcam.camera.LiveMakeupCtrl;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

/**
 * How far a pupil measurement can be trusted.
 */
@Keep
@KeepPublicClassMembers
public final class PupilQualityCheck {
    private final int trafficLight;

    PupilQualityCheck(LiveMakeupCtrl.PupilQualityCheckInfo info) {
        // The rating is copied into a final field, so the object can't change after it is built.
        this.trafficLight = info.trafficLight;
    }

    /**
     * Gets the engine's rating of the measurement: 0 is good, higher values are worse.
     */
    public int getTrafficLight() {
        return trafficLight;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("PupilQualityCheck").add("trafficLight", trafficLight).toString();
    }
}
