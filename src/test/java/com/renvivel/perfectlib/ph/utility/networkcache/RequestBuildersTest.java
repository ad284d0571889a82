/*
 * Robolectric tests for the request builders that fetch looks, SKU items and skin care data from a
 * local VendorServer. Setup sets the locale, starts the server, points InitDomainHandler's domain
 * property at it and stores three looks; teardown resets GrantedInit, empties the look cache,
 * clears the property and closes the server. Each test grants a licence through GrantedInit.grant
 * before its requests, except the first request of the refusal test.
 */
package com.renvivel.perfectlib.ph.utility.networkcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvivel.common.PfCommons;
import com.renvivel.common.network.RequestTask;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.look.LookListResponse;
import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.sku.SkuItemProductResponse;
import com.renvivel.perfectlib.server.VendorServer;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.GrantedInit;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.InitDomainHandler;
import com.renvivel.perfectlib.ymk.utility.SettingHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The content requests behind the licence: each test first sets the state a granted licence leaves. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuildersTest {
  /**
   * Serves the looks and SKUs added through putLook and putSku; a new one is created for each
   * test.
   */
  private VendorServer server;

  @Before
  public void setUp() throws Exception {
    PfCommons.init(RuntimeEnvironment.getApplication(), null);
    SettingHelper.setLanguageLocaleCode("en_US");
    server = new VendorServer();
    // tearDown clears this property again, so a later test cannot reach a closed server.
    System.setProperty(InitDomainHandler.DOMAIN_PROPERTY, server.domain());
    server.putLook(look("L1", "Look", "2024-01-02T00:00:00Z"));
    server.putLook(look("L2", "Look", "2024-02-03T00:00:00Z"));
    // N1 has type NailLook: the look list holds only L1 and L2, while N1 comes back through
    // NetworkCacheRequestBuilder.
    server.putLook(look("N1", "NailLook", "2024-03-04T00:00:00Z"));
  }

  @After
  public void tearDown() {
    // GrantedInit and the look cache are static state, reset here so a grant or cached list
    // doesn't carry into the next test.
    GrantedInit.reset();
    LookCacheHolder.INSTANCE.cache.evictAll();
    System.clearProperty(InitDomainHandler.DOMAIN_PROPERTY);
    server.close();
  }

  /**
   * lastModified is an ISO-8601 string that the response carries as epoch milliseconds.
   */
  private static JSONObject look(String guid, String type, String lastModified) throws Exception {
    return new JSONObject().put("guid", guid).put("type", type).put("name", "look " + guid).put("lastModified", lastModified);
  }

  @Test
  public void lookListsAnswer304ForTheirOwnDigest() throws Exception {
    GrantedInit.grant(server.domain(), "MAKEUP");
    RequestTask.Response<LookListResponse> full = new LookListRequestBuilder(null, false).build().blockingGet();
    assertEquals(200, full.getResponseCode());
    assertEquals(Arrays.asList("L1", "L2"), Arrays.asList(full.getResult().getItems().stream().map(i -> i.guid).toArray()));
    assertEquals(1704153600000L, full.getResult().getItems().get(0).lastModified);
    // The parsed list is put in the cache as the same object.
    assertSame(full.getResult(), LookCacheHolder.INSTANCE.cache.getLookList());

    LookCacheHolder.INSTANCE.cache.evictAll();
    // With the cache emptied first, sending the digest of the list just fetched with true gets 304
    // and no result.
    RequestTask.Response<LookListResponse> check = new LookListRequestBuilder(full.getResult().getMessageDigest(), true).build().blockingGet();
    assertEquals(304, check.getResponseCode());
    assertNull(check.getResult());
    // a check of a stale digest gets the full list but leaves the cache alone
    assertEquals(200, new LookListRequestBuilder("stale", true).build().blockingGet().getResponseCode());
    assertNull(LookCacheHolder.INSTANCE.cache.getLookList());

    // NetworkCacheRequestBuilder with an empty argument returns a list whose first item is N1.
    assertEquals("N1", new NetworkCacheRequestBuilder("").build().blockingGet().getResult().getItems().get(0).guid);
  }

  @Test
  public void skuItemsAreAnsweredByWhatIsAsked() throws Exception {
    GrantedInit.grant(server.domain(), "MAKEUP");
    server.putSku(new JSONObject().put("guid", "S1").put("type", "lipstick")
        .put("items", new JSONArray().put(new JSONObject().put("itemGUID", "I1"))));
    SkuItemProductResponse products = new NetworkCache.SkuMetadataRequestBuilder(Arrays.asList("I1", "I9")).build().blockingGet();
    // Each requested item is answered in request order, and the unknown I9 gets an empty product
    // GUID instead of being dropped.
    assertEquals("[Item [skuGuid=I1, productGuid=S1], Item [skuGuid=I9, productGuid=]]", products.getItems().toString());
  }

  @Test
  public void refusedLicenceOrStatusFailsTheRequest() throws Exception {
    // With no grant, the request fails with IllegalStateException carrying status NOTALLOWED;
    // onErrorReturn turns the error into its string for the comparison.
    assertEquals("java.lang.IllegalStateException: Init failed, status=NOTALLOWED", String.valueOf(
        new LookMetadataRequestBuilder(Collections.singletonList("L1")).build().map(Object::toString)
            .onErrorReturn(String::valueOf).blockingGet()));
    GrantedInit.grant(server.domain(), "SKIN_CARE");
    // A SKIN_CARE grant gets past the licence, but the sync request then fails with
    // NetworkManager.StatusErrorException.
    assertTrue(new SkinCareRequestFactory.SyncRequestBuilder().build().map(Object::toString)
        .onErrorReturn(String::valueOf).blockingGet().startsWith(NetworkManager.StatusErrorException.class.getName()));
  }
}
