package com.renvivel.perfectlib.ymk.video;

/**
 * Passes the recorder's callbacks to a VideoCtrl: audio state into audioInitFailed, encoded frames
 * and failures to its current recording listener.
 */
final class FrameListenerAdapter implements LiveRecordingFilter.AudioStateCallback, LiveRecordingFilter.FrameAvailableCallback {
    private final VideoCtrl videoCtrl;

    FrameListenerAdapter(VideoCtrl videoCtrl) {
        this.videoCtrl = videoCtrl;
    }

    @Override
    public void onAudioInitialized(boolean success) {
        // The flag is the inverse of success: a successful init clears it.
        videoCtrl.audioInitFailed = !success;
    }

    @Override
    public void onFrameEncoded(long presentationTimeUs) {
        // recordingListener is read at every call, so swapping it affects the following frames at
        // once.
        videoCtrl.recordingListener.onFrameEncoded(presentationTimeUs);
    }

    @Override
    public void onFailure(Throwable error) {
        videoCtrl.recordingListener.onFailure(error);
    }
}
