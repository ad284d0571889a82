/*
 * Drives MakeupCam in Robolectric with native graphics, behind a MAKEUP grant that setUp gives and
 * tearDown takes back. A camera is created on a CameraView and taken through its lifecycle. It is
 * fed a synthetic front-camera frame from a separate thread and rendered by calling the view's GPU
 * renderer by hand. The tests check the face rectangle mapped into the upright preview, the
 * pictures taken, release, the error before the filter is sized, plugin and watermark wiring, and
 * the failure to create without the makeup licence.
 */
package com.renvivel.perfectlib;

import static com.renvivel.perfectlib.GrantedLicence.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvivel.perfectlib.core.BaseVenusTest;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupCamTest {
    private CameraView cameraView;

    @Before
    public void setUp() {
        GrantedLicence.grant(Functionality.MAKEUP);
        cameraView = new CameraView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        GrantedLicence.revoke();
    }

    /** Creates a camera on the view and starts it as the host's lifecycle would. */
    static MakeupCam createStarted(CameraView cameraView) throws Exception {
        // Holds either the created camera or the error. await runs the main looper until one is
        // set, for about 10 s at most.
        final AtomicReference<Object> created = new AtomicReference<>();
        MakeupCam.create(cameraView, new MakeupCam.CreateCallback() {
            @Override
            public void onSuccess(MakeupCam makeupCam) {
                created.set(makeupCam);
            }

            @Override
            public void onFailure(Throwable error) {
                created.set(error);
            }
        });
        final MakeupCam cam = (MakeupCam) await(created);
        // The camera goes through created, started and resumed, in that order, before it is used.
        cam.onCreated();
        cam.onStarted();
        cam.onResumed();
        return cam;
    }

    /** Opens the front camera (turned 90) and sends one 160x120 frame with a face, as the camera thread does. */
    static void sendFaceFrame(MakeupCam cam) throws Exception {
        final AtomicReference<Throwable> failed = new AtomicReference<>();
        // Camera calls run on a thread of their own here. Any Throwable is caught and rethrown in
        // the test thread after join, because an exception left on that thread would not fail the
        // test.
        final Thread cameraThread = new Thread(() -> {
            try {
                cam.onCameraOpened(true, 90, 160, 120);
                // The frame comes from BaseVenusTest with a face at (48,32)-(112,96) and is marked
                // as coming from the front camera.
                cam.sendCameraBuffer(new CameraFrame(BaseVenusTest.frame(new Rect(48, 32, 112, 96)), 160, 120, true));
            } catch (Throwable t) {
                failed.set(t);
            }
        });
        cameraThread.start();
        cameraThread.join();
        if (failed.get() != null) {
            throw new AssertionError(failed.get());
        }
        // Waits up to 500 rounds of 10 ms for the face count to become non-zero. It does not fail
        // on timeout; the caller checks the count itself.
        for (int i = 0; i < 500 && cam.getCurrentFrameInfo(0).faceCount == 0; ++i) {
            Thread.sleep(10);
        }
    }

    @Test
    public void cameraMakesUpFramesTakesPicturesAndReleases() throws Exception {
        final MakeupCam cam = createStarted(cameraView);
        final GPUImageRenderer renderer = cameraView.getGPUImage().getRender();
        // The surface is sized 120x160, the frame's size turned upright, so the GPU filter has a
        // size before the frame arrives.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 120, 160);
        sendFaceFrame(cam);

        final MakeupCam.FrameInfo info = cam.getCurrentFrameInfo(MakeupCam.FrameInfo.OPTION_FACE_RECT);
        assertEquals(1, info.faceCount);
        // Face (48,32)-(112,96) of the 160x120 frame, turned a quarter into the upright preview.
        final RectF face = info.faceRect[0];
        // The upright preview is 120 wide and 160 tall. top = 48/160 = 0.3 and bottom = 112/160 =
        // 0.7 come from the frame's x. left = (120 - 96)/120 = 0.2 and right = (120 - 32)/120 =
        // 0.7333 come from its y, mirrored.
        assertEquals(0.2f, face.left, 1e-4f);
        assertEquals(0.3f, face.top, 1e-4f);
        assertEquals(0.7333f, face.right, 1e-4f);
        assertEquals(0.7f, face.bottom, 1e-4f);

        final AtomicReference<Object> taken = new AtomicReference<>();
        cam.takePicture(true, false, false, true, new MakeupCam.PictureCallback() {
            @Override
            public void onPictureTaken(Bitmap image, Bitmap makeupImage) {
                taken.set(new Bitmap[]{image, makeupImage});
            }

            @Override
            public void onFailure(Throwable error) {
                taken.set(error);
            }
        });
        final Bitmap[] pictures = (Bitmap[]) await(taken);
        // Front camera turned a quarter: both pictures stand upright, 120x160, the face bright.
        for (Bitmap picture : pictures) {
            assertEquals(120, picture.getWidth());
            assertEquals(160, picture.getHeight());
            // The low byte of the ARGB pixel at the centre, its blue channel, must be above 150.
            assertTrue((picture.getPixel(60, 80) & 0xFF) > 150);
        }

        final AtomicReference<Boolean> released = new AtomicReference<>();
        cam.release(() -> released.set(true));
        // The release callback is awaited before the released state is checked.
        assertTrue(await(released));
        try {
            // Calling enableComparison after release throws this IllegalStateException.
            cam.enableComparison(true);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("Instance is already released.", expected.getMessage());
        }
    }

    @Test
    public void pictureBeforeTheFilterIsSizedFails() throws Exception {
        final MakeupCam cam = createStarted(cameraView);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // No surface was created or sized in this test, so the filter has no size and the picture
        // fails with the message checked below.
        cam.takePicture(true, false, false, false, new MakeupCam.PictureCallback() {
            @Override
            public void onPictureTaken(Bitmap image, Bitmap makeupImage) {
            }

            @Override
            public void onFailure(Throwable error) {
                failure.set(error);
            }
        });
        assertEquals("GPU filter not ready yet.", await(failure).getMessage());
    }

    @Test
    public void pluginAndWatermarkReachTheFilters() throws Exception {
        final MakeupCam cam = createStarted(cameraView);
        // Fetched before any drawing, so the test can count the plugin filters it gains and loses.
        final CLMakeupLiveFilter filter = cam.makeupCam.getLiveMakeupCtrl().getFilter();
        final AtomicInteger drawn = new AtomicInteger();
        final MakeupPlugin plugin = new MakeupPlugin() {
            @Override public boolean isEnabled() { return true; }
            @Override public void onDestroy() { }
            @Override public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureCoordBuffer) { drawn.incrementAndGet(); }
            @Override public void onFrameReady(long timestamp) { }
            @Override public void onInit() { }
            @Override public void onOutputSizeChanged(int width, int height) { }
        };
        // Plugin and watermark are set before the surface exists. The drawing below shows they
        // still reach the filters.
        cam.setPlugin(plugin, PluginPosition.FRONT);
        cam.setWatermarkPosition(WatermarkPosition.BOTTOM_RIGHT);

        final GPUImageRenderer renderer = cameraView.getGPUImage().getRender();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 120, 160);
        renderer.onDrawFrame(null);
        // One drawn frame calls the plugin's onDraw once, and the filter then holds two plugin
        // filters.
        assertEquals(1, drawn.get());
        assertEquals(2, filter.getPluginFilters().size());
        // The watermark position reaches the video filter unchanged.
        assertSame(WatermarkPosition.BOTTOM_RIGHT, cam.videoCtrl.getVideoFilter().getWatermarkPosition());

        // A null plugin clears the position.
        cam.setPlugin(null, PluginPosition.FRONT);
        renderer.onDrawFrame(null);
        // With the plugin removed, a new frame does not call it, and one plugin filter is left.
        assertEquals(1, drawn.get());
        assertEquals(1, filter.getPluginFilters().size());
    }

    @Test
    public void withoutLicensedFunctionalityCreateFails() throws Exception {
        // Granting SKIN_CARE alone replaces setUp's grant, so makeup is switched off.
        GrantedLicence.grant(Functionality.SKIN_CARE);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        MakeupCam.create(cameraView, new MakeupCam.CreateCallback() {
            @Override
            public void onSuccess(MakeupCam makeupCam) {
            }

            @Override
            public void onFailure(Throwable error) {
                failure.set(error);
            }
        });
        assertEquals("Doesn't have a valid license.", await(failure).getMessage());
    }
}
