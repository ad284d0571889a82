package com.renvivel.perfectlib.ymk.video;

import com.renvivel.perfectlib.WatermarkPosition;
import com.torletro.clgpuimage.CLMakeupLivePluginFilter;

/**
 * Stand-in for the SDK's recording filter, a GL plug-in that feeds rendered frames to a MediaCodec
 * encoder (needs a GL context and the device's codecs, not here). It keeps the encoding settings it
 * is given; its callbacks are the recorder's.
 */
public class LiveRecordingFilter extends CLMakeupLivePluginFilter {

    /** Told whether the audio recorder started with the recording. */
    public interface AudioStateCallback {
        void onAudioInitialized(boolean success);
    }

    /** Told of each encoded frame, or of the failure that ended the recording. */
    public interface FrameAvailableCallback {
        void onFrameEncoded(long presentationTimeUs);

        void onFailure(Throwable error);
    }

    private volatile EncodingConfig config;
    private volatile WatermarkPosition watermarkPosition;

    /** The corner the recorded video's watermark goes in. */
    public void setWatermarkPosition(WatermarkPosition watermarkPosition) {
        this.watermarkPosition = watermarkPosition;
    }

    public WatermarkPosition getWatermarkPosition() {
        return watermarkPosition;
    }

    public EncodingConfig getEncodingConfig() {
        return config;
    }

    void setEncodingConfig(EncodingConfig config) {
        this.config = config;
    }

    public static final class EncodingConfig {
        public final String path;
        public final int width;
        public final int height;
        public final int bitrate;
        public final int frameRate;

        EncodingConfig(LiveRecordingFilterBuilder builder) {
            this.path = builder.path;
            this.width = builder.width;
            this.height = builder.height;
            this.bitrate = builder.bitrate;
            this.frameRate = builder.frameRate;
        }
    }

    public static final class LiveRecordingFilterBuilder {
        private String path;
        private int width;
        private int height;
        private int bitrate;
        private int frameRate;

        public LiveRecordingFilterBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public LiveRecordingFilterBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public LiveRecordingFilterBuilder setBitrateAndFrameRate(int bitrate, int frameRate) {
            this.bitrate = bitrate;
            this.frameRate = frameRate;
            return this;
        }

        public EncodingConfig build() {
            return new EncodingConfig(this);
        }
    }
}
