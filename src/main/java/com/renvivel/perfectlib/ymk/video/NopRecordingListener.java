package com.renvivel.perfectlib.ymk.video;

/**
 * A recording listener that ignores everything.
 */
final class NopRecordingListener implements VideoCtrl.RecordingListener {
    /**
     * Frames and failures are dropped here without a trace.
     */
    @Override
    public void onFrameEncoded(long frameIndex) {
    }

    @Override
    public void onFailure(Throwable ex) {
    }
}
