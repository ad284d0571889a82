package com.torletro.clgpuimage;

/**
 * Stand-in for the GPU filter library's plug-in filter (the library can't be had here): a filter
 * the live make-up filter runs before or after its own passes while it reports itself enabled.
 */
public class CLMakeupLivePluginFilter extends GPUImageFilter {
    public boolean GetEnabled() {
        return true;
    }
}
