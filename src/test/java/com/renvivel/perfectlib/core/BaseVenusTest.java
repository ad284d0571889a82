/*
 * Supplies synthetic NV21 frames and the native library folder setting that other tests reuse. It
 * also checks how BaseVenus handles the maximum face count: with 3 it reports two bright
 * rectangles in the first two slots. With 4 only the first slot is found, as for a count of one.
 */
package com.renvivel.perfectlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.renvivel.common.PfCommons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseVenusTest {
    /**
     * Frame width and height in pixels.
     */
    static final int W = 160, H = 120;

    /** A dark NV21 frame with bright rectangles. */
    public static byte[] frame(Rect... faces) {
        // NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 19200 + 9600 =
        // 28800 for 160x120.
        final byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, 0, W * H, (byte) 30);
        // Chroma is set to 128, the neutral value, so the frame is grey and only luma varies.
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        for (Rect face : faces) {
            for (int y = face.top; y < face.bottom; y++) {
                // Each row from left up to but not including right is set to 200, so a rectangle
                // must lie inside the frame or its fill spills into other rows or the chroma
                // plane.
                Arrays.fill(nv21, y * W + face.left, y * W + face.right, (byte) 200);
            }
        }
        return nv21;
    }

    /** The app's native library folder, where a device installs the engine. */
    public static void installEngine() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/data/app/com.elledor/lib/arm64";
    }

    private BaseVenus venus;
    /**
     * Output buffers for GetFaceRectangle, reused by both calls; their length of three bounds how
     * many faces can be reported.
     */
    private final Rect[] rects = {new Rect(), new Rect(), new Rect()};
    private final boolean[] found = new boolean[3];

    @Before
    public void setUp() {
        installEngine();
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        venus = new BaseVenus();
    }

    @Test
    public void outOfRangeFaceCountFallsBackToOne() {
        final byte[] twoFaces = frame(new Rect(8, 8, 40, 40), new Rect(80, 24, 144, 104));
        venus.SetMaxDetectedFaceNumber(3);
        venus.TrackYUV420Biplanar(twoFaces, W, H, 0, false, true, false);
        assertTrue(venus.GetFaceRectangle(rects, found));
        assertArrayEquals(new boolean[]{true, true, false}, found);

        // Four is treated as out of range, so only one face is reported even though two are
        // present.
        venus.SetMaxDetectedFaceNumber(4);
        venus.TrackYUV420Biplanar(twoFaces, W, H, 0, false, true, false);
        assertTrue(venus.GetFaceRectangle(rects, found));
        assertArrayEquals(new boolean[]{true, false, false}, found);
    }
}
