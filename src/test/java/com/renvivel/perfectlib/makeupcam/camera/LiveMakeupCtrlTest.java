/*
 * Drives a LiveMakeupCtrl taken from a MakeupCam whose runOnGLThread runs work inline, so
 * GL-thread tasks finish before each call returns. The first test follows the lifecycle calls,
 * then sends a frame through face tracking to the renderer's listener and checks the captured
 * before and after images. The other two build ApplyEffectCtrl configurations, check the payloads
 * and the LiveParameters values they produce, and check that a refused configuration leaves the
 * live settings unchanged. Every test ends by destroying the controller and waiting for its
 * processing thread.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.core.BaseVenus;
import com.renvivel.perfectlib.core.BaseVenusTest;
import com.renvivel.perfectlib.ymk.kernelctrl.glviewengine.GPUImageFilterBuilder;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData.MakeupColor;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.GPUImageRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveMakeupCtrlTest {
    private GPUImageRenderer renderer;
    private CLMakeupLiveFilter filter;
    private LiveMakeupCtrl ctrl;
    /**
     * Shared by the camera and each ApplyEffectCtrl. The refusal test changes enableMakeup after
     * building its ApplyEffectCtrl, and the next configure follows the new value.
     */
    private final ApplyEffectCtrl.Params params = new ApplyEffectCtrl.Params();

    @Before
    public void setUp() {
        BaseVenusTest.installEngine();
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        filter = GPUImageFilterBuilder.getLiveMakeupFilter(1);
        renderer = GPUImageRenderer.newInstance(filter);
        params.enableMakeup = true;
        // Running GL tasks inline lets the test read filter and controller state right after each
        // call.
        final MakeupCam cam = new MakeupCam(new BaseVenus(), renderer, filter, params, false) {
            @Override
            public void runOnGLThread(Runnable runnable) {
                runnable.run();
            }
        };
        ctrl = cam.getLiveMakeupCtrl();
        assertSame(filter, cam.getFilter());
    }

    @After
    public void tearDown() {
        ctrl.onDestroy();
        // Waiting for the processing thread keeps it from outliving the test and running into the
        // next one.
        ctrl.waitForProcessingThreadEnd();
    }

    @Test
    public void cameraFrameIsTrackedAndReachesTheRenderer() throws Exception {
        // The lifecycle runs in order: create, resume, a 160x120 preview, camera start with
        // rotation 90, then apply on preview. The surface is sized 120x160 because the output is
        // the frame turned a quarter.
        ctrl.onCreate();
        ctrl.onResume();
        ctrl.setPreviewSize(160, 120);
        ctrl.onStartCamera(true, 90);
        ctrl.onApplyOnPreview();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 120, 160);
        assertEquals(120, filter.getOutputWidth());

        // Room for four rendered buffers; the frame's listener adds each rendered YUV buffer here.
        final BlockingQueue<GPUImageRenderer.YUVBuffer> rendered = new ArrayBlockingQueue<>(4);
        final FrameProcessingThread.Frame frame = new FrameProcessingThread.Frame();
        // One bright face rectangle, (48, 32) to (112, 96), inside the 160x120 frame;
        // needToResetTracking is set for this first frame.
        frame.data = BaseVenusTest.frame(new Rect(48, 32, 112, 96));
        frame.width = 160;
        frame.height = 120;
        frame.timestamp = 42;
        frame.needToResetTracking = true;
        frame.listener = rendered::add;
        ctrl.onPreviewFrame(frame);

        // Processing happens on another thread, so this waits up to 5 seconds and fails on null.
        final GPUImageRenderer.YUVBuffer buffer = rendered.poll(5, TimeUnit.SECONDS);
        assertNotNull(buffer);
        // The renderer receives the very same byte array and the frame's timestamp.
        assertSame(frame.data, buffer.getData());
        assertEquals(42, buffer.getTimestamp());
        // The tracked face count, face rectangle and rotation are read while holding
        // frameInfoLock.
        synchronized (ctrl.frameInfoLock) {
            assertEquals(1, ctrl.frameFaceCount);
            assertEquals(new Rect(48, 32, 112, 96), ctrl.frameFaceRects[0]);
            assertEquals(90, ctrl.frameRenderRotation);
        }
        assertEquals(1, filter.GetDetectedFaceCount());
        assertEquals(90, filter.GetCameraRotation());

        // Front camera, not mirrored: both pictures stand upright as the preview does.
        final LiveMakeupCtrl.CaptureResult result = ctrl.captureBeforeAfterImages(false, false, false, true, true, null);
        assertEquals(120, result.makeupResultImage.getWidth());
        assertEquals(160, result.makeupResultImage.getHeight());
        assertEquals(120, result.originalResultImage.getWidth());
        // Turned a quarter clockwise: frame point (80, 64) in the bright face lands at (55, 80),
        // frame point (20, 10) in the dark background at (109, 20).
        assertTrue((result.makeupResultImage.getPixel(55, 80) & 0xFF) > 150);
        assertTrue((result.originalResultImage.getPixel(55, 80) & 0xFF) > 150);
        assertTrue((result.makeupResultImage.getPixel(109, 20) & 0xFF) < 50);
        assertTrue((result.originalResultImage.getPixel(109, 20) & 0xFF) < 50);
    }

    @Test
    public void configurationWritesPayloadsThatLiveParametersRead() throws Exception {
        final ApplyEffectCtrl applyCtrl = new ApplyEffectCtrl(ctrl, 3, ApplyEffectCtrl.ALL_PHOTO_EFFECTS, params);
        final MakeupColor color = new MakeupColor(0xFFAA5533);
        color.setIntensity(60);
        // One configuration holds skin toner with glow 30, eyebrow position x 7 and thickness 3,
        // and a left face reshape of 20; configure applies them together.
        applyCtrl.newConfiguration()
                .setEffect(BeautyMode.SKIN_TONER, "p", "pal", Collections.singletonList(color),
                        new ApplyEffectCtrl.PayloadCreatorParameters.Builder().setGlowIntensity(30).build())
                .setEffect(BeautyMode.EYE_BROW, "brow", "brow-pal", Collections.singletonList(color),
                        new ApplyEffectCtrl.PayloadCreatorParameters.Builder().setBrowPositionX(7).setBrowThickness(3).build())
                .setReshape(BeautyMode.FACE_RESHAPE_LEFT, 20)
                .configure();

        final LiveSettingCtrl settings = ctrl.getLiveSettingCtrl();
        final FoundationPayload foundation = (FoundationPayload) settings.getPayload(BeautyMode.SKIN_TONER);
        assertEquals(30, foundation.glowIntensity);
        // Smoothing was never set, and reads back as -1000.
        assertEquals(-1000, foundation.smoothIntensity);
        assertEquals(60, settings.getMakeupColors(BeautyMode.SKIN_TONER).get(0).getIntensity());

        // These objects copy from the settings only when update is called, which is why update
        // runs again after each configure.
        final LiveParameters.Reshape reshape = new LiveParameters.Reshape(settings);
        final LiveParameters.Eyebrow eyebrow = new LiveParameters.Eyebrow(settings);
        reshape.update();
        eyebrow.update();
        assertTrue(reshape.is_face_reshape_enabled);
        assertEquals(20, reshape.face_reshape_left_intensity);
        // Only the left side was set, so the general reshape intensity stays 0 while the reshape
        // is still enabled.
        assertEquals(0, reshape.face_reshape_intensity);
        assertEquals(7, eyebrow.getSetting().getPositionX());
        assertEquals(60, eyebrow.getSetting().intensity);

        // One configuration clears two effects and leaves skin toner in place.
        applyCtrl.newConfiguration().clearEffect(BeautyMode.EYE_BROW).clearEffect(BeautyMode.FACE_RESHAPE_LEFT).configure();
        reshape.update();
        eyebrow.update();
        assertFalse(reshape.is_face_reshape_enabled);
        // A cleared eyebrow falls back to the shared defaultSetting instance.
        assertSame(LiveParameters.Eyebrow.Setting.defaultSetting, eyebrow.getSetting());
        assertTrue(settings.isEnabled(BeautyMode.SKIN_TONER));
    }

    @Test
    public void refusedConfigurationChangesNothing() throws Exception {
        // With makeup off and only foundation allowed, a configuration that also holds lipstick is
        // refused with UnsupportedOperationException, and not even the skin toner is enabled.
        params.enableMakeup = false;
        params.enableFoundationOnly = true;
        final ApplyEffectCtrl applyCtrl = new ApplyEffectCtrl(ctrl, 3, ApplyEffectCtrl.ALL_PHOTO_EFFECTS, params);
        final ApplyEffectCtrl.Configuration configuration = applyCtrl.newConfiguration()
                .setEffect(BeautyMode.SKIN_TONER, "p", "pal", Collections.singletonList(new MakeupColor(0)),
                        new ApplyEffectCtrl.PayloadCreatorParameters.Builder().build())
                .setEffect(BeautyMode.LIP_STICK, "p", "pal", Collections.singletonList(new MakeupColor(0)),
                        new ApplyEffectCtrl.PayloadCreatorParameters.Builder().build());
        try {
            configuration.configure();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        assertTrue(ctrl.getLiveSettingCtrl().getEnabledEffects().isEmpty());

        // A face contour needs a highlight or a contour setting.
        params.enableMakeup = true;
        // A face contour built with default parameters fails with NullPointerException and is left
        // disabled.
        try {
            applyCtrl.newConfiguration().setEffect(BeautyMode.FACE_CONTOUR, "p", "pal", Collections.singletonList(new MakeupColor(0)),
                    new ApplyEffectCtrl.PayloadCreatorParameters.Builder().build()).configure();
            fail();
        } catch (NullPointerException expected) {
        }
        assertFalse(ctrl.getLiveSettingCtrl().isEnabled(BeautyMode.FACE_CONTOUR));
    }
}
