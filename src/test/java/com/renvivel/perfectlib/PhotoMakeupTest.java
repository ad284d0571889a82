/*
 * Runs the photo makeup path under Robolectric's native graphics. It grants MAKEUP, serves look
 * L1, creates a PhotoMakeup, detects the one bright face in a drawn bitmap, selects it, builds a
 * VtoApplier and applies the look. ShadowRenderer lets GPUImageRenderer's real onDrawFrame run,
 * then copies the renderer's snapshot into the current SoftwareEgl surface's pixel array, so
 * reading the surface back yields real pixels. The final checks confirm the output keeps the
 * photo's size and that the bright and dark regions survive where they were drawn.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.torletro.clgpuimage.GPUImageRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.SoftwareEgl;
import javax.microedition.khronos.opengles.GL10;

/** A look applied to a photo behind the licence check, drawn through the GPU stand-in's pixel buffer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.torletro.clgpuimage", shadows = PhotoMakeupTest.ShadowRenderer.class)
public class PhotoMakeupTest extends ContentTestBase {

  /** The renderer draws into the current EGL surface, as it does on the GPU: its software snapshot of the frame. */
  @Implements(GPUImageRenderer.class)
  public static class ShadowRenderer {
    /**
     * Robolectric injects the GPUImageRenderer instance this shadow is attached to.
     */
    @RealObject GPUImageRenderer renderer;

    @Implementation
    protected void onDrawFrame(GL10 gl) {
      // Calls the class's own onDrawFrame through the Drawing reflector. Calling
      // renderer.onDrawFrame would dispatch back into this shadow and recurse.
      reflector(Drawing.class, renderer).onDrawFrame(gl);
      final SoftwareEgl.Surface surface = SoftwareEgl.currentSurface();
      final Bitmap frame = renderer.getSnapshot();
      // There may be no current surface, or no snapshot yet; in that case nothing is copied.
      if (surface != null && frame != null) {
        // Scales the snapshot to the surface's size so copyPixelsToBuffer writes exactly width
        // times height ints into the surface's pixel array.
        Bitmap.createScaledBitmap(frame, surface.width, surface.height, true).copyPixelsToBuffer(IntBuffer.wrap(surface.pixels));
      }
    }
  }

  @ForType(GPUImageRenderer.class)
  interface Drawing {
    @Direct void onDrawFrame(GL10 gl);
  }

  @After
  public void revoke() {
    // Revoking after each test keeps the MAKEUP grant from leaking into later tests through shared
    // static state.
    GrantedLicence.revoke();
  }

  @Test
  public void appliesAServedLookToTheChosenFaceOfAPhoto() throws Exception {
    GrantedLicence.grant(Functionality.MAKEUP);
    servedLook("L1", "Look", "2024-01-02T00:00:00Z");
    PerfectLib.downloadCacheStrategy = DownloadCacheStrategy.CACHE_FIRST;
    AtomicReference<Object> result = new AtomicReference<>();
    PhotoMakeup.create(new PhotoMakeup.CreateCallback() {
      @Override public void onSuccess(PhotoMakeup photoMakeup) { result.set(photoMakeup); }
      @Override public void onFailure(Throwable error) { result.set(error); }
    });
    PhotoMakeup photo = (PhotoMakeup) await(result);
    // A bright face on a dark photo.
    Bitmap design = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
    // The photo is 160x120 filled with grey 30. The clip limits the second fill to the 64x64
    // square from (48,32) to (112,96), which is painted grey 200 as the face.
    Canvas canvas = new Canvas(design);
    canvas.drawColor(Color.rgb(30, 30, 30));
    canvas.clipRect(48, 32, 112, 96);
    canvas.drawColor(Color.rgb(200, 200, 200));
    // One reference serves every asynchronous step, so it is cleared before each call whose answer
    // await waits for.
    result.set(null);
    photo.detectFace(design, new PhotoMakeup.DetectFaceCallback() {
      @Override public void onSuccess(List<FaceData> faces) { result.set(faces); }
      @Override public void onFailure(Throwable error) { result.set(error); }
    });
    List<?> faces = (List<?>) await(result);
    assertEquals(1, faces.size());
    assertTrue(photo.setFace((FaceData) faces.get(0)));
    result.set(null);
    VtoApplier.create(photo, new VtoApplier.CreateCallback() {
      @Override public void onSuccess(VtoApplier vtoApplier) { result.set(vtoApplier); }
      @Override public void onFailure(Throwable throwable) { result.set(throwable); }
    });
    VtoApplierTest.Result applied = new VtoApplierTest.Result();
    ((VtoApplier) await(result)).apply(LookSetting.create("L1"), applied);
    Bitmap made = (Bitmap) await(applied);
    assertEquals("160x120", made.getWidth() + "x" + made.getHeight());
    // The photo came back through the renderer and the pixel buffer's read-back, upright.
    assertEquals(200, Color.red(made.getPixel(80, 40)), 3);
    assertEquals(30, Color.green(made.getPixel(80, 110)), 3);
  }
}
