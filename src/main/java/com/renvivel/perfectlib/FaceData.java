/*
 * Holds one detected face's rectangle and its index, exposing only the rectangle through a public
 * getter.
 */
package com.renvivel.perfectlib;

import android.graphics.Rect;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;

/**
 * Class that represents facial data.
 */
@Keep
@KeepPublicClassMembers
public final class FaceData
{

    /**
     * Facial rect.
     */
    final Rect faceRect;

    /**
     * Package-private with no getter, so only code in this package reads the index.
     */
    final int index;

    FaceData(Rect faceRect, int index)
    {
        this.faceRect = faceRect;
        this.index = index;
    }

    /**
     * Gets facial rect.
     */
    public Rect getFaceRect()
    {
        return faceRect;
    }
}
