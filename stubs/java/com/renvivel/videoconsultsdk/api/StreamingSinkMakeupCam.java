package com.renvivel.videoconsultsdk.api;

/**
 * Stand-in for the video-consult SDK (not available here): the sink that streams a make-up
 * camera's frames.
 */
public interface StreamingSinkMakeupCam {
}
