package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.makeupcam.camera.FrameProcessingThread;

/**
 * One NV21 preview frame the host's camera hands to {@link MakeupCam#sendCameraBuffer(CameraFrame)}.
 */
@Keep
@KeepPublicClassMembers
public final class CameraFrame {
    /**
     * Kept by reference, not copied.
     */
    final byte[] data;
    final int width;
    final int height;
    /**
     * True for the first frame of a camera session, so tracking starts anew.
     */
    final boolean needToResetTracking;
    /**
     * The rotation the frame is shown at, or -1 to use the orientation the camera was opened with.
     */
    final int frameOrientation;

    public CameraFrame(byte[] data, int width, int height, boolean needToResetTracking) {
        // -1 is the value that defers to the orientation the camera was opened with.
        this(data, width, height, needToResetTracking, -1);
    }

    public CameraFrame(byte[] data, int width, int height, boolean needToResetTracking, int frameOrientation) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.needToResetTracking = needToResetTracking;
        this.frameOrientation = frameOrientation;
    }

    /**
     * Passes the orientation on unchanged, -1 included.
     */
    void setFrameOrientation(FrameProcessingThread.Frame frame) {
        frame.frameOrientation = frameOrientation;
    }
}
