package com.renvivel.videoconsultsdk.api;

/**
 * Stand-in for the video-consult SDK (not available here): a source of captured frames for a sink
 * of the given kind.
 */
public interface VideoCaptureSource<T> {
}
