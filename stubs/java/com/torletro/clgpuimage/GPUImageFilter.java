/*
 * Tracks its initialised flag and output size and runs queued tasks, without GL.
 */
package com.torletro.clgpuimage;

import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Stand-in for the GPU filter library's base filter (the library can't be had here): GL-free, it
 * keeps its initialised state and output size and runs queued draw tasks.
 */
public class GPUImageFilter {
    private final Queue<Runnable> runOnDraw = new LinkedList<>();
    private boolean initialized;
    private int outputWidth;
    private int outputHeight;

    public GPUImageFilter() {
    }

    public final void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final void destroy() {
        initialized = false;
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Only runs queued tasks; GPUImage's onDraw also binds the texture and draws.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            final Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
