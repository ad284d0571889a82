package com.renvivel.perfectlib;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.common.PfCommons;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.core.VenusModel$Assets;
import com.renvivel.perfectlib.core.VenusModel$Files;
import com.renvivel.perfectlib.jniproxy.CUIShadeFinder;
import com.renvivel.perfectlib.ymk.utility.Nulls;
import com.renvivel.thirdparty.com.google.common.base.MoreObjects;

import java.util.Arrays;

/**
 * The skin colour the shade finder engine measured on a face, in CIE L*a*b*; the input of
 * {@link ShadeFinderRecommendationData}.
 */
@Keep
@KeepPublicClassMembers
public final class ShadeFinderData
{
    /**
     * L*, a*, b* of the skin colour.
     */
    final float[] skinLab;

    /**
     * The SDK's shade finder engine, created on the first {@link #match(Bitmap)}.
     */
    private static CUIShadeFinder shadeFinder;

    ShadeFinderData(float[] skinLab)
    {
        // A clone, so neither the caller changing its array nor the engine reusing its buffer
        // alters this measurement.
        this.skinLab = skinLab.clone();
    }

    /**
     * Measures the skin colour of the frame with the SDK's shade finder engine, whose model is
     * looked up in {@link Configuration}'s model folder as the camera's models are.
     *
     * @throws IllegalStateException before {@link PerfectLib#init} succeeded, or when the engine
     *                               finds no skin colour in the frame
     */
    public static ShadeFinderData match(Bitmap frame)
    {
        if (!PerfectLib.isSdkInitialized())
        {
            throw new IllegalStateException("PerfectLib.init() must be called first.");
        }
        // One engine is shared, and the lock covers both creating it and every match, so matches
        // run one at a time.
        synchronized (ShadeFinderData.class)
        {
            if (shadeFinder == null)
            {
                // init sets configuration before it sets sdkInitialized, so configuration is
                // non-null here.
                final PerfectLib.ModelPath modelPath = PerfectLib.configuration.modelPath;
                final String modelFileName = "shade_finder.model";
                final String shadeFinderModelPath = modelPath.isAssets ? VenusModel$Assets.getPathIfExist(PfCommons.getApplicationContext(), modelPath.path,
                        new VenusModel$Assets("shade_finder", ".model", modelFileName))
                        : VenusModel$Files.getPathIfExist(modelPath.path, new VenusModel$Files(modelFileName));
                // A missing model only gives a warning. The engine is still built and cached, so
                // the model is not looked up again.
                if (TextUtils.isEmpty(shadeFinderModelPath))
                {
                    Log.w("ShadeFinderData", "No shade finder model. Shade matching may not work.");
                }
                shadeFinder = new CUIShadeFinder(Nulls.toEmpty(shadeFinderModelPath));
            }
            return match(shadeFinder, frame);
        }
    }

    /**
     * Runs the engine's shade matching on the frame.
     *
     * @throws IllegalStateException when the engine finds no skin colour in it
     */
    static ShadeFinderData match(CUIShadeFinder shadeFinder, Bitmap frame)
    {
        // The engine writes its results into these one-slot arrays; metadata[0] must come back as
        // the L*a*b* float array.
        final Object[] lightness = new Object[1];
        final Object[] metadata = new Object[1];
        if (!shadeFinder.GetShadeFinderShadeMatching(frame, lightness, metadata) || !(metadata[0] instanceof float[]))
        {
            throw new IllegalStateException("Shade matching failed.");
        }
        return new ShadeFinderData((float[]) metadata[0]);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper("ShadeFinderData").add("skinLab", Arrays.toString(skinLab)).toString();
    }
}
