package com.renvivel.videoconsultsdk.streaming;

import com.torletro.clgpuimage.CLMakeupLivePluginFilter;

/**
 * Stand-in for the video-consult SDK (not available here): the live filter that would stream the
 * rendered frames; it keeps which camera they come from.
 */
public class StreamingSource extends CLMakeupLivePluginFilter {
    private volatile boolean frontCamera;

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }
}
