package com.renvivel.videoconsultsdk.api;

/**
 * Stand-in for the video-consult SDK (not available here): the make-up side of a consult call,
 * which the SDK drives through the applier handed to it.
 */
public interface MakeupVideoSource {
}
