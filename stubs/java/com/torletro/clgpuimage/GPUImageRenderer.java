package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import com.renvivel.perfectlib.makeupcam.utility.CameraUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU filter library's renderer (the library can't be had here). GL-free: it keeps
 * the filter, rotation and the last frame or image set on it, sizes the filter on
 * onSurfaceChanged, hands each camera frame to its listener, runs queued tasks and the filter on
 * onDrawFrame, and gives a software snapshot (NV21 to ARGB by the SDK's own CameraUtils, rotated and
 * flipped as set) of the last frame for capture.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    public interface OnFrameAvailableListener<T> {
        void onFrameAvailable(T frame);
    }

    /** One NV21 camera frame. */
    public static final class YUVBuffer {
        private final byte[] data;
        private final int width;
        private final int height;
        private final long timestamp;

        private YUVBuffer(Builder builder) {
            this.data = builder.data;
            this.width = builder.width;
            this.height = builder.height;
            this.timestamp = builder.timestamp;
        }

        public static Builder builder() {
            return new Builder();
        }

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public static final class Builder {
            private byte[] data;
            private int width;
            private int height;
            private long timestamp = -1;

            public Builder() {
            }

            public Builder(YUVBuffer buffer) {
                this.data = buffer.data;
                this.width = buffer.width;
                this.height = buffer.height;
                this.timestamp = buffer.timestamp;
            }

            public Builder data(byte[] data) {
                this.data = data;
                return this;
            }

            public Builder width(int width) {
                this.width = width;
                return this;
            }

            public Builder height(int height) {
                this.height = height;
                return this;
            }

            public Builder timestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public YUVBuffer build() {
                return new YUVBuffer(this);
            }
        }
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Queue<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer = floats(CUBE);
    private final FloatBuffer textureBuffer = floats(TEXTURE);
    private GPUImageFilter filter;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private Runnable glInvalidator;
    private boolean surfaceCreated;
    private int outputWidth;
    private int outputHeight;
    private YUVBuffer frame;
    private Bitmap image;

    private GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    public static GPUImageRenderer newInstance(GPUImageFilter filter) {
        return new GPUImageRenderer(filter);
    }

    /** offscreen: drawn into the caller's framebuffer rather than a surface of its own; the same GL-free. */
    public static GPUImageRenderer newInstance(GPUImageFilter filter, boolean offscreen) {
        return new GPUImageRenderer(filter);
    }

    private static FloatBuffer floats(float[] values) {
        final FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated = true;
        if (!filter.isInitialized()) {
            filter.init();
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        while (true) {
            final Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        synchronized (this) {
            filter.onDraw(-1, cubeBuffer, textureBuffer);
        }
    }

    /** Runs on the next onDrawFrame, on the drawing thread. */
    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
        invalidate();
    }

    public synchronized void setFilter(GPUImageFilter filter) {
        final GPUImageFilter old = this.filter;
        this.filter = filter;
        if (old != filter && old.isInitialized()) {
            old.destroy();
        }
        if (surfaceCreated && !filter.isInitialized()) {
            filter.init();
        }
        if (outputWidth > 0 && outputHeight > 0) {
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    public synchronized GPUImageFilter getFilter() {
        return filter;
    }

    /** Scaling happens in GL drawing only; the snapshot is the frame at its own size. */
    public void setScaleType(GPUImage.ScaleType scaleType) {
    }

    public synchronized void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    public synchronized Rotation getRotation() {
        return rotation;
    }

    public void setGlInvalidator(Runnable glInvalidator) {
        this.glInvalidator = glInvalidator;
    }

    private void invalidate() {
        final Runnable invalidator = glInvalidator;
        if (invalidator != null) {
            invalidator.run();
        }
    }

    /**
     * Keeps the frame as the one to draw and hands it to the listener, if any.
     */
    public void setYUVBuffer(YUVBuffer buffer, OnFrameAvailableListener<? super YUVBuffer> listener) {
        synchronized (this) {
            frame = buffer;
            image = null;
        }
        if (listener != null) {
            listener.onFrameAvailable(buffer);
        }
        invalidate();
    }

    /** Keeps a copy of the bitmap as the image to draw; recycle frees the caller's bitmap. */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        synchronized (this) {
            image = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            frame = null;
        }
        if (recycle) {
            bitmap.recycle();
        }
        invalidate();
    }

    public synchronized void deleteImage() {
        image = null;
    }

    public synchronized void releaseImage() {
        image = null;
        frame = null;
    }

    public synchronized void release() {
        releaseImage();
        if (filter.isInitialized()) {
            filter.destroy();
        }
        surfaceCreated = false;
    }

    /**
     * The last frame or image as an ARGB bitmap, turned by the rotation and flipped as set; null
     * when there is none.
     */
    public Bitmap getSnapshot() {
        final YUVBuffer frame;
        final Bitmap image;
        final Rotation rotation;
        final boolean flipHorizontal, flipVertical;
        synchronized (this) {
            frame = this.frame;
            image = this.image;
            rotation = this.rotation;
            flipHorizontal = this.flipHorizontal;
            flipVertical = this.flipVertical;
        }
        final Bitmap source;
        if (image != null) {
            source = image;
        } else if (frame != null && frame.getData() != null) {
            source = CameraUtils.PictureTaken.toBitmap(frame.getData(), frame.getWidth(), frame.getHeight());
        } else {
            return null;
        }
        if (rotation == Rotation.NORMAL && !flipHorizontal && !flipVertical) {
            return source == image ? image.copy(Bitmap.Config.ARGB_8888, true) : source;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation.asInt());
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
