/*
 * Contract for a pluggable rendering step, with lifecycle hooks onInit and onDestroy,
 * notifications of output size and frame timestamps, and onDraw, which receives a texture id along
 * with vertex and texture-coordinate buffers.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

import java.nio.FloatBuffer;

@Keep
@KeepPublicClassMembers
public interface MakeupPlugin {
    boolean isEnabled();

    void onDestroy();

    void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureCoordBuffer);

    void onFrameReady(long timestamp);

    void onInit();

    void onOutputSizeChanged(int width, int height);
}
