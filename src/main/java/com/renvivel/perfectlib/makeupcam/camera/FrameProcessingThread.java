/*
 * Runs frame processing on a HandlerThread that starts in the constructor. sendNewFrame keeps only
 * the newest unprocessed frame, and posts one processing task when the pending slot was empty.
 * Frames that arrive before that task runs replace the pending one and are counted as dropped.
 * Subclasses implement processing, which runs on this thread. Other work reaches the thread
 * through post, because start is blocked and getLooper returns null.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.torletro.clgpuimage.GPUImageRenderer;

import java.util.concurrent.atomic.AtomicReference;

public abstract class FrameProcessingThread extends HandlerThread
{
    private final Handler handler;

    /**
     * Holds at most one frame; a newer frame replaces an older one that has not been processed.
     */
    final AtomicReference<Frame> pendingFrame = new AtomicReference<>();
    /**
     * Emptying the slot as the frame is taken makes the next sendNewFrame post a new task.
     */
    private final Runnable processPendingFrame = () -> processing(pendingFrame.getAndSet(null));

    private long totalFrames;
    private long droppedFrames;

    public static final class Frame
    {
        public byte[] data;
        public int width;
        public int height;
        public long timestamp = -1;
        public int frameOrientation = -1;
        public boolean needToResetTracking;
        public GPUImageRenderer.OnFrameAvailableListener <? super GPUImageRenderer.YUVBuffer> listener;

        public GPUImageRenderer.YUVBuffer createBuffer()
        {
            return GPUImageRenderer.YUVBuffer.builder().data(data).width(width).height(height).timestamp(timestamp).build();
        }

        @Override
        public String toString()
        {
            return "Frame"
                    + " data: " + Integer.toHexString(System.identityHashCode(data))
                    + " data length: " + (data != null ? data.length : 0)
                    + " width: " + width
                    + " height: " + height;
        }
    }

    public FrameProcessingThread(String name)
    {
        super(name);
        // super.getLooper is called here because the overridden getLooper returns null;
        // HandlerThread.getLooper waits until the started thread has a looper.
        super.start();
        handler = new Handler(super.getLooper());
    }

    @Override
    public final synchronized void start()
    {
        // The thread is already running from the constructor, so a second start is refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean quit()
    {
        Looper looper = super.getLooper();

        if (looper != null)
        {
            looper.quit();
            return true;
        }

        return false;
    }

    @Override
    public final boolean quitSafely()
    {
        Looper looper = super.getLooper();

        if (looper != null)
        {
            looper.quitSafely();
            return true;
        }

        return false;
    }

    public final void post(Runnable runnable)
    {
        handler.post(runnable);
    }

    public final void sendNewFrame(Frame frame)
    {
        // If frames A, B and C arrive before the task runs, A posts the task, B and C replace it
        // and count as 2 drops, and the task processes C.
        if (pendingFrame.getAndSet(frame) == null)
            handler.post(processPendingFrame);
        else
            droppedFrames++;

        totalFrames++;
    }

    @Override
    public final Looper getLooper()
    {
        // Returns null so outside code cannot get this thread's looper; work is sent through post
        // or sendNewFrame instead.
        return null;
    }

    protected abstract void processing(Frame frame);
}
