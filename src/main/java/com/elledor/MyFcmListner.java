package com.elledor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * The app's push listener: a push payload that carries a timer end time becomes the countdown
 * notification. A click on it is broadcast to NotificationDismissReceiver with NOTIFICATION_ID set
 * to MY_CHANNEL_ID and the payload's extras.
 */
public class MyFcmListner {
  public static final String MY_CHANNEL_ID = "com.elledor.timer";

  /**
   * Returns false, and shows nothing, when the payload has no end time or the end has passed.
   */
  public static boolean onMessageReceived(Context context, Map<String, String> payload) {
    String endTime = payload.get("timerEndTime");
    if (endTime == null) {
      return false;
    }
    // A non-numeric end time throws NumberFormatException, which this method does not catch.
    // Example: end 1_000_060_000 at now 1_000_000_000 leaves 60_000 ms.
    long timeLeft = Long.parseLong(endTime) - System.currentTimeMillis();
    if (timeLeft <= 0) {
      return false;
    }
    Intent click = new Intent(context, NotificationDismissReceiver.class);
    // Every payload key becomes an extra, and NOTIFICATION_ID is put after the loop, so a payload
    // key of that name is overwritten.
    for (Map.Entry<String, String> entry : payload.entrySet()) {
      click.putExtra(entry.getKey(), entry.getValue());
    }
    click.putExtra("NOTIFICATION_ID", MY_CHANNEL_ID);
    // Request code 0 with FLAG_UPDATE_CURRENT makes a later countdown replace the earlier pending
    // intent's extras instead of adding a new one.
    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, click,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // setTimeMillis gets the time left, not the end time.
    new NotificationTimer.Builder(context)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(payload.containsKey("title") ? payload.get("title") : "")
        .setShowWhen(false)
        .setMessageDescription(payload.containsKey("message") ? payload.get("message") : "")
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setAutoCancel(false)
        .setOnlyAlertOnce(true)
        .setControlMode(true)
        .setContentIntent(contentIntent)
        .setStopButtonIcon(R.drawable.ic_stop)
        .setTimeMillis(timeLeft)
        .setShowCountDown(true)
        .build();
    return true;
  }
}
