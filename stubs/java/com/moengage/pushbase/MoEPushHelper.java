/*
 * Stand-in for the marketing SDK's push helper (the push service can't be had here): it records
 * the notification clicks it is given, and the push calls the React Native bridge hands it
 * ("name: argument"), newest last.
 */
package com.moengage.pushbase;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoEPushHelper {
  private static final MoEPushHelper INSTANCE = new MoEPushHelper();
  public final List<Intent> clicks = new ArrayList<>();
  public final List<String> calls = new ArrayList<>();

  public static MoEPushHelper getInstance() {
    return INSTANCE;
  }

  public void logNotificationClick(Context context, Intent intent) {
    clicks.add(intent);
  }

  public void passPushToken(Context context, String service, String token) {
    calls.add(service + " token: " + token);
  }

  public void passPushPayload(Context context, Map<String, String> payload) {
    calls.add("push payload: " + payload);
  }

  public void requestPushPermission(Context context) {
    calls.add("permission requested");
  }

  public void pushPermissionResponse(Context context, boolean isGranted) {
    calls.add("permission granted: " + isGranted);
  }

  public void updatePushPermissionRequestCount(Context context, int count) {
    calls.add("permission request count: " + count);
  }

  public void navigateToSettings(Context context) {
    calls.add("settings opened");
  }

  public void setUpNotificationChannels(Context context) {
    calls.add("channels set up");
  }
}
