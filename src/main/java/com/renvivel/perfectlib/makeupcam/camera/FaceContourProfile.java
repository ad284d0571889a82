/*
 * Holds a contour intensity result as a byte buffer, with its width, height, row stride and the
 * start point of its region of interest. AllocByteArray resizes the buffer only when a dimension
 * changes, and InitWithDummyData fills it with a small constant 16x16 placeholder.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import android.graphics.Point;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepClassMembers;

import java.util.Arrays;

@Keep
@KeepClassMembers
public class FaceContourProfile{


    public byte[]   m_data = null;      /**< Result intensity */
    public Point    m_roi_start= new Point(0, 0);
    public int      m_width = 0;        /**< Result width */
    public int      m_height = 0;       /**< Result height */
    /**
     * Bytes per row; m_data is always allocated with m_stride * m_height bytes.
     */
    public int      m_stride = 0;


    FaceContourProfile() {}

    /**
     * Allocates a new array only if width, height or stride differ from the current values. For
     * example, (100, 50, 112) gives 5600 bytes, and calling again with the same values reuses the
     * array with its old contents.
     */
    public void AllocByteArray(int w, int h, int s)
    {
        if ((m_width != w) ||
                (m_height != h) ||
                (m_stride != s))
        {
            m_width = w;
            m_height = h;
            m_stride = s;
            m_data = new byte[m_stride * m_height];
        }
    };
    /**
     * Replaces the buffer with 256 bytes that are all 2 and resets the region start to (0, 0).
     */
    public void InitWithDummyData()
    {
        final int w = 16, h = 16, s = 16;
        m_width = w;
        m_height = h;
        m_stride = s;
        m_data = new byte[m_stride * m_height];
        Arrays.fill(m_data, (byte)2);
        m_roi_start= new Point(0, 0);
    }
};
