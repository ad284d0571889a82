/*
 * Shared setup for the content tests. Each test starts with: SDK commons initialised for English
 * and US, a local vendor server whose domain is published through a system property, a grant for
 * MAKEUP, every database table emptied, the mapping database and look cache cleared, and the look
 * and SKU handlers loading images from files. stopContent undoes the grant, the property and the
 * server. The static helpers wait for main-thread callbacks, run calls on a worker, and build the
 * zip packages and look JSON that tests give to the server or install directly.
 */
package com.renvivel.perfectlib;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.mcsdk.ProductMappingDatabase;
import com.renvivel.perfectlib.ph.utility.networkcache.LookCacheHolder;
import com.renvivel.perfectlib.server.VendorServer;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GrantedInit;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.InitDomainHandler;
import com.renvivel.perfectlib.ymk.template.Contract;
import com.renvivel.perfectlib.ymk.utility.SettingHelper;
import com.renvivel.thirdparty.io.reactivex.Single;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The content jobs behind the licence: each test starts from the state a granted licence and
 * init's handlers leave, with an empty store and the vendor server's stand-in.
 */
abstract class ContentTestBase {
  /**
   * Created anew for each test in startContent and closed in stopContent. Tests put looks and
   * files on it.
   */
  VendorServer server;

  @Before
  public void startContent() throws Exception {
    PfCommons.init(RuntimeEnvironment.getApplication(), null);
    SettingHelper.setLanguageLocaleCode("en_US");
    SettingHelper.setCountryCode("US");
    server = new VendorServer();
    // The server's domain goes both into the domain property and into the grant, so both refer to
    // this test's server. stopContent clears the property.
    System.setProperty(InitDomainHandler.DOMAIN_PROPERTY, server.domain());
    GrantedInit.grant(server.domain(), "MAKEUP");
    final SQLiteDatabase db = YMKDatabase.getWritableDatabase();
    // Rows are deleted from every table, so no content from an earlier test carries over.
    for (Contract.DatabaseTable table : Contract.DatabaseTable.values()) {
      db.delete(table.tableName, null, null);
    }
    ProductMappingDatabase.getInstance().clear();
    LookCacheHolder.INSTANCE.cache.evictAll();
    LookHandler.init(Configuration.ImageSource.FILE);
    SkuHandler.init(Configuration.ImageSource.FILE);
  }

  @After
  public void stopContent() {
    ApplyEffectUtility.release();
    GrantedInit.reset();
    System.clearProperty(InitDomainHandler.DOMAIN_PROPERTY);
    server.close();
  }

  /** Idles the main looper until the callback has set the value. */
  static <T> T await(AtomicReference<T> result) throws InterruptedException {
    // Runs up to 2000 rounds of 5 ms, about 10 s. It returns whatever the reference then holds,
    // which is null if it is still unset.
    for (int i = 0; i < 2000 && result.get() == null; ++i) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    // One more idle after the value is set runs anything the callback posted to the main looper
    // after setting it.
    shadowOf(Looper.getMainLooper()).idle();
    return result.get();
  }

  /** Runs the call on a worker thread, as the SDK's jobs do. */
  static <T> T onWorker(Callable<T> call) {
    // Blocks the calling thread until the worker returns. An exception from the call is rethrown
    // from blockingGet.
    return Single.fromCallable(call).subscribeOn(Schedulers.io()).blockingGet();
  }

  /**
   * Builds a zip in memory from alternating entry names and texts, each text written as UTF-8. An
   * odd number of arguments ends in an index error on the last name.
   */
  static byte[] zip(String... namesAndTexts) throws Exception {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        out.putNextEntry(new ZipEntry(namesAndTexts[i]));
        out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  /** A look package: a look of the type with a lipstick effect on its own palette. */
  static byte[] lookZip(String guid, String type) throws Exception {
    // The template's look name is "n" plus the GUID. After a download, the name therefore differs
    // from the "look " plus GUID name that look() puts in the metadata.
    return zip("makeup_template.xml", "<makeup version=\"4.0\"><look guid=\"" + guid + "\" type=\"" + type + "\" name=\"n" + guid
        + "\"><effect id=\"e" + guid + "\" type=\"lipstick\" palette=\"C" + guid + "\" color_index=\"0\"/></look><lipstick><palette guid=\"C"
        + guid + "\"><color color=\"FFAA0000\" intensity=\"60\"/></palette></lipstick></makeup>");
  }

  static JSONObject look(String guid, String type, String lastModified) throws Exception {
    // Sets no downloadUrl, so a look made only with this has no package to download.
    return new JSONObject().put("guid", guid).put("type", type).put("name", "look " + guid).put("lastModified", lastModified);
  }

  /** A look the server serves with its package. */
  JSONObject servedLook(String guid, String type, String lastModified) throws Exception {
    // The package is stored on the server first, and the URL it returns becomes the look's
    // downloadUrl.
    final JSONObject look = look(guid, type, lastModified).put("downloadUrl", server.putFile(guid + ".zip", lookZip(guid, type)));
    server.putLook(look);
    return look;
  }
}
