/*
 * Handles a notification broadcast: when the intent's "NOTIFICATION_ID" extra equals
 * MyFcmListner.MY_CHANNEL_ID and a NotificationTimer instance exists, it stops that timer and
 * reports the intent to MoEngage as a notification click. TextUtils.isEmpty screens out a null or
 * empty extra before equals is called, and other broadcasts are ignored.
 */
package com.elledor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.moengage.pushbase.MoEPushHelper;

public class NotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != context && null != intent && NotificationTimer.getInstance() != null) {
                String notificationId = intent.getStringExtra("NOTIFICATION_ID");
                if (!TextUtils.isEmpty(notificationId) && notificationId.equals(MyFcmListner.MY_CHANNEL_ID)) {
                    NotificationTimer.getInstance().terminate();
                    MoEPushHelper.getInstance().logNotificationClick(context,intent);
                }
            }
    }


}
