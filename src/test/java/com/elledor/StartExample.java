package com.elledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.moengage.pushbase.MoEPushHelper;
import com.renvivel.perfectlib.Functionality;
import com.renvivel.perfectlib.PerfectLib;
import com.renvivel.perfectlib.server.VendorServer;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.InitDomainHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The README's start: React Native's part only (its JS runtime can't load on the JVM). On the
 * app's Application and a FragmentActivity as the current activity, it creates the app's package
 * and calls its modules as the JS side would, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void start() {
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    reactContext.onHostResume(activity);
    AppPackage appPackage = new AppPackage();
    for (NativeModule module : appPackage.createNativeModules(reactContext)) {
      System.out.println("module: " + module.getName());
    }
    for (ViewManager manager : appPackage.createViewManagers(reactContext)) {
      System.out.println("view manager: " + manager.getName());
    }
    countdown();
    makeupSdk();
  }

  /** The app's make-up SDK start against the vendor server's stand-in, which refuses the key. */
  private void makeupSdk() {
    try (VendorServer server = new VendorServer()) {
      System.setProperty(InitDomainHandler.DOMAIN_PROPERTY, server.domain());
      AtomicReference<String> result = new AtomicReference<>();
      ((MainApplication) app).initMakeupSdk(new PerfectLib.InitialCallback() {
        @Override
        public void onInitialized(Set<Functionality> functionalities, Map<String, Throwable> preloadErrors) {
          result.set("licensed for " + functionalities);
        }

        @Override
        public void onFailure(Throwable throwable, Map<String, Throwable> preloadErrors) {
          result.set("refused: " + throwable);
        }
      });
      for (int i = 0; i < 1000 && result.get() == null; ++i) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
      }
      System.out.println("make-up SDK init: " + result.get() + ", initialised " + PerfectLib.isSdkInitialized());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    } finally {
      System.clearProperty(InitDomainHandler.DOMAIN_PROPERTY);
    }
  }

  private void countdown() {
    Map<String, String> payload = new HashMap<>();
    payload.put("timerEndTime", String.valueOf(System.currentTimeMillis() + 90_500));
    payload.put("title", "Offer ends in ");
    payload.put("message", "Tap to open the sale");
    System.out.println("push shown: " + MyFcmListner.onMessageReceived(app, payload));
    ServiceController<TimerService> service =
        Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create();
    service.startCommand(0, 1);
    System.out.println("timer: " + TimerService.state + ", " + notification());
    NotificationTimer.getInstance().updateTimeLeft(app, 61_000);
    System.out.println("tick: " + notification());
    android.app.Notification posted = notifications().getActiveNotifications()[0].getNotification();
    new NotificationDismissReceiver().onReceive(app, shadowOf(posted.contentIntent).getSavedIntent());
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    System.out.println("clicked: " + TimerService.state + ", notifications left "
        + notifications().getActiveNotifications().length + ", clicks logged "
        + MoEPushHelper.getInstance().clicks.size());
  }

  private NotificationManager notifications() {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private String notification() {
    android.app.Notification posted = notifications().getActiveNotifications()[0].getNotification();
    View view = posted.contentView.apply(app, new FrameLayout(app));
    ProgressBar progress = view.findViewById(R.id.progress);
    return "notification 55 in " + posted.getChannelId() + ": \""
        + ((TextView) view.findViewById(R.id.title)).getText() + "\" / \""
        + ((TextView) view.findViewById(R.id.msg)).getText() + "\" progress "
        + progress.getProgress() + "/" + progress.getMax() + ", action "
        + posted.actions[0].title;
  }
}
