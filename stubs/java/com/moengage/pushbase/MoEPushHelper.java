/*
 * Stand-in for the marketing SDK's push helper (the push service can't be had here): it records
 * the notification clicks it is given, newest last.
 */
package com.moengage.pushbase;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MoEPushHelper {
  private static final MoEPushHelper INSTANCE = new MoEPushHelper();
  public final List<Intent> clicks = new ArrayList<>();

  public static MoEPushHelper getInstance() {
    return INSTANCE;
  }

  public void logNotificationClick(Context context, Intent intent) {
    clicks.add(intent);
  }
}
