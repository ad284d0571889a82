/*
 * Declares the live makeup controls other camera code calls: skin smoothing, earring setup with a
 * completion callback, a wait for the eye model, and access to the filter, setting controller,
 * venus and preview size.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.renvivel.perfectlib.core.BaseVenus;

import java.util.List;

public interface LiveMakeupCtrlInterface {

    void setDefaultSkinSmoothStrength(final int value);

    void enableSkinSmooth(final boolean apply);

    boolean asyncSetSkinSmoothIntensity();

    void setupEarringSettings(final List<PointF3D> left, final List<PointF3D> right, final List<Integer> leftBe, final List<Integer> rightBe, final List<List<EarringObjectSettings>> list, final Runnable onDone);

    void waitEyeModelInitialized();

    CLMakeupLiveFilter getFilter();

    LiveSettingCtrl getLiveSettingCtrl();

    BaseVenus getBaseVenus();

    int getPreviewWidth();

    int getPreviewHeight();

}
