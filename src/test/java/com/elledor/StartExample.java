package com.elledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.moengage.core.internal.SdkInstanceManager;
import com.moengage.core.internal.cards.CardManager;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.internal.notifier.Notifier;
import com.moengage.core.internal.remote.MarketingServer;
import com.moengage.pushbase.MoEPushHelper;
import com.moengage.react.MoEReactBridge;
import com.moengage.richnotification.internal.LogoutHandlerKt;

import org.json.JSONObject;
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

import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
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
  public void start() throws Exception {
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
    marketing(appPackage.createNativeModules(reactContext), activity);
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

  /** The "MoEReactBridge" module as JS calls it; an observer prints what the SDK's notifier fans out. */
  private void marketing(List<NativeModule> modules, FragmentActivity activity) throws Exception {
    MoEReactBridge bridge = (MoEReactBridge) modules.stream()
        .filter(m -> m.getName().equals("MoEReactBridge")).findFirst().get();
    String account = "{\"accountMeta\":{\"appId\":\"ELLEDOR01\"},\"data\":";
    bridge.initialize(account + "{\"integrationVersion\":\"4.3\"}}");
    SdkInstance sdk = SdkInstanceManager.INSTANCE.getInstance("ELLEDOR01");
    serverCampaigns();
    Notifier.INSTANCE.addActionObserver(sdk, data -> System.out.println("observer: " + data));
    Notifier.INSTANCE.addUserStateObserver(sdk, data -> System.out.println("observer: " + data));
    bridge.trackEvent(account
        + "{\"eventName\":\"Sale Viewed\",\"eventAttributes\":{\"product\":\"Lipstick\",\"price\":19.9}}}");
    bridge.setUserAttribute(account + "{\"name\":\"USER_ATTRIBUTE_UNIQUE_ID\",\"value\":\"ada@elledor\"}}");
    bridge.setUserAttribute(account + "{\"name\":\"first_name\",\"value\":\"Ada\"}}");
    CountDownLatch tasks = new CountDownLatch(1);
    sdk.getTaskHandler().executeRunnable(tasks::countDown);
    tasks.await();
    System.out.println("cards told of identified user: " + CardManager.INSTANCE.getIdentifiedInstances());
    bridge.getSelfHandledInApps(account + "{}}", promise("getSelfHandledInApps"));
    shadowOf(Looper.getMainLooper()).idle();
    bridge.deleteUser(account + "{}}", promise("deleteUser"));
    bridge.setAlias(account + "{\"alias\":\"ada2@elledor\"}}");
    bridge.logout(account + "{}}");
    System.out.println("rich push cleared for: " + LogoutHandlerKt.getClearedInstances());
    nudge(bridge, account, activity);
  }

  /** The dashboard's campaigns on the server stand-in: a self-handled one, and a nudge with its image. */
  private void serverCampaigns() throws Exception {
    MarketingServer.INSTANCE.addCampaign("ELLEDOR01", new JSONObject(
        "{\"campaignId\":\"sh-1\",\"campaignName\":\"Quiz\",\"inAppType\":\"SELF_HANDLED\","
            + "\"customPayload\":\"{\\\"question\\\":\\\"Matte or gloss?\\\"}\",\"dismissInterval\":30}"));
    try (InputStream image = getClass().getResourceAsStream("/nudge.png")) {
      MarketingServer.INSTANCE.putMedia("https://cdn.elledor/spring.png", image.readAllBytes());
    }
    MarketingServer.INSTANCE.addCampaign("ELLEDOR01", new JSONObject("{\"campaignId\":\"n-1\","
        + "\"campaignName\":\"Spring sale\",\"inAppType\":\"NATIVE\",\"position\":\"BOTTOM\","
        + "\"primaryContainer\":{\"id\":1,\"style\":{\"width\":80,\"height\":-2,"
        + "\"margin\":{\"bottom\":2},\"displaySize\":\"MINIMISED\"},\"widgets\":[{\"id\":2,"
        + "\"type\":\"image\",\"content\":\"https://cdn.elledor/spring.png\",\"style\":{\"width\":100}}]}}"));
  }

  /** showNudge attaches the nudge to the activity; its size control switches MINIMISED/FULLSCREEN. */
  private void nudge(MoEReactBridge bridge, String account, FragmentActivity activity) throws Exception {
    bridge.showNudge(account + "{\"position\":\"BOTTOM\"}}");
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup content = activity.findViewById(android.R.id.content);
    ViewGroup nudge = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    ViewGroup media = (ViewGroup) ((ViewGroup) nudge.getChildAt(0)).getChildAt(0);
    ViewGroup controls = (ViewGroup) media.getChildAt(1);
    System.out.println("nudge attached: " + describe(nudge));
    for (int i = 0; i < 2; i++) {
      View control = controls.getChildAt(controls.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : 1);
      control.performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
      System.out.println("size control clicked: " + describe(nudge));
    }
  }

  private static String describe(ViewGroup nudge) {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nudge.getLayoutParams();
    ViewGroup media = (ViewGroup) ((ViewGroup) nudge.getChildAt(0)).getChildAt(0);
    View image = media.getChildAt(0);
    ViewGroup controls = (ViewGroup) media.getChildAt(1);
    String size = controls.getChildAt(0).getVisibility() == View.VISIBLE ? "MINIMISED" : "FULLSCREEN";
    return size + " " + image.getClass().getSimpleName() + " " + image.getLayoutParams().width + "x"
        + image.getLayoutParams().height + " in container " + params.width + "x"
        + (params.height == -1 ? "MATCH_PARENT" : params.height == -2 ? "WRAP_CONTENT" : params.height)
        + ", gravity " + Gravity.toString(params.gravity) + ", margins " + params.leftMargin + "/"
        + params.topMargin + "/" + params.rightMargin + "/" + params.bottomMargin;
  }

  private static Promise promise(String method) {
    return new PromiseImpl(
        args -> System.out.println(method + " resolved: " + args[0]),
        args -> System.out.println(method + " rejected: " + args[0]));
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
