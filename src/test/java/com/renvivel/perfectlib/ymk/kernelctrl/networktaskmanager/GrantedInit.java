package com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager;

import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.SettableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * For tests: puts in place the state a licence the server granted leaves in the network layer
 * (the kept init answer and the data domains), or takes it away again.
 */
public final class GrantedInit {
  /**
   * Builds an OK init answer that names the one domain for all three server domains, keeps it as
   * already answered and moves request URIs onto that domain.
   */
  public static InitResponse grant(String domain, String... functionalities) throws Exception {
    InitResponse response = new InitResponse(new JSONObject().put("status", "OK")
        .put("productionDomain", domain).put("testbedDomain", domain).put("heServerDomain", domain)
        .put("functionalities", new JSONArray(Arrays.asList(functionalities))).toString());
    NetworkTaskManagerHolder.getInitDomainHandler().initFuture = Futures.immediateFuture(response);
    NetworkManager.updateUriDomain(response);
    return response;
  }

  /** Leaves the licence check unanswered until the returned future is set (e.g. with grant's answer). */
  public static SettableFuture<InitResponse> pending() {
    SettableFuture<InitResponse> future = SettableFuture.create();
    NetworkTaskManagerHolder.getInitDomainHandler().initFuture = future;
    return future;
  }

  /**
   * No kept answer any more; tests call this in tearDown so the next one starts without the
   * granted state.
   */
  public static void reset() {
    NetworkTaskManagerHolder.getInitDomainHandler().initFuture = null;
  }

  private GrantedInit() {
  }
}
