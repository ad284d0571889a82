/*
 * Loads SKU-to-product mappings for the lipstick and blush types from the server, then checks
 * lookups by product id and shade id, a batch lookup by product, and a per-feature SKU mapper. It
 * also checks that an update against a closed server leaves the stored mappings as they were. The
 * blocking lookups run through onWorker.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivel.perfectlib.exceptions.ProductMappingFailedException;
import com.renvivel.perfectlib.ymk.model.SkuBeautyMode;
import com.renvivel.thirdparty.com.google.common.collect.ImmutableMap;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProductMappingUtilityTest extends ContentTestBase {

  /**
   * Returns the mapped item guid, or the ProductMappingFailedException message, so successes and
   * failures can both be compared as strings.
   */
  private static String mapping(String productId, String shadeId) {
    return onWorker(() -> {
      try {
        return ProductMappingUtility.fetchMapping(productId, shadeId).blockingGet().getSkuItemGuid();
      } catch (ProductMappingFailedException e) {
        return e.getMessage();
      }
    });
  }

  @Test
  public void updatesTheMappingsOfTheServerAndLooksThemUp() throws Exception {
    server.putMapping("lipstick", "S1", "P-1", ImmutableMap.of("I1", "SH-1", "I2", "SH-2"));
    server.putMapping("blush", "S2", "P-2", ImmutableMap.of("I3", "SH-3"));
    ProductMappingUtility.updateProductMappings(Arrays.asList("lipstick", "blush")).subscribeOn(Schedulers.io()).blockingAwait();

    // A pair that is present maps to its item. Either id alone is enough when the other is empty,
    // as with SH-3 and P-2. A mismatched pair, or two empty ids, yields the messages shown.
    assertEquals("I2", mapping("P-1", "SH-2"));
    assertEquals("I3", mapping("", "SH-3"));
    assertEquals("I3", mapping("P-2", ""));
    assertEquals("can not get mapped id for productId=P-1, shadeId=SH-3", mapping("P-1", "SH-3"));
    assertEquals("shadeId is empty", mapping("", ""));
    // Only P-1 is known, so the result maps it to its SKU S1 and leaves P-9 out entirely.
    assertEquals("{P-1=S1}", onWorker(() -> ProductMappingUtility.lookupProductMappings(Arrays.asList("P-1", "P-9"))).toString());
    ProductMappingUtility.SkuToProductMapper mapper = onWorker(() -> ProductMappingUtility.createSkuToProductMapper(SkuBeautyMode.FeatureType.LIPSTICK));
    // SKU S1 maps back to P-1 and item I1 to shade SH-1. The unknown item I9, and SKU S2, which
    // belongs to blush rather than lipstick, both give N/A.
    assertEquals("P-1 SH-1 N/A N/A", mapper.getProductIdBySku("S1") + " " + mapper.getShadeId("S1", "I1") + " "
        + mapper.getShadeId("S1", "I9") + " " + mapper.getProductIdBySku("S2"));

    // A failing update keeps the table as it was.
    server.close();
    // With the server closed, the update still completes with a non-null value, and the earlier
    // mapping still answers I2.
    assertTrue(ProductMappingUtility.updateProductMappings(Arrays.asList("lipstick")).subscribeOn(Schedulers.io()).blockingGet() != null);
    assertEquals("I2", mapping("P-1", "SH-2"));
  }
}
