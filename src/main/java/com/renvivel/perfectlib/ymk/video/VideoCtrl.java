/*
 * Drives a RecordingController that records into an output directory. The constructor registers
 * one adapter as both the audio-state and frame-available callback. startRecording stores the
 * caller's listener, prepares the recorder when it is stopped or idle, and then toggles it.
 * resetAllState stops a non-idle recording, clears the listener and failure flag, and then
 * prepares and resets the recorder. The listener and failure flag are volatile, so reads on other
 * threads see the latest write.
 */
package com.renvivel.perfectlib.ymk.video;

import com.torletro.clgpuimage.GPUImageRenderer;

import java.io.File;

public final class VideoCtrl {

    private final RecordingController recorder;
    /**
     * startRecording and resetRecordingState store only NOP or a non-null listener here.
     */
    volatile RecordingListener recordingListener = RecordingListener.NOP;
    volatile boolean audioInitFailed;

    public VideoCtrl(File outputDirectory) {
        recorder = new RecordingController(outputDirectory);
        registerFilterListeners();
    }

    private void registerFilterListeners() {
        FrameListenerAdapter frameListener = new FrameListenerAdapter(this);

        // The same adapter receives both callbacks; the casts throw ClassCastException at
        // construction if it stops implementing either interface.
        recorder.setAudioStateCallback((LiveRecordingFilter.AudioStateCallback) frameListener);
        recorder.setFrameAvailableCallback((LiveRecordingFilter.FrameAvailableCallback) frameListener);

    }

    public void startRecording(RecordingListener recordingListener) {
        this.recordingListener = (recordingListener == null) ? RecordingListener.NOP : recordingListener;
        startEncoding();
    }

    private void stopAudio() {
        stopAudioIfActive();
    }

    private void resetRecordingState() {
        audioInitFailed = false;
        stopRecorder();
        recordingListener = RecordingListener.NOP;
    }

    private void startEncoding() {
        // Preparing only from STOP or idle avoids preparing again a recorder that is already
        // prepared or running.
        if (getRecorderState() == RecordingController.RecordingState.STOP || getRecorderState().isIdle()) {
            prepareRecorder();
        }
        recorder.toggleRecording();
    }

    private void stopAudioIfActive() {
        // Toggles only while recording, so an already stopped recorder is not switched back on.
        if (getRecorderState().isRecording()) {
            recorder.toggleRecording();
        }
    }

    private void stopRecorder() {
        this.recorder.stop();
    }

    public LiveRecordingFilter getVideoFilter() {
        return recorder.getVideoFilter();
    }

    public void onPreviewStarted() {
        this.recorder.onPreviewStarted();
    }

    public boolean isAudioStarted() {
        return this.recorder.isAudioStarted();
    }

    public GPUImageRenderer.OnFrameAvailableListener<? super GPUImageRenderer.YUVBuffer> getOnFrameAvailableListener() {
        return this.recorder.getOnFrameAvailableListener();
    }

    private RecordingController.RecordingState getRecorderState() {
        return this.recorder.getState();
    }

    private void prepareRecorder() {
        this.recorder.prepare();
    }

    private void resetRecorder() {
        this.recorder.reset();
    }

    public void resetAllState() {
        boolean idle = this.recorder.getState().isIdle();
        // Only a non-idle recorder is toggled off and stopped; the failure flag and listener are
        // cleared along with it.
        if (!idle) {
            stopAudio();
            resetRecordingState();
        }
        //Always reset recorder, no mater recoding has started or not
        prepareRecorder();
        resetRecorder();
    }

    public boolean isAudioInitFail() {
        return audioInitFailed;
    }

    public void initEncodingConfig(String videoPath, int videoWidth, int videoHeight, int videoBitrate, int videoFramerate) {
        recorder.setEncodingConfig(new LiveRecordingFilter.LiveRecordingFilterBuilder()
                .setPath(videoPath)
                .setSize(videoWidth, videoHeight)
                .setBitrateAndFrameRate(videoBitrate, videoFramerate)
                .build());
    }

    public interface RecordingListener {
        public void onFrameEncoded(long frameIndex);

        /**
         * Invoked when recording failure.
         */
        public void onFailure(Throwable ex);

        public static final RecordingListener NOP = new NopRecordingListener();
    }
}
