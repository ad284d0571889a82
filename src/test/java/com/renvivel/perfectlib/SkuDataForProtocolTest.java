/*
 * Checks that SKU metadata from SkuRemover.queryMetadata becomes a SkuDataForProtocol. Its
 * download components fetch thumbnails and pattern archives from the test server, and commitToDb
 * stores them where DownloadImageDao, IdSystemDao, IdUsageDao, MakeupTemplateParser and SkuHandler
 * read them back. Objects are always created first, then every component is downloaded, and only
 * then is the result committed, because the lookups read committed rows. The second test covers
 * two refusals: create throws on a SKU whose item has no content, and a download fails on a
 * pattern the server never received.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvivel.common.network.NetworkTaskManager;
import com.renvivel.perfectlib.exceptions.ContentIssueException;
import com.renvivel.perfectlib.exceptions.IdSystemDataNotFoundException;
import com.renvivel.perfectlib.internal.DownloadTaskCancelable;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.idsystem.IdSystemDao;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.kernelctrl.sku.SkuRemover;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SkuDataForProtocolTest extends ContentTestBase {

  /**
   * Blocks on the query with default options, so each test gets the metadata list synchronously
   * before creating a protocol object from it.
   */
  private List<SkuData> metadata(String... guids) {
    return SkuRemover.queryMetadata(Arrays.asList(guids), 0, new SkuRemover.Options.Builder().build()).blockingGet();
  }

  /**
   * Runs the components in view order and returns the first non-null error, so components after a
   * failing one are never run. A null result means every component succeeded. Each blocking call
   * gets its own cancelable.
   */
  private static Throwable download(SkuDataForProtocol protocol, String skuGuid) {
    for (SkuDataForProtocol.DownloadComponent component : protocol.downloadComponentView) {
      Throwable error = component.download(skuGuid, NetworkTaskManager.TaskPriority.NORMAL, new DownloadTaskCancelable("t")).blockingGet();
      if (error != null) {
        return error;
      }
    }
    return null;
  }

  /**
   * Builds the JSON by concatenation, so neither argument may contain a quote. The item guid is
   * the SKU guid prefixed with I, and the item carries a single 2D pattern named Shade.
   */
  private void putPatternSku(String guid, String pattern) throws Exception {
    server.putSku(new JSONObject("{\"guid\":\"" + guid + "\",\"type\":\"eye_shadow\",\"items\":[{\"itemGUID\":\"I" + guid
        + "\",\"info\":{\"itemContent\":{\"patterns\":[{\"attr_guid\":\"" + pattern + "\",\"attr_name\":\"Shade\",\"attr_texture_supported_mode\":\"2D\"}]}}}]}"));
  }

  @Test
  public void downloadsSkusWithTheirImagesAndPatternsAndStoresThem() throws Exception {
    // The stored image file's length is later checked against these three bytes.
    String image = server.putFile("s1.png", new byte[]{1, 2, 3});
    // S1 is a lipstick with one palette, I1, at intensity 60, and a thumbnail image whose path is
    // the served file's URL.
    server.putSku(new JSONObject("{\"guid\":\"S1\",\"type\":\"lipstick\",\"name\":\"Velvet\",\"items\":[{\"itemGUID\":\"I1\",\"itemName\":\"Red\","
        + "\"info\":{\"itemContent\":{\"palettes\":[{\"attr_guid\":\"I1\",\"color\":[{\"attr_color\":\"FFAA0000\",\"attr_intensity\":\"60\"}]}]}}}],"
        + "\"info\":{\"room\":{\"skus\":[{\"sku\":[{\"image\":[{\"attr_name\":\"sku_thumbnail\",\"attr_path\":\"" + image + "\"}]}]}]}}}"));
    putPatternSku("S2", "P2");
    // The pattern's archive holds a makeup template declaring P2, which is where the Shade name
    // read later comes from.
    server.putPattern(new JSONObject().put("attr_guid", "P2").put("attr_itemZIP", server.putFile("p2.zip", zip("makeup_template.xml",
        "<makeup version=\"4.0\"><eye_shadow><pattern guid=\"P2\" name=\"Shade\"/></eye_shadow></makeup>"))));

    SkuDataForProtocol s1 = SkuDataForProtocol.create(metadata("S1"), Configuration.ImageSource.FILE);
    SkuDataForProtocol s2 = SkuDataForProtocol.create(metadata("S2"), Configuration.ImageSource.FILE);
    assertEquals(null, download(s1, "S1"));
    assertEquals(null, download(s2, "S2"));
    s1.commitToDb();
    s2.commitToDb();

    String file = DownloadImageDao.instance.queryByUrl(YMKDatabase.getReadableDatabase(), image).get(0).getFilePath();
    assertEquals(3, new File(file).length());
    assertEquals("I1", MakeupTemplateParser.getPalette("I1").getPaletteGUID());
    // The pattern's id-system record lists the SKU that referenced it, so P2 is tied to S2 only.
    assertEquals("[S2]", IdSystemDao.query(YMKDatabase.getReadableDatabase(), "P2").get().getReferencedIds().toString());
    assertEquals("Shade", MakeupTemplateParser.getPattern("P2").getName().getLocaleText());
    // One SKU usage row for each committed SKU.
    assertEquals(2, IdUsageDao.getByType(YMKDatabase.getReadableDatabase(), IdUsageDao.IdUsageType.SKU).size());

    // S9 was never served or committed, so only S1 comes back as a key; the query runs on a worker
    // thread through onWorker.
    Map<String, ProductInfo> products = onWorker(() -> SkuHandler.getInstance().getProductInfos(Arrays.asList("S1", "S9"), true));
    ProductInfo product = products.get("S1");
    assertEquals("[S1] Velvet [SkuInfo{guid=I1, skuItemGuid=I1, name=Red}] file://" + file,
        products.keySet() + " " + product.getName() + " " + product.getSkus() + " " + product.getThumbnailUrl());
    assertEquals("[I1]", SkuHandler.getPublishedSkuGuids("S1").toString());
  }

  @Test
  public void refusesEmptySkusAndFailsOnPatternsTheServerLacks() throws Exception {
    // S3's only item has no info, so create refuses it with a message naming the product ID.
    server.putSku(new JSONObject("{\"guid\":\"S3\",\"type\":\"lipstick\",\"items\":[{\"itemGUID\":\"I3\"}]}"));
    putPatternSku("S4", "P9");
    try {
      SkuDataForProtocol.create(metadata("S3"), Configuration.ImageSource.FILE);
      fail();
    } catch (ContentIssueException e) {
      assertEquals("Invalid metadata for product ID=S3", e.getMessage());
    }
    // With the URL source, create still succeeds for S4, but P9 was never put on the server, so
    // the pattern download fails with IdSystemDataNotFoundException.
    assertTrue(download(SkuDataForProtocol.create(metadata("S4"), Configuration.ImageSource.URL), "S4") instanceof IdSystemDataNotFoundException);
  }
}
