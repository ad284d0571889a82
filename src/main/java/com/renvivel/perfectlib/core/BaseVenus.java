/*
 * Wraps the native makeup engine at libvenus.so and turns false results from its setup calls into
 * exceptions. It also clamps the detected-face limit before passing it on. Separately, it keeps a
 * 14-bit occupancy mask in an AtomicInteger, and threads claim bits from that mask without taking
 * a lock.
 */
package com.renvivel.perfectlib.core;

import com.renvivel.common.PfCommonsJni;
import com.renvivel.common.io.IO;
import com.renvivel.common.java7.Objects;
import com.renvivel.perfectlib.jniproxy.CUIMakeupLive;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseVenus extends CUIMakeupLive {
    /**
     * Bit n set means slot n is taken; acquireSlot only hands out bits 0 to 13, and updates go
     * through compareAndSet loops instead of a lock.
     */
    private final AtomicInteger usedSlots = new AtomicInteger(0);

    public BaseVenus() {
        // Hands the proxy constructor the path of libvenus.so inside the directory reported by
        // PfCommonsJni.getNativeLibraryPath().
        super(IO.makeDirPrefix(PfCommonsJni.getNativeLibraryPath()) + "libvenus.so");
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public final boolean SetInternalModelPaths(String detect, String align, boolean ai_tracking) {
        // A false from the native call becomes a RuntimeException carrying all three arguments, so
        // a normal return is always true.
        if (!super.SetInternalModelPaths(detect, align, ai_tracking)) {
            throw new RuntimeException("SetInternalModelPaths failed. detect=" + detect + ", align=" + align + ", ai_tracking=" + ai_tracking);
        }
        return true;
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public boolean SetMaxDetectedFaceNumber(int maxCount) {
        // Counts outside 0 to 3 fall back to 1 instead of being passed on: 5 or -1 become 1, while
        // 0 and 3 go through unchanged.
        if (maxCount < 0 || maxCount >= 4) {
            maxCount = 1;
        }
        return super.SetMaxDetectedFaceNumber(maxCount);
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public final boolean PreprocessEyeshadowModel(int[] static_model, Object[] color_layers, int[] color_index, int[] alphas, int color_count, int static_model_width, int static_model_height, int static_model_stride, int color_layer_stride, int[] line_sharpness, int glossy, byte[] material, byte[] overlaydata) {
        // Preprocessing failures surface as IllegalArgumentException, not the RuntimeException
        // used for model paths; the eyelash, eyeliner and eye-contact wrappers below follow the
        // same pattern.
        if (!super.PreprocessEyeshadowModel(static_model, color_layers, color_index, alphas, color_count, static_model_width, static_model_height, static_model_stride, color_layer_stride, line_sharpness, glossy, material, overlaydata)) {
            throw new IllegalArgumentException("PreprocessEyeshadowModel failed.");
        }
        return true;
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public final boolean PreprocessEyelashModel(byte[] threed_model, Object[] color_layers, int color_num, int static_model_width, int static_model_height, int static_model_stride) {
        if (!super.PreprocessEyelashModel(threed_model, color_layers, color_num, static_model_width, static_model_height, static_model_stride)) {
            throw new IllegalArgumentException("PreprocessEyelashModel failed.");
        }
        return true;
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public final boolean PreprocessEyelinerModel(byte[] threed_model, Object[] color_layers, int color_num, int static_model_width, int static_model_height, int static_model_stride) {
        if (!super.PreprocessEyelinerModel(threed_model, color_layers, color_num, static_model_width, static_model_height, static_model_stride)) {
            throw new IllegalArgumentException("PreprocessEyelinerModel failed.");
        }
        return true;
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public final boolean PreprocessEyeContactModel(int[] static_model, byte[] material, Object[] color_layers, int[] color_index, int color_num, int static_model_width, int static_model_height, int static_model_stride, int color_layer_stride, int glossy) {
        // Arguments are checked in Java before the native side is reached: the int and byte arrays
        // must be non-null, and color_layers must be exactly color_num long with no null entry.
        if (!super.PreprocessEyeContactModel(Objects.requireNonNull(static_model, "intermediate_model == null"), Objects.requireNonNull(material, "static_model == null"), ArgsChecker.requireAllElementsNonNull(color_layers, "colorable_layers", color_num), Objects.requireNonNull(color_index, "colors == null"), color_num, static_model_width, static_model_height, static_model_stride, color_layer_stride, glossy)) {
            throw new IllegalArgumentException("PreprocessEyeContactModel failed.");
        }
        return true;
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public boolean InitializeEyebrowTexture(Object Textures, Object Masks) {
        // This wrapper and InitializeFaceContour are not final, so a subclass may replace their
        // throw-on-false behaviour.
        if (!super.InitializeEyebrowTexture(Textures, Masks)) {
            throw new IllegalArgumentException("InitializeEyebrowTexture failed.");
        }
        return true;
    }

    @Override // com.renvivel.perfectlib.jniproxy.CUIMakeupLive
    public boolean InitializeFaceContour(Object m_texture, Object m_right, Object m_bottom, Object m_left) {
        if (!super.InitializeFaceContour(m_texture, m_right, m_bottom, m_left)) {
            throw new IllegalArgumentException("InitializeFaceContour failed.");
        }
        return true;
    }

    // Spins until one of the 14 slots is free, then marks it as used.
    public int acquireSlot() {
        int used = 0;
        int slot = 0;
        // The loop repeats when every slot is taken, giving a slot of 14 or more (32 when the mask
        // is all ones). It also repeats when another thread changed the mask between get and
        // compareAndSet.
        do {
            used = this.usedSlots.get();
            // ~used has a 1 at each free bit, so its trailing-zero count is the lowest free slot:
            // used = 0b0101 gives slot 1 and the new mask 0b0111.
            slot = Integer.numberOfTrailingZeros(used ^ (-1));
        } while (slot >= 14 || !this.usedSlots.compareAndSet(used, (1 << slot) | used));
        return slot;
    }

    public void releaseSlot(int slotId) {
        int used;
        do {
            used = this.usedSlots.get();
        } while (!this.usedSlots.compareAndSet(used, used ^ slotId));
    }
}
