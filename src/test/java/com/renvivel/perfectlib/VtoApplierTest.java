/*
 * Exercises VtoApplier on a started MakeupCam. Before each test the MAKEUP and HAIR_COLOR licences
 * are granted and a camera is started on a CameraView. The test then blocks until
 * VtoApplier.create reports, and After revokes the grant. Every applier call takes a callback that
 * stores either its result or its throwable in an AtomicReference, and await blocks on it, so
 * results are read in call order. The tests apply looks, SKUs and SKU sets under different global
 * download cache strategies and read the effect back from the camera's LiveSettingCtrl. They then
 * check the photo applier's face requirement, calls on released instances, and the React
 * MakeupCamView loading the front camera.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lantezo.wrapper.MakeupCamManager;
import com.lantezo.wrapper.MakeupCamView;

import com.renvivel.perfectlib.exceptions.LookNotFoundException;
import com.renvivel.perfectlib.exceptions.SkuNotFoundException;
import com.renvivel.perfectlib.makeupcam.camera.LiveSettingCtrl;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.torletro.clgpuimage.CLMakeupLiveFilter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The apply jobs of VtoApplier on a live camera, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VtoApplierTest extends ContentTestBase {
  /**
   * The camera whose live setting controller the assertions read to see what each applier call
   * actually changed.
   */
  private MakeupCam cam;
  private VtoApplier applier;

  /**
   * The licence is granted before create. The callback can deliver either an applier or a
   * throwable, and the cast fails the test if creation failed.
   */
  @Before
  public void createApplier() throws Exception {
    GrantedLicence.grant(Functionality.MAKEUP, Functionality.HAIR_COLOR);
    cam = MakeupCamTest.createStarted(new CameraView(RuntimeEnvironment.getApplication()));
    AtomicReference<Object> created = new AtomicReference<>();
    VtoApplier.create(cam, new VtoApplier.CreateCallback() {
      @Override public void onSuccess(VtoApplier vtoApplier) { created.set(vtoApplier); }
      @Override public void onFailure(Throwable throwable) { created.set(throwable); }
    });
    applier = (VtoApplier) await(created);
  }

  @After
  public void revoke() {
    // GrantedLicence is static, so revoking keeps one test's grant from carrying into the next.
    GrantedLicence.revoke();
  }

  /** An ApplyCallback and DownloadAndApplyCallback giving "applied" or the failure. */
  static final class Result extends AtomicReference<Object> implements VtoApplier.ApplyCallback, VtoApplier.DownloadAndApplyCallback {
    /**
     * A non-null preview bitmap is stored as it is; a null one becomes the string "applied", which
     * is what the assertions compare against.
     */
    @Override public void onSuccess(Bitmap previewInSrc) { set(previewInSrc != null ? previewInSrc : "applied"); }
    @Override public void onFailure(Throwable throwable) { set(throwable); }
    @Override public void downloadProgress(double progress) { }
  }

  /**
   * The strategy is a static field, so it stays in force for later calls in the same test until it
   * is set again.
   */
  private Object look(String guid, DownloadCacheStrategy strategy) throws Exception {
    PerfectLib.downloadCacheStrategy = strategy;
    Result result = new Result();
    applier.apply(LookSetting.create(guid), result);
    return await(result);
  }

  /**
   * Returns either the List<EffectId> or the failure, and callers cast to whichever they expect.
   */
  private Object effectIds() throws Exception {
    AtomicReference<Object> ids = new AtomicReference<>();
    applier.getEffectIds(new VtoApplier.EffectIdCallback() {
      @Override public void onSuccess(List<EffectId> effectIds) { ids.set(effectIds); }
      @Override public void onFailure(Throwable throwable) { ids.set(throwable); }
    });
    return await(ids);
  }

  /** The effects' intensities, then the reshape intensities. */
  private String intensities() throws Exception {
    AtomicReference<String> effects = new AtomicReference<>();
    applier.getIntensities(new VtoApplier.IntensitiesCallback() {
      // Each entry prints as the effect name followed by its bracketed values, so one lipstick
      // value of 30 gives LIPSTICK[30]; entries follow the map's iteration order.
      @Override public void onSuccess(Map<PerfectEffect, int[]> map) {
        StringBuilder text = new StringBuilder();
        map.forEach((effect, values) -> text.append(effect).append(Arrays.toString(values)));
        effects.set(text.toString());
      }
      @Override public void onFailure(Throwable throwable) { effects.set(throwable.toString()); }
    });
    AtomicReference<Object> reshapes = new AtomicReference<>();
    applier.getReshapeIntensities(new VtoApplier.ReshapeIntensitiesCallback() {
      @Override public void onSuccess(Map<ReshapeEffect, Integer> map) { reshapes.set(map); }
      @Override public void onFailure(Throwable throwable) { reshapes.set(throwable); }
    });
    // The two lookups are joined with a space: with lipstick at 30 and face width at 20 the text
    // is "LIPSTICK[30] {FACE_WIDTH=20}", and with no reshape the second part is {}.
    return await(effects) + " " + await(reshapes);
  }

  /**
   * Lets a test pass one applier call as a lambda that receives a fresh Result, then waits for
   * that call's outcome.
   */
  private Object run(java.util.function.Consumer<Result> call) throws Exception {
    Result result = new Result();
    call.accept(result);
    return await(result);
  }

  @Test
  public void appliesLooksFromTheStoreAndTheServerAndAdjustsTheirEffects() throws Exception {
    servedLook("L1", "Look", "2024-01-02T00:00:00Z");
    // Under CACHE_ONLY the look is not yet stored, so it is not found. CACHE_FIRST then fetches it
    // from the server, and after that CACHE_ONLY finds it in the store.
    assertTrue(look("L1", DownloadCacheStrategy.CACHE_ONLY) instanceof LookNotFoundException);
    assertEquals("applied", look("L1", DownloadCacheStrategy.CACHE_FIRST));
    assertEquals("applied", look("L1", DownloadCacheStrategy.CACHE_ONLY));
    LiveSettingCtrl live = cam.makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl();
    // The look enables lipstick alone, with palette CL1.
    assertEquals("[LIP_STICK] CL1", live.getEnabledEffects() + " " + live.getPaletteGuid(BeautyMode.LIP_STICK));
    @SuppressWarnings("unchecked") List<EffectId> ids = (List<EffectId>) effectIds();
    assertEquals("LIPSTICK CL1 [60]", ids.get(0).getType() + " " + ids.get(0).getPaletteGuid() + " " + ids.get(0).getIntensities());

    // Both setters write through to the live settings, where the lipstick color's intensity and
    // the face width reshape are checked directly below.
    assertEquals("applied", run(r -> applier.setIntensities(Collections.singletonMap(PerfectEffect.LIPSTICK, new int[]{30}), r)));
    assertEquals("applied", run(r -> applier.setReshapeIntensities(Collections.singletonMap(ReshapeEffect.FACE_WIDTH, 20), r)));
    assertEquals("LIPSTICK[30] {FACE_WIDTH=20}", intensities());
    assertEquals(30, live.getMakeupColors(BeautyMode.LIP_STICK).get(0).getIntensity());
    assertEquals(20, live.getReshapeIntensity(BeautyMode.FACE_WIDTH));
    // Only lipstick and the face width reshape are applied at this point; an intensity for BLUSH
    // is refused with IllegalArgumentException.
    assertTrue(run(r -> applier.setIntensities(Collections.singletonMap(PerfectEffect.BLUSH, new int[]{30}), r))
        instanceof IllegalArgumentException);

    assertEquals("applied", run(r -> applier.clearEffect(PerfectEffect.LIPSTICK, r)));
    // Clearing lipstick leaves the reshape enabled.
    assertEquals("[FACE_WIDTH]", live.getEnabledEffects().toString());
    // The ids given before apply the look's lipstick again, at their intensity or the look's.
    assertEquals("applied", run(r -> applier.applyEffectIds(ids, Collections.emptyList(), false, r)));
    // Lipstick comes back at 60, as in the saved ids, while the face width reshape set separately
    // stays at 20.
    assertEquals("LIPSTICK[60] {FACE_WIDTH=20}", intensities());
    // After clearing everything, both the applier's effect ids and the camera's enabled effects
    // are empty.
    assertEquals("applied", run(r -> applier.clearAllEffects(r)));
    assertEquals("[] []", effectIds() + " " + live.getEnabledEffects());

    // The comparison switch and separator position are passed straight to the live filter, where
    // they are read back.
    cam.enableComparison(true);
    cam.setComparisonPosition(0.25f);
    CLMakeupLiveFilter filter = cam.makeupCam.getLiveMakeupCtrl().getFilter();
    assertEquals("true 0.25", filter.isCompareEnabled() + " " + filter.getCompareSeparatorPosition());
  }

  @Test
  public void appliesSkusWithTheirConfigAfterDownloadingThem() throws Exception {
    // S1 is a skin toner SKU; it is reported as a FOUNDATION effect and enables
    // BeautyMode.SKIN_TONER.
    server.putSku(new JSONObject("{\"guid\":\"S1\",\"type\":\"skin_toner\",\"items\":[{\"itemGUID\":\"I1\",\"info\":{\"itemContent\":"
        + "{\"palettes\":[{\"attr_guid\":\"I1\",\"color\":[{\"attr_color\":\"FFC08060\",\"attr_intensity\":\"45\"}]}]}}}]}"));
    List<VtoSetting> settings = Collections.singletonList(VtoSetting.builder().setProductGuid("S1").setSkuGuid("I1").build());
    // A hair dye blend strength of 70 is carried on the resulting effect id even though the SKU is
    // a foundation.
    EffectConfig config = EffectConfig.builder().setHairDye(HairDyeEffectConfig.builder().setBlendStrength(70).build()).build();
    PerfectLib.downloadCacheStrategy = DownloadCacheStrategy.CACHE_ONLY;
    // The SKU has not been downloaded, so CACHE_ONLY fails with SkuNotFoundException; CACHE_FIRST
    // downloads it and applies it.
    assertTrue(run(r -> applier.apply(settings, config, r)) instanceof SkuNotFoundException);
    PerfectLib.downloadCacheStrategy = DownloadCacheStrategy.CACHE_FIRST;
    assertEquals("applied", run(r -> applier.apply(settings, config, r)));

    @SuppressWarnings("unchecked") List<EffectId> ids = (List<EffectId>) effectIds();
    // The effect id keeps the product guid and the item guid I1 as its palette, along with the
    // config passed to apply.
    assertEquals("FOUNDATION S1 I1 70", ids.get(0).getType() + " " + ids.get(0).getProductGuid() + " " + ids.get(0).getPaletteGuid()
        + " " + ids.get(0).config.getHairDye().getBlendStrength());
    AtomicReference<Object> products = new AtomicReference<>();
    applier.getProductIds(new VtoApplier.ProductIdCallback() {
      @Override public void onSuccess(List<ProductId> productIds) { products.set(productIds); }
      @Override public void onFailure(Throwable throwable) { products.set(throwable); }
    });
    List<?> productIds = (List<?>) await(products);
    assertEquals(1, productIds.size());
    assertEquals("S1", ((ProductId) productIds.get(0)).getProductGuid());
    // Only the applied SKU's mode is on; each test starts its own camera, so the earlier lipstick
    // is not involved.
    assertTrue(cam.makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl().isEnabled(BeautyMode.SKIN_TONER));
    assertFalse(cam.makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl().isEnabled(BeautyMode.LIP_STICK));
  }

  /**
   * A setting that names only the SKU set guid, applied with an empty effect config.
   */
  private Object skuSet(String guid) throws Exception {
    return run(r -> applier.apply(Collections.singletonList(VtoSetting.builder().setSkuSetGuid(guid).build()), EffectConfig.builder().build(), r));
  }

  /** A served SKU set is stored with its patterns and applied as hair dye with their palettes, shine and ombre. */
  @Test
  public void appliesAServedSkuSetWithItsPatternMetadata() throws Exception {
    // Two hair dye SKUs, each with one palette (CS1 and CS2) holding a single color.
    for (String sku : new String[]{"S1", "S2"}) {
      server.putSku(new JSONObject("{\"guid\":\"" + sku + "\",\"type\":\"hair_dye\",\"items\":[{\"itemGUID\":\"C" + sku + "\",\"info\":"
          + "{\"itemContent\":{\"palettes\":[{\"attr_guid\":\"C" + sku + "\",\"color\":[{\"attr_color\":\"FF804020\",\"attr_intensity\":\"45\"}]}]}}}]}"));
    }
    // SET and BAD differ only in the second color reference's paletteColorIndex: 0 for SET and 1
    // for BAD. The CS2 palette has one color, so index 1 is out of bounds.
    for (String set : new String[]{"SET", "BAD"}) {
      server.putSkuSet(new JSONObject("{\"guid\":\"" + set + "\",\"category\":\"hair_dye\",\"relatedSkus\":[{\"skuGuid\":\"S1\",\"skuItemGuid\":\"CS1\"},"
          + "{\"skuGuid\":\"S2\",\"skuItemGuid\":\"CS2\"}],\"supportedPatterns\":[{\"patternGuid\":\"P1\",\"metadata\":{\"ombreRange\":0.4,"
          + "\"ombreLineOffset\":0.2,\"colorReferences\":[{\"paletteGuid\":\"CS1\",\"paletteColorIndex\":0,\"intensity\":55,\"shineIntensity\":20},"
          + "{\"paletteGuid\":\"CS2\",\"paletteColorIndex\":" + ("BAD".equals(set) ? 1 : 0) + ",\"intensity\":65,\"shineIntensity\":30}]}}]}"));
    }
    // UPDATE_FIRST asks the server, which has no set named NONE, so that apply fails with
    // SkuNotFoundException.
    PerfectLib.downloadCacheStrategy = DownloadCacheStrategy.UPDATE_FIRST;
    assertTrue(skuSet("NONE") instanceof SkuNotFoundException);
    assertTrue(((Throwable) skuSet("BAD")).getMessage().startsWith("color index out of bounds"));
    assertEquals("applied", skuSet("SET"));
    LiveSettingCtrl live = cam.makeupCam.getLiveMakeupCtrl().getLiveSettingCtrl();
    // Summarises the hair dye payload as the enabled flag, then palette, intensity and shine for
    // each color, then the ombre range and offset.
    java.util.concurrent.Callable<String> hairDye = () -> {
      com.renvivel.perfectlib.makeupcam.camera.HairDyePayload payload =
          (com.renvivel.perfectlib.makeupcam.camera.HairDyePayload) live.getPayload(BeautyMode.HAIR_DYE);
      StringBuilder colors = new StringBuilder();
      payload.getColors().forEach(c -> colors.append(c.getPalette()).append(' ').append(c.getColorIntensity()).append(' ')
          .append(c.getShineIntensity()).append(';'));
      return live.isEnabled(BeautyMode.HAIR_DYE) + " " + colors + " " + payload.getOmbreRange() + " " + payload.getOmbreLineOffset();
    };
    // Intensities 55 and 65, shines 20 and 30, and the ombre values come from the set's pattern
    // metadata, not from the palettes' own intensity of 45.
    assertEquals("true CS1 55 20;CS2 65 30; 0.4 0.2", hairDye.call());
    // Hair color has one intensity for each color reference, and the reshape map is empty.
    assertEquals("HAIR_COLOR[55, 65] {}", intensities());
    assertEquals("applied", run(r -> applier.setIntensities(Collections.singletonMap(PerfectEffect.HAIR_COLOR, new int[]{30, 40}), r)));
    assertEquals("HAIR_COLOR[30, 40] {}", intensities());
    // The effect id records which SKU set produced it.
    assertEquals("SET", ((EffectId) ((List<?>) effectIds()).get(0)).skuSetGuid);

    // With the server closed, CACHE_FIRST can only use the store, so getting the same payload
    // again shows that the set and its pattern metadata were stored by the earlier apply.
    server.close();
    assertEquals("applied", run(r -> applier.clearAllEffects(r)));
    PerfectLib.downloadCacheStrategy = DownloadCacheStrategy.CACHE_FIRST;
    assertEquals("applied", skuSet("SET"));
    assertEquals("true CS1 55 20;CS2 65 30; 0.4 0.2", hairDye.call());
  }

  /** A photo applies only to the face chosen from its detected faces (the render: PhotoMakeupTest); a released target refuses. */
  @Test
  public void photoApplierNeedsTheChosenFace() throws Exception {
    // The camera applier is kept so it can be checked after release.
    VtoApplier camApplier = applier;
    AtomicReference<Object> result = new AtomicReference<>();
    PhotoMakeup.create(new PhotoMakeup.CreateCallback() {
      @Override public void onSuccess(PhotoMakeup photoMakeup) { result.set(photoMakeup); }
      @Override public void onFailure(Throwable error) { result.set(error); }
    });
    PhotoMakeup photo = (PhotoMakeup) await(result);
    // Cleared so that the reference holds only the outcome of the photo applier's create.
    result.set(null);
    VtoApplier.create(photo, new VtoApplier.CreateCallback() {
      @Override public void onSuccess(VtoApplier vtoApplier) { result.set(vtoApplier); }
      @Override public void onFailure(Throwable throwable) { result.set(throwable); }
    });
    applier = (VtoApplier) await(result);
    // No face has been chosen on the photo, so even clearing effects fails.
    assertEquals("No face is set.", ((Throwable) run(r -> applier.clearAllEffects(r))).getMessage());

    // After both targets are released, each applier refuses with the same message.
    cam.release(() -> { });
    photo.release(() -> { });
    for (VtoApplier released : Arrays.asList(camApplier, applier)) {
      assertEquals("Instance is already released.", ((Throwable) run(r -> released.clearAllEffects(r))).getMessage());
    }
  }

  @Test
  public void makeupCamViewLoadsAndRunsTheFrontCameraThroughItsFragment() throws Exception {
    // Camera 0 is registered as front-facing with orientation 270, and these are the values
    // checked once the view has opened it.
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    front.orientation = 270;
    ShadowCamera.addCameraInfo(0, front);
    ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
    ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // The React context is resumed with the built activity as its host before the view is created.
    reactContext.onHostResume(activity.get());
    MakeupCamView view = new MakeupCamManager().createViewInstance(new ThemedReactContext(reactContext, activity.get()));
    // Polls up to 1000 times, about 10 seconds, idling the main looper between 10 ms sleeps, until
    // the load status reaches 2.
    for (int i = 0; i < 1000 && view.getLoadStatus() != 2; ++i) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(2, view.getLoadStatus());
    shadowOf(Looper.getMainLooper()).idle();
    // The view's fragment is found by its tag and must have reached the resumed state.
    Fragment fragment = activity.get().getSupportFragmentManager().findFragmentByTag("MakeupCamViewRootFragment");
    assertTrue(fragment.isResumed());
    com.renvivel.perfectlib.makeupcam.camera.LiveMakeupCtrl ctrl = view.makeupCam.makeupCam.getLiveMakeupCtrl();
    // The orientation is set off the test thread, so this polls up to 500 times, about 5 seconds.
    for (int i = 0; i < 500 && ctrl.getCameraOrientation() != 270; ++i) {
      Thread.sleep(10);
    }
    assertEquals("0 270", ShadowCamera.getLastOpenedCameraId() + " " + ctrl.getCameraOrientation());
    // After destroy, any one of removing, detached or not added counts as the fragment having left
    // the activity.
    activity.pause().stop().destroy();
    assertTrue(fragment.isRemoving() || fragment.isDetached() || !fragment.isAdded());
  }
}
