package com.renvivel.perfectlib.ymk.video;

import com.torletro.clgpuimage.GPUImageRenderer;

import java.io.File;

/**
 * Stand-in for the SDK's recorder over MediaCodec and AudioRecord (the device's encoders can't be
 * had here). It runs the recording states (idle, prepared, recording, stopped), needs an encoding
 * config to record, reports each frame it is handed while recording as encoded at the frame's
 * timestamp, and reports that audio did not start. No file is written.
 */
public final class RecordingController {

    public enum RecordingState {
        IDLE, PREPARED, RECORDING, STOP;

        public boolean isIdle() {
            return this == IDLE;
        }

        public boolean isRecording() {
            return this == RECORDING;
        }
    }

    private final LiveRecordingFilter filter = new LiveRecordingFilter();
    private volatile RecordingState state = RecordingState.IDLE;
    private volatile LiveRecordingFilter.AudioStateCallback audioStateCallback;
    private volatile LiveRecordingFilter.FrameAvailableCallback frameAvailableCallback;

    private final GPUImageRenderer.OnFrameAvailableListener<GPUImageRenderer.YUVBuffer> frameListener = frame -> {
        if (state == RecordingState.RECORDING) {
            final LiveRecordingFilter.FrameAvailableCallback callback = frameAvailableCallback;
            if (callback != null) {
                callback.onFrameEncoded(frame.getTimestamp());
            }
        }
    };

    public RecordingController(File outputDirectory) {
    }

    public void setAudioStateCallback(LiveRecordingFilter.AudioStateCallback callback) {
        audioStateCallback = callback;
    }

    public void setFrameAvailableCallback(LiveRecordingFilter.FrameAvailableCallback callback) {
        frameAvailableCallback = callback;
    }

    public void setEncodingConfig(LiveRecordingFilter.EncodingConfig config) {
        filter.setEncodingConfig(config);
    }

    public LiveRecordingFilter getVideoFilter() {
        return filter;
    }

    public GPUImageRenderer.OnFrameAvailableListener<? super GPUImageRenderer.YUVBuffer> getOnFrameAvailableListener() {
        return frameListener;
    }

    public void onPreviewStarted() {
    }

    public boolean isAudioStarted() {
        return false;
    }

    public RecordingState getState() {
        return state;
    }

    public synchronized void prepare() {
        if (state == RecordingState.IDLE || state == RecordingState.STOP) {
            state = RecordingState.PREPARED;
        }
    }

    /** Starts from prepared, stops while recording; a start without an encoding config fails. */
    public void toggleRecording() {
        final LiveRecordingFilter.FrameAvailableCallback callback = frameAvailableCallback;
        synchronized (this) {
            if (state == RecordingState.RECORDING) {
                state = RecordingState.STOP;
                return;
            }
            if (state != RecordingState.PREPARED || filter.getEncodingConfig() == null) {
                if (callback != null) {
                    callback.onFailure(new IllegalStateException("Recorder not prepared or no encoding config, state=" + state));
                }
                return;
            }
            state = RecordingState.RECORDING;
        }
        final LiveRecordingFilter.AudioStateCallback audio = audioStateCallback;
        if (audio != null) {
            audio.onAudioInitialized(false);
        }
    }

    public synchronized void stop() {
        if (state != RecordingState.IDLE) {
            state = RecordingState.STOP;
        }
    }

    public synchronized void reset() {
        state = RecordingState.IDLE;
    }
}
