package com.renvivel.perfectlib.makeupcam.camera;

import com.renvivel.perfectlib.core.BaseVenus;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;

import java.util.concurrent.Callable;

/**
 * The live make-up camera's engine side: camera frames go through its LiveMakeupCtrl to the
 * engine and the renderer; the host decides on which thread GL work runs.
 */
public abstract class MakeupCam {
    private final LiveMakeupCtrl liveMakeupCtrl;

    protected MakeupCam(final BaseVenus venus,
                        final GPUImageRenderer renderer,
                        final CLMakeupLiveFilter filter,
                        final ApplyEffectCtrl.Params params,
                        final boolean enableAdditionalFeatures) {
        // The control is made once and never replaced, so getLiveMakeupCtrl and getFilter always
        // refer to the same pipeline.
        liveMakeupCtrl = new LiveMakeupCtrl(venus, renderer, filter, params, enableAdditionalFeatures);
    }

    /** A task that applies the configuration when run, returning it. */
    public Callable<ApplyEffectCtrl.Configuration> newConfigurationCallable(final ApplyEffectCtrl.Configuration configuration) {
        // Nothing is applied when the callable is made. configure runs only when the callable is
        // called, on whatever thread the caller picks, such as through runOnGLThread.
        return () -> {
            configuration.configure();
            return configuration;
        };
    }

    /** Runs the task on the thread that owns the renderer's GL context. */
    public abstract void runOnGLThread(Runnable runnable);

    public LiveMakeupCtrl getLiveMakeupCtrl() {
        return liveMakeupCtrl;
    }

    /** The live make-up filter the renderer draws with. */
    public GPUImageFilter getFilter() {
        return liveMakeupCtrl.getFilter();
    }
}
