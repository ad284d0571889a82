/*
 * Builds the live makeup filter, passing it whether this device's GPU passed a bitmap round-trip
 * test and a thread count chosen from CPU speed. The test runs once, lazily, when
 * getLiveMakeupFilter first touches SupportHolder, and its result is kept in a static field.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.glviewengine;

import android.graphics.Bitmap;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageConversionTestFilter;
import com.torletro.clgpuimage.GPUImageFilter;
import com.torletro.clgpuimage.GPUImageRenderer;
import com.torletro.clgpuimage.PixelBuffer;
import com.torletro.clgpuimage.Rotation;
import com.renvivel.common.utility.Log;
import com.renvivel.common.utility.SizeUnit;
import com.renvivel.perfectlib.makeupcam.camera.EyeModel;
import com.renvivel.perfectlib.ymk.utility.DeviceUtils;

import javax.microedition.khronos.egl.EGL10;

public final class GPUImageFilterBuilder
{
    
    public static CLMakeupLiveFilter getLiveMakeupFilter(int mode)
    {
        // Reading SupportHolder.supported here triggers the GPU test on the first call only; later
        // calls reuse the stored result.
        return new CLMakeupLiveFilter(SupportHolder.supported,
                mode,
                900,
                600,
                2,
                EyeModel.POINTS_EYESHADOW_MODEL_SAMPLE,
                200,
                200,
                300,
                300,
                CLMakeupLiveFilter.MakeupMode.YOUCAM_MAKEUP_MODE,
                getThreadCount(),
                true);
    }
    
    private static int getThreadCount()
    {
        final Integer maxCpuFrequency = DeviceUtils.getMaxCpuFrequency();
        
        // Returns 4 only when a max CPU frequency is known and exceeds
        // SizeUnit.GBS.toBaseUnit(3L); a null frequency from DeviceUtils gives 2.
        return maxCpuFrequency != null && maxCpuFrequency > SizeUnit.GBS.toBaseUnit(3L) ? 4 : 2;
    }
    
    // Renders a test bitmap through the GPU pipeline and checks that the values survive the round trip.
    private static boolean checkBitmapRoundTrip()
    {
        final GPUImageConversionTestFilter.ConversionType convertType = GPUImageConversionTestFilter.ConversionType.BYTE_TO_FLOAT_MAPPING;
        final Bitmap testBitmap = GPUImageConversionTestFilter.createTestBitmap(convertType);
        final GPUImageFilter filter = new GPUImageConversionTestFilter(convertType);
        final GPUImageRenderer render = GPUImageRenderer.newInstance(filter);
        render.setRotation(Rotation.NORMAL, false, false);
        
        // The off-screen buffer is sized to the test bitmap so that the read-back covers every
        // test pixel.
        final PixelBuffer pixelBuffer = new PixelBuffer(testBitmap.getWidth(), testBitmap.getHeight(), EGL10.EGL_NO_CONTEXT);
        pixelBuffer.setRenderer(render);
        render.setImageBitmap(testBitmap, false);
        final Bitmap testBitmapAfterGPUImage = pixelBuffer.getBitmap();
        
        // The filter, image and pixel buffer are released before verifying; only the read-back
        // bitmap is needed for the check.
        filter.destroy();
        render.deleteImage();
        pixelBuffer.destroy();
        
        return GPUImageConversionTestFilter.verifyTestBitmap(testBitmapAfterGPUImage);
    }
    
    /**
     * Holder class so the costly GPU check runs lazily, once, on first use of supported. A check
     * that can't run, e.g. where EGL can't be loaded, counts as not supported.
     */
    private static final class SupportHolder
    {
        static final boolean supported;

        static
        {
            boolean result;
            try
            {
                result = checkBitmapRoundTrip();
            }
            catch (Throwable t)
            {
                Log.e("GPUImageFilterBuilder", "GPU round trip check failed, not supported", t);
                result = false;
            }
            supported = result;
        }
    }
}
