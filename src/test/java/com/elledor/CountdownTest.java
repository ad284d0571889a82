/*
 * Robolectric tests drive the push countdown from start to finish. A data payload goes into
 * MyFcmListner, which starts TimerService with a PLAY intent, and each test then builds that
 * service and delivers the intent. The service's CountDownTimer is read by reflection and fired
 * through its shadow. TimerService.state is static and shared by every test, so setUp resets it
 * first. Assertions check the notification under id 55, the click count kept by MoEPushHelper, and
 * the DISMISS intent that stops the service.
 */
package com.elledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.moengage.pushbase.MoEPushHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() {
    // The state is static, so without this reset a value left by one test would carry into the
    // next.
    TimerService.state = TimerState.TERMINATED;
    notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /**
   * The end time is now plus millisLeft as a decimal string. The PLAY intent is delivered with
   * startId 1, so a later command uses startId 2.
   */
  private ServiceController<TimerService> pushTimer(long millisLeft) {
    Map<String, String> payload = new HashMap<>();
    payload.put("timerEndTime", String.valueOf(System.currentTimeMillis() + millisLeft));
    payload.put("title", "Sale ends in ");
    payload.put("message", "Hurry");
    assertTrue(MyFcmListner.onMessageReceived(app, payload));
    Intent play = shadowOf(app).getNextStartedService();
    assertEquals("PLAY", play.getAction());
    return Robolectric.buildService(TimerService.class, play).create().startCommand(0, 1);
  }

  @Test
  public void pushShowsCountdownThenClickStopsIt() {
    // 3_725_500 ms is 1 h 2 min 5.5 s.
    ServiceController<TimerService> service = pushTimer(3_725_500);
    android.app.Notification posted = notifications.getNotification(55);
    assertNotNull(posted);
    assertEquals("com.elledor.timer", posted.getChannelId());
    assertEquals(TimerState.RUNNING, TimerService.state);
    assertEquals("DISMISS", posted.actions[0].title.toString());

    // This reads the service's private field named "timer", so the test breaks if that field is
    // renamed.
    CountDownTimer timer = ReflectionHelpers.getField(service.get(), "timer");
    // A tick with 3_000_000 ms (50 min) left should repost the notification, and the identity
    // check shows a new Notification object now sits under id 55.
    shadowOf(timer).invokeTick(3_000_000);
    assertTrue(notifications.getNotification(55) != posted);

    // The saved intent is what tapping the notification would send, so passing it to the receiver
    // directly stands in for the click.
    Intent click = shadowOf(posted.contentIntent).getSavedIntent();
    int clicks = MoEPushHelper.getInstance().clicks.size();
    new NotificationDismissReceiver().onReceive(app, click);
    assertEquals(clicks + 1, MoEPushHelper.getInstance().clicks.size());
    Intent dismiss = shadowOf(app).getNextStartedService();
    assertEquals("DISMISS", dismiss.getAction());
    // The same controller delivers DISMISS to the service it already created.
    service.withIntent(dismiss).startCommand(0, 2);
    assertEquals(TimerState.TERMINATED, TimerService.state);
    assertNull(notifications.getNotification(55));
    // If the timer is no longer started, its countdown was cancelled.
    assertFalse(shadowOf(timer).hasStarted());
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }

  @Test
  public void finishRemovesNotificationAndStopsService() {
    ServiceController<TimerService> service = pushTimer(2_500);
    CountDownTimer timer = ReflectionHelpers.getField(service.get(), "timer");
    shadowOf(timer).invokeFinish();
    assertEquals(TimerState.TERMINATED, TimerService.state);
    // A size of zero means no notification of any id remains, not only id 55.
    assertEquals(0, notifications.size());
    assertTrue(shadowOf(service.get()).isStoppedBySelf());

    // With the service stopped, a replay sends no DISMISS that would start it only to stop it.
    NotificationTimer.getInstance().play(1_000);
    // getNextStartedService returns the started intents in order, so PLAY coming first shows
    // nothing was queued ahead of it.
    assertEquals("PLAY", shadowOf(app).getNextStartedService().getAction());
  }

  @Test
  public void pushWithoutTimeOrAlreadyEndedShowsNothing() {
    Map<String, String> payload = new HashMap<>();
    assertFalse(MyFcmListner.onMessageReceived(app, payload));
    // An end time one millisecond in the past counts as already ended.
    payload.put("timerEndTime", String.valueOf(System.currentTimeMillis() - 1));
    assertFalse(MyFcmListner.onMessageReceived(app, payload));
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void receiverIgnoresOtherNotificationIds() {
    pushTimer(60_000);
    int clicks = MoEPushHelper.getInstance().clicks.size();
    // Both an unknown NOTIFICATION_ID and an intent with no extras must start no service and leave
    // the click count unchanged.
    Intent other = new Intent(app, NotificationDismissReceiver.class).putExtra("NOTIFICATION_ID", "other");
    new NotificationDismissReceiver().onReceive(app, other);
    new NotificationDismissReceiver().onReceive(app, new Intent());
    assertNull(shadowOf(app).getNextStartedService());
    assertEquals(clicks, MoEPushHelper.getInstance().clicks.size());
  }

  @Test
  public void dismissWithNoRunningTimer() {
    // This timer never played, so calling terminate on it must not start the service.
    NotificationTimer idle = new NotificationTimer(new NotificationTimer.Builder(app).setShowWhen(false));
    idle.terminate();
    assertNull(shadowOf(app).getNextStartedService());

    // DISMISS as the first command to a fresh service still ends TERMINATED and stops itself.
    ServiceController<TimerService> service = Robolectric.buildService(TimerService.class,
        new Intent(app, TimerService.class).setAction("DISMISS")).create().startCommand(0, 1);
    assertEquals(TimerState.TERMINATED, TimerService.state);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }
}
