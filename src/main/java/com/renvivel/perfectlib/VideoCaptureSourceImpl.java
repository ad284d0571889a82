/*
 * Serves as a video capture source for the makeup camera streaming sink, holding one
 * StreamingSource created with each instance.
 */
package com.renvivel.perfectlib;

import android.annotation.SuppressLint;

import com.renvivel.videoconsultsdk.api.StreamingSinkMakeupCam;
import com.renvivel.videoconsultsdk.api.VideoCaptureSource;
import com.renvivel.videoconsultsdk.streaming.StreamingSource;

@SuppressLint("RestrictedApi")
final class VideoCaptureSourceImpl implements VideoCaptureSource<StreamingSinkMakeupCam> {
    final StreamingSource source = new StreamingSource();
}
