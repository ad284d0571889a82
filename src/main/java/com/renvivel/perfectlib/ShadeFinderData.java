package com.renvivel.perfectlib;

import android.graphics.Bitmap;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.jniproxy.CUIShadeFinder;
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

    ShadeFinderData(float[] skinLab)
    {
        this.skinLab = skinLab.clone();
    }

    /**
     * Runs the engine's shade matching on the frame.
     *
     * @throws IllegalStateException when the engine finds no skin colour in it
     */
    static ShadeFinderData match(CUIShadeFinder shadeFinder, Bitmap frame)
    {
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
