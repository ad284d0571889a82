/*
 * Builds a bundled-content folder on disk, runs the preloader over it twice, and checks what it
 * installs and what it reports. Each entry is either installable or broken in one way: a fun
 * sticker, SKU or look version that is too new, a SKU with no items, or a look that references a
 * missing element. Preload errors come back as a map from GUID to the exception's simple class
 * name. The same map is expected on the second run, since installed items are passed over and
 * broken ones fail again. The folder is deleted after each test.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvivel.common.utility.FileUtils;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.mcsdk.ProductMappingDatabase;
import com.renvivel.perfectlib.ph.database.ymk.idsystem.IdSystemDao;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupDao;
import com.renvivel.perfectlib.ph.database.ymk.makeupitem.MakeupItemDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuQuery;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ymk.kernelctrl.BaseConfigHelper;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Bundled content in ContentPreloader's folder layout (the preload test folder, read as the
 * assets folder is): ID-system parts, fun stickers, SKUs, looks with their shared elements and
 * mapping tables, with a broken entry of each kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPreloaderTest extends ContentTestBase {
  /**
   * The root of the bundled content, under the debug root folder. Every put writes below it and
   * removeContent deletes it.
   */
  private final File root = new File(BaseConfigHelper.DEBUG_ROOT_FOLDER + "preloadTest");

  @After
  public void removeContent() {
    FileUtils.deleteRecursive(root);
  }

  /**
   * Writes a file below the root and creates its folders. The content must be a String, written as
   * UTF-8, or a byte array; anything else fails the cast.
   */
  private void put(String path, Object content) throws Exception {
    File file = new File(root, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
  }

  /**
   * Builds look metadata in the server's JSON shape, with refs spliced in as the referenceElements
   * array. Every look gets id 1 and the same lastModified.
   */
  private static String lookMeta(String guid, String type, String refs) {
    return "{\"id\":1,\"guid\":\"" + guid + "\",\"type\":\"" + type + "\",\"name\":\"" + guid + "\",\"downloadUrl\":\"http://h/" + guid
        + ".zip\",\"lastModified\":\"2024-01-02T00:00:00Z\",\"referenceElements\":[" + refs + "]}";
  }

  private Map<String, String> preload() throws Exception {
    // A TreeMap sorts the GUIDs, so the map's toString has a fixed order the assertions can
    // compare.
    Map<String, String> issues = new TreeMap<>();
    PerfectLib.InitialCallbackWrapper wrapper = new PerfectLib.InitialCallbackWrapper(new PerfectLib.InitialCallback() {
      @Override public void onInitialized(Set<Functionality> functionalities, Map<String, Throwable> preloadErrors) {
        preloadErrors.forEach((id, e) -> issues.put(id, e.getClass().getSimpleName()));
      }
      @Override public void onFailure(Throwable throwable, Map<String, Throwable> preloadErrors) {
      }
    });
    // The preload runs on an I/O thread and the test blocks until it completes.
    new ContentPreloader(new Path(true, "preload"), wrapper, Configuration.ImageSource.URL, Configuration.FunStickerQuality.SD)
        .preload().subscribeOn(Schedulers.io()).blockingAwait();
    // Here the wrapper passes the preload errors to the inner callback's onInitialized, so the map
    // is filled once this call returns.
    wrapper.onInitialized(null);
    return issues;
  }

  @Test
  public void preloadsBundledContentAndReportsWhatItCannotInstall() throws Exception {
    put("Built-in/P1/content.zip", zip("makeup_template.xml",
        "<makeup version=\"4.0\"><eye_line><pattern guid=\"P1\" name=\"Line\"/></eye_line></makeup>"));
    // F1's template version 5 is accepted. F2's version 9 is reported as not supported and F2
    // never reaches the ID system.
    put("FunSticker/SD/metadata.json", "{\"templates\":[{\"guid\":\"F1\",\"downloadURL\":\"f1.zip\"},{\"guid\":\"F2\",\"downloadURL\":\"f2.zip\"}]}");
    put("FunSticker/SD/F1/f1.zip", zip("template.json", "{\"version\":5}"));
    put("FunSticker/SD/F2/f2.zip", zip("template.json", "{\"version\":9}"));
    // S2 has skuFormatVer 5 and is rejected. S3 is in the metadata without items and is absent
    // from SKU_info, which gives a content issue. S4's eye-line item uses pattern P1, which the
    // Built-in folder installs.
    put("SKU/SKU_info.json", "{\"skus\":[{\"guid\":\"S1\",\"makeupVer\":4,\"skuFormatVer\":4},{\"guid\":\"S2\",\"makeupVer\":4,\"skuFormatVer\":5},"
        + "{\"guid\":\"S4\",\"makeupVer\":4,\"skuFormatVer\":4}]}");
    put("SKU/metadata.json", "{\"results\":[{\"guid\":\"S1\",\"type\":\"lipstick\",\"items\":[{\"itemGUID\":\"I1\",\"info\":{\"itemContent\":"
        + "{\"palettes\":[{\"attr_guid\":\"I1\",\"color\":[{\"attr_color\":\"FFAA0000\",\"attr_intensity\":\"60\"}]}]}}}]},"
        + "{\"guid\":\"S3\",\"type\":\"lipstick\"},{\"guid\":\"S4\",\"type\":\"eye_line\",\"items\":[{\"itemGUID\":\"I4\",\"info\":{\"pattern\":[\"P1\"]}}]}]}");
    // L5 has makeupVer 5 and is rejected as not supported. It also has no metadata and no package.
    put("LOOK/LOOK_info.json", "{\"looks\":[{\"guid\":\"E1\",\"makeupVer\":4},{\"guid\":\"L1\",\"makeupVer\":4},{\"guid\":\"L2\",\"makeupVer\":4},"
        + "{\"guid\":\"L5\",\"makeupVer\":5}]}");
    // E1 is a pattern element that L1 references. L2 references E9, which does not exist and has
    // no package, so L2 fails as a content issue.
    put("LOOK/metadata.json", "{\"results\":[" + lookMeta("E1", "Pattern", "") + "," + lookMeta("L1", "Look", "{\"guid\":\"E1\"}") + ","
        + lookMeta("L2", "Look", "{\"guid\":\"E9\"}") + "]}");
    put("LOOK/E1/E1.zip", zip("makeup_template.xml", "<makeup version=\"4.0\"><eye_line><pattern guid=\"E1\"/></eye_line></makeup>"));
    put("LOOK/L1/L1.zip", lookZip("L1", "Look"));
    // Maps SKU S1 and its item I1 to product P-1 and shade SH-1, which is checked at the end
    // through the mapping database.
    put("MAPPING/lipstick.json", "{\"skus\":[{\"skuGUID\":\"S1\",\"productId\":\"P-1\",\"items\":[{\"skuItemGUID\":\"I1\",\"shadetId\":\"SH-1\"}]}]}");

    assertEquals("{F2=FunStickerNotSupportedException, L2=ContentIssueException, L5=LookNotSupportedException, "
        + "S2=SkuNotSupportedException, S3=ContentIssueException}", preload().toString());
    assertTrue(IdSystemDao.query(YMKDatabase.getReadableDatabase(), "P1").isPresent());
    assertTrue(IdSystemDao.query(YMKDatabase.getReadableDatabase(), "F1").isPresent());
    assertFalse(IdSystemDao.query(YMKDatabase.getReadableDatabase(), "F2").isPresent());
    assertTrue(SkuQuery.findProduct(YMKDatabase.getReadableDatabase(), "S1").isPresent());
    assertTrue(SkuQuery.findProduct(YMKDatabase.getReadableDatabase(), "S4").isPresent());
    assertEquals("I1", MakeupTemplateParser.getPalette("I1").getPaletteGUID());
    assertNotNull(MakeupTemplateParser.getLook("L1"));
    assertNotNull(MakeupDao.queryMetadata(YMKDatabase.getReadableDatabase(), "L1"));
    // The element keeps the IDs of the looks that reference it, so E1 lists L1.
    assertEquals("[L1]", MakeupItemDao.query(YMKDatabase.getReadableDatabase(), "E1").getReferencedIds().toString());
    // 1704153600000 is lookMeta's lastModified string parsed as UTC milliseconds. The lookup runs
    // on a worker thread, as the SDK's jobs do.
    assertEquals(1704153600000L, (long) onWorker(() -> LookHandler.getModifiedDate(MakeupDao.queryMetadata(YMKDatabase.getReadableDatabase(), "L1"))));
    assertEquals("SH-1", ProductMappingDatabase.getInstance().queryByProductIdAndShadeId("P-1", "SH-1").get().getShadeId());

    // What is in the store is passed over on the next start.
    assertEquals("{F2=FunStickerNotSupportedException, L2=ContentIssueException, L5=LookNotSupportedException, "
        + "S2=SkuNotSupportedException, S3=ContentIssueException}", preload().toString());
  }
}
