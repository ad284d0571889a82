/*
 * Checks PerfectLib.init against a VendorServer whose domain setUp publishes through the
 * InitDomainHandler.DOMAIN_PROPERTY system property. The static init helper runs the main looper
 * until the InitialCallback delivers either the enabled functionality set or the failure, so each
 * test compares a single object. The tests cover a refused key, a grant whose unknown names are
 * dropped, a grant that brings up the content handlers and finishes a cached look update, an empty
 * grant, and a missing server setting. PerfectLib keeps this state in static fields, so tearDown
 * resets the grant, the initialized flag and the functionality set.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.ph.database.ymk.cachestrategy.CacheStrategyDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.server.VendorServer;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GrantedInit;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.InitDomainHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PerfectLibTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private VendorServer server;

  @Before
  public void setUp() throws Exception {
    // Each test gets a new server, and its domain goes into the property that InitDomainHandler
    // reads, so init contacts this server.
    server = new VendorServer();
    System.setProperty(InitDomainHandler.DOMAIN_PROPERTY, server.domain());
  }

  @After
  public void tearDown() {
    // GrantedInit and PerfectLib hold static state for the whole JVM, so without these resets one
    // test's grant would carry into the next.
    GrantedInit.reset();
    PerfectLib.sdkInitialized = false;
    PerfectLib.enabledFunctionalities = Collections.emptySet();
    System.clearProperty(InitDomainHandler.DOMAIN_PROPERTY);
    server.close();
  }

  /** Runs init and gives what its callback heard: the functionalities, or the failure. */
  static Object init(Application app, String apiKey) throws InterruptedException {
    // Holds whichever callback fires, either a Set of functionalities or a Throwable; null means
    // no answer has come yet.
    AtomicReference<Object> result = new AtomicReference<>();
    PerfectLib.init(app, Configuration.builder().setApiKey(apiKey).build(), new PerfectLib.InitialCallback() {
      @Override
      public void onInitialized(Set<Functionality> functionalities, Map<String, Throwable> preloadErrors) {
        result.set(functionalities);
      }

      @Override
      public void onFailure(Throwable throwable, Map<String, Throwable> preloadErrors) {
        result.set(throwable);
      }
    });
    // Polls at most 1000 times, about ten seconds in all. Each pass idles Robolectric's main
    // looper so posted callbacks run, then sleeps 10 ms so background work can progress. If
    // neither callback fires, null is returned and the caller's assertion fails.
    for (int i = 0; i < 1000 && result.get() == null; ++i) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return result.get();
  }

  @Test
  public void serverRefusesTheKeyAndInitEnds() throws Exception {
    // No grant is registered, so the server refuses the key and init fails with status NOTALLOWED,
    // leaving no functionality and no makeup flag set.
    Object result = init(app, "any-key");
    assertEquals("java.lang.IllegalStateException: Init failed, status=NOTALLOWED", String.valueOf(result));
    assertFalse(PerfectLib.isSdkInitialized());
    assertTrue(PerfectLib.enabledFunctionalities.isEmpty());
    assertFalse(PerfectLib.effectParams.enableMakeup);
  }

  @Test
  public void grantedLicenceKeepsItsKnownFunctionalities() throws Exception {
    // TELEPORT is not a Functionality constant, so only MAKEUP and HAIR_COLOR survive. The kept
    // set also turns on the matching effect and photo makeup flags and leaves fun stickers off.
    GrantedInit.grant(server.domain(), "MAKEUP", "HAIR_COLOR", "TELEPORT");
    assertEquals(EnumSet.of(Functionality.MAKEUP, Functionality.HAIR_COLOR), init(app, "k"));
    assertTrue(PerfectLib.isSdkInitialized());
    assertEquals(EnumSet.of(Functionality.MAKEUP, Functionality.HAIR_COLOR), PerfectLib.enabledFunctionalities);
    assertTrue(PerfectLib.effectParams.enableHairDye && PerfectLib.photoMakeupParams.enableMakeup);
    assertFalse(PerfectLib.effectParams.enableFunSticker || PerfectLib.photoMakeupParams.enableFunSticker);
  }

  @Test
  public void grantedInitOpensTheContentHandlersAndFinishesPendingLookUpdatesUntilRelease() throws Exception {
    GrantedInit.grant(server.domain(), "MAKEUP");
    PfCommons.init(app, null);
    // A look row marked DOWNLOADED whose zip already sits at its download path models an update
    // left pending. After init the look is readable through MakeupTemplateParser and its cache
    // strategy row is gone.
    MakeupMetadata look = new MakeupMetadata(ContentTestBase.look("L7", "Look", "2024-01-02T00:00:00Z").put("id", 7).put("downloadUrl", "http://h/L7.zip"));
    File zip = new File(DownloadFolderHelper.getDestinationFilePath(look));
    zip.getParentFile().mkdirs();
    Files.write(zip.toPath(), ContentTestBase.lookZip("L7", "Look"));
    CacheStrategyDao.insert(new CacheStrategyDao.CacheStrategyRecord("L7", CacheStrategyDao.CacheType.LOOK, look.getJson().toString(),
        CacheStrategyDao.CacheStatus.DOWNLOADED));
    assertEquals(EnumSet.of(Functionality.MAKEUP), init(app, "k"));
    assertTrue(LookHandler.getInstance() != null && SkuHandler.getInstance() != null);
    assertEquals("nL7", MakeupTemplateParser.getLook("L7").getName().getLocaleText());
    assertFalse(CacheStrategyDao.find("L7").isPresent());
    // release drops both handler singletons and clears the initialized flag.
    PerfectLib.release();
    assertTrue(LookHandler.getInstance() == null && SkuHandler.getInstance() == null);
    assertFalse(PerfectLib.isSdkInitialized());
  }

  @Test
  public void licenceWithoutFunctionalitiesIsRefused() throws Exception {
    // A grant that names no functionality is refused with UnsupportedOperationException, and the
    // SDK stays uninitialized.
    GrantedInit.grant(server.domain());
    assertEquals("java.lang.UnsupportedOperationException: Doesn't have a valid license.", String.valueOf(init(app, "k")));
    assertFalse(PerfectLib.isSdkInitialized());
  }

  @Test
  public void initWithoutServerSettingFails() throws Exception {
    // Undoing what setUp set makes init fail with a message that names the missing property.
    System.clearProperty(InitDomainHandler.DOMAIN_PROPERTY);
    assertEquals("java.lang.IllegalStateException: No init server set (" + InitDomainHandler.DOMAIN_PROPERTY + ")",
        String.valueOf(init(app, "k")));
  }
}
