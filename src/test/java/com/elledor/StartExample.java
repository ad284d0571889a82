/*
 * Runs the app's native side under Robolectric and prints what each call gives back instead of
 * asserting it. start builds a ReactApplicationContext on the Application, makes a
 * FragmentActivity its current activity and lists the package's modules and view managers. It then
 * runs, in order, the countdown push, the marketing bridge, the make-up SDK and its view, the
 * survey module and the skin-care sync. All steps share the Application, the activity and the main
 * looper. Each step waits by idling that looper, either for a fixed time or until a condition
 * holds.
 */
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantezo.wrapper.MakeupCamManager;
import com.lantezo.wrapper.MakeupCamView;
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
import com.renvivel.perfectlib.RecommendationHandler;
import com.renvivel.perfectlib.RecommendationType;
import com.renvivel.perfectlib.server.VendorServer;
import com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager.InitDomainHandler;
import com.teldaro.internal.network.NetworkEvent;
import com.teldaro.reactnative.TeldaRoModule;
import com.teldaro.server.SurveyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The README's start: React Native's part only (its JS runtime can't load on the JVM). On the
 * app's Application and a FragmentActivity as the current activity, it creates the app's package
 * and calls its modules as the JS side would, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  /**
   * The Application Robolectric builds for the test. makeupSdk casts it to MainApplication, and
   * the countdown and notification helpers use it as their context.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void start() throws Exception {
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // onHostResume makes the activity the context's current one, so calls that look up the current
    // activity get this one.
    reactContext.onHostResume(activity);
    AppPackage appPackage = new AppPackage();
    // This loop only prints module names; marketing later gets its list from a second call to
    // createNativeModules.
    for (NativeModule module : appPackage.createNativeModules(reactContext)) {
      System.out.println("module: " + module.getName());
    }
    for (ViewManager manager : appPackage.createViewManagers(reactContext)) {
      System.out.println("view manager: " + manager.getName());
    }
    // Each step idles the same main looper, so work one step leaves posted can run during the
    // next.
    countdown();
    marketing(appPackage.createNativeModules(reactContext), activity);
    makeupSdk();
    makeupView(reactContext, activity);
    survey(reactContext, activity);
    recommendations();
  }

  /** The skin-care sync as an app would start it; without a licence it ends in onFailure. */
  private void recommendations() throws InterruptedException {
    AtomicReference<String> result = new AtomicReference<>();
    RecommendationHandler.getInstance().syncServer(RecommendationType.SKIN_CARE, new RecommendationHandler.SyncServerCallback() {
      @Override
      public void progress(double percentage) {
      }

      @Override
      public void onSuccess() {
        result.set("synced");
      }

      @Override
      public void onFailure(Throwable throwable) {
        result.set("refused: " + throwable);
      }
    });
    // Polls at most 1000 times, idling the main looper and sleeping 10 ms each round. It gives up
    // after about 10 seconds of sleep and prints null if neither callback came.
    for (int i = 0; i < 1000 && result.get() == null; ++i) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    System.out.println("skin-care sync: " + result.get());
  }

  /** The app's make-up SDK start against the vendor server's stand-in, which refuses the key. */
  private void makeupSdk() {
    // The property is set before initMakeupSdk and cleared in finally, so it holds the server's
    // domain only during this step. The cast below throws ClassCastException unless the
    // Application is a MainApplication.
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
      // Wraps checked exceptions from the server or the sleep, since makeupSdk declares none.
      throw new IllegalStateException(e);
    } finally {
      System.clearProperty(InitDomainHandler.DOMAIN_PROPERTY);
    }
  }

  /** The "MakeupCamView" view as JS creates it: with the licence refused it ends in load status 0 and a toast. */
  private void makeupView(ReactApplicationContext reactContext, FragmentActivity activity) {
    MakeupCamManager manager = new MakeupCamManager();
    // ThemedReactContext pairs the React context with the activity before the manager creates the
    // view.
    MakeupCamView view = manager.createViewInstance(new ThemedReactContext(reactContext, activity));
    // Idling runs what the view posted to the main thread before its status and the latest toast
    // are read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("view " + manager.getName() + ": load status " + view.getLoadStatus() + ", toast \""
        + ShadowToast.getTextOfLatestToast() + "\"");
  }

  /** The survey module (TeldaRo) against the survey server's stand-in. */
  private void survey(ReactApplicationContext reactContext, FragmentActivity activity) throws Exception {
    SurveyServer server = new SurveyServer(SurveyServer.SAMPLE_SURVEYS, "demo-key");
    // The property is set before TeldaRoModule is created and configured, and it is not cleared
    // afterwards.
    System.setProperty(NetworkEvent.SERVER_PROPERTY, server.start());
    TeldaRoModule teldaRo = new TeldaRoModule(reactContext);
    teldaRo.configure("demo-key");
    teldaRo.setUserIdentifier("user-42");
    teldaRo.setEmailAddress("ana@example.com");
    teldaRo.setVisitorAttribute("plan", "gold");
    List<Object> states = new ArrayList<>();
    // The callback's first argument is collected; until then waits up to 20 seconds for it to
    // arrive.
    teldaRo.track("checkout_done", args -> states.add(args[0]));
    until(() -> !states.isEmpty());
    System.out.println("track checkout_done: " + states + ", visitorIdentifier " + teldaRo.visitorIdentifier()
        + ", server visitors " + server.visitors());
    teldaRo.presentSurvey();
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // idleFor advances the main looper's clock by two seconds and runs whatever falls due, without
    // real waiting.
    looper.idleFor(Duration.ofSeconds(2));
    // Taps the option labelled 3 on the first page. A second later, it fills in and submits the
    // open-text field on the page now shown last.
    answer(activity, "3");
    looper.idleFor(Duration.ofSeconds(1));
    ViewGroup page = surveyPage(activity);
    ((EditText) page.findViewById(com.teldaro.R.id.teldaro_question_open_text)).setText("Faster payment");
    page.findViewById(com.teldaro.R.id.teldaro_question_submit).performClick();
    looper.idleFor(Duration.ofMillis(500));
    // Looked up on the page now last in the container, where the end card is expected after the
    // second answer.
    TextView endCard = surveyPage(activity).findViewById(com.teldaro.R.id.teldaro_end_card_title);
    System.out.println("end card: " + endCard.getText());
    looper.idleFor(Duration.ofSeconds(1));
    // Prints whether the fragment tagged TeldaRoSurvey is still attached a second after the end
    // card.
    System.out.println("survey still shown: " + (survey(activity) != null));
    teldaRo.presentDebugSurvey();
    until(() -> survey(activity) != null);
    answer(activity, "Yes");
    // Three answers in all: "3" and the open text from the first survey, and "Yes" from the debug
    // one.
    until(() -> server.responses().size() == 3);
    System.out.println("answers on the server: " + server.responses());
    System.out.println("events on the server: " + server.events());
    teldaRo.logout();
    System.out.println("after logout visitorIdentifier " + teldaRo.visitorIdentifier());
    server.stop();
  }

  private static Fragment survey(FragmentActivity activity) {
    // The tag matches SurveyFragment.TAG. The result is null when no survey is shown.
    return activity.getSupportFragmentManager().findFragmentByTag("TeldaRoSurvey");
  }

  private static ViewGroup surveyPage(FragmentActivity activity) {
    ViewGroup pages = survey(activity).requireView().findViewById(com.teldaro.R.id.teldaro_view_container);
    // Takes the container's last child as the current page. A null from survey makes this line
    // throw.
    return (ViewGroup) pages.getChildAt(pages.getChildCount() - 1);
  }

  /** Taps the answer button with this label on the survey's current page. */
  private static void answer(FragmentActivity activity, String label) {
    ViewGroup answers = surveyPage(activity).findViewById(com.teldaro.R.id.teldaro_question_answers);
    for (int i = 0; i < answers.getChildCount(); i++) {
      // Every child with the label is clicked. A child that is not a TextView would make the cast
      // throw.
      if (((TextView) answers.getChildAt(i)).getText().toString().equals(label)) {
        answers.getChildAt(i).performClick();
      }
    }
  }

  /** Runs the main looper until the SDK's background work has led to the condition. */
  private static void until(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20_000;
    // Returns on timeout without failing, so the next print shows the unmet state instead.
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private void countdown() {
    Map<String, String> payload = new HashMap<>();
    // The timer end is 90.5 seconds after now, passed as a string in the push payload.
    payload.put("timerEndTime", String.valueOf(System.currentTimeMillis() + 90_500));
    payload.put("title", "Offer ends in ");
    payload.put("message", "Tap to open the sale");
    System.out.println("push shown: " + MyFcmListner.onMessageReceived(app, payload));
    // Robolectric records started services instead of running them. The service is built from the
    // next recorded intent and created, then startCommand runs it with startId 1.
    ServiceController<TimerService> service =
        Robolectric.buildService(TimerService.class, shadowOf(app).getNextStartedService()).create();
    service.startCommand(0, 1);
    System.out.println("timer: " + TimerService.state + ", " + notification());
    NotificationTimer.getInstance().updateTimeLeft(app, 61_000);
    System.out.println("tick: " + notification());
    android.app.Notification posted = notifications().getActiveNotifications()[0].getNotification();
    // Delivers the notification's content intent straight to the dismiss receiver, as a tap would
    // send it.
    new NotificationDismissReceiver().onReceive(app, shadowOf(posted.contentIntent).getSavedIntent());
    // The same service instance then handles the next recorded intent, with startId 2.
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    System.out.println("clicked: " + TimerService.state + ", notifications left "
        + notifications().getActiveNotifications().length + ", clicks logged "
        + MoEPushHelper.getInstance().clicks.size());
  }

  /** The "MoEReactBridge" module as JS calls it; an observer prints what the SDK's notifier fans out. */
  private void marketing(List<NativeModule> modules, FragmentActivity activity) throws Exception {
    // get() throws NoSuchElementException if no module has this name.
    MoEReactBridge bridge = (MoEReactBridge) modules.stream()
        .filter(m -> m.getName().equals("MoEReactBridge")).findFirst().get();
    // Shared prefix of every call's argument. Each call appends its data object and two closing
    // braces, so account + "{}}" becomes {"accountMeta":{...},"data":{}}.
    String account = "{\"accountMeta\":{\"appId\":\"ELLEDOR01\"},\"data\":";
    bridge.initialize(account + "{\"integrationVersion\":\"4.3\"}}");
    // The instance registered under the app id named in accountMeta; the observers and task
    // handler below belong to it.
    SdkInstance sdk = SdkInstanceManager.INSTANCE.getInstance("ELLEDOR01");
    // The campaigns go onto the server before any of the bridge calls that follow.
    serverCampaigns();
    // Observers are added before trackEvent and setUserAttribute, so what they receive from those
    // calls is printed.
    Notifier.INSTANCE.addActionObserver(sdk, data -> System.out.println("observer: " + data));
    Notifier.INSTANCE.addUserStateObserver(sdk, data -> System.out.println("observer: " + data));
    bridge.trackEvent(account
        + "{\"eventName\":\"Sale Viewed\",\"eventAttributes\":{\"product\":\"Lipstick\",\"price\":19.9}}}");
    bridge.setUserAttribute(account + "{\"name\":\"USER_ATTRIBUTE_UNIQUE_ID\",\"value\":\"ada@elledor\"}}");
    bridge.setUserAttribute(account + "{\"name\":\"first_name\",\"value\":\"Ada\"}}");
    CountDownLatch tasks = new CountDownLatch(1);
    // await returns once the task handler has run this runnable, so the identified-instances line
    // is printed only after the handler got that far.
    sdk.getTaskHandler().executeRunnable(tasks::countDown);
    tasks.await();
    System.out.println("cards told of identified user: " + CardManager.INSTANCE.getIdentifiedInstances());
    bridge.getSelfHandledInApps(account + "{}}", promise("getSelfHandledInApps"));
    // Runs what the call posted to the main looper before deleteUser starts.
    shadowOf(Looper.getMainLooper()).idle();
    bridge.deleteUser(account + "{}}", promise("deleteUser"));
    bridge.setAlias(account + "{\"alias\":\"ada2@elledor\"}}");
    bridge.logout(account + "{}}");
    System.out.println("rich push cleared for: " + LogoutHandlerKt.getClearedInstances());
    nudge(bridge, account, activity);
  }

  /** The dashboard's campaigns on the server stand-in: a self-handled one, and a nudge with its image. */
  private void serverCampaigns() throws Exception {
    // customPayload is itself a JSON string, which is why the quotes inside the outer object are
    // escaped.
    MarketingServer.INSTANCE.addCampaign("ELLEDOR01", new JSONObject(
        "{\"campaignId\":\"sh-1\",\"campaignName\":\"Quiz\",\"inAppType\":\"SELF_HANDLED\","
            + "\"customPayload\":\"{\\\"question\\\":\\\"Matte or gloss?\\\"}\",\"dismissInterval\":30}"));
    try (InputStream image = getClass().getResourceAsStream("/nudge.png")) {
      // The image is registered under the same address the nudge's image widget names as its
      // content. getResourceAsStream returns null if nudge.png is absent from the test resources,
      // and readAllBytes then fails.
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
    // The nudge is taken as the last child added to the activity's content view.
    ViewGroup nudge = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    ViewGroup media = (ViewGroup) ((ViewGroup) nudge.getChildAt(0)).getChildAt(0);
    ViewGroup controls = (ViewGroup) media.getChildAt(1);
    System.out.println("nudge attached: " + describe(nudge));
    for (int i = 0; i < 2; i++) {
      // Clicks whichever of the two controls is visible: first the one at index 0 while MINIMISED,
      // then the one at index 1. The size switches over and then back.
      View control = controls.getChildAt(controls.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : 1);
      control.performClick();
      // 400 ms of looper time lets the size change run before describe reads the layout.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
      System.out.println("size control clicked: " + describe(nudge));
    }
  }

  private static String describe(ViewGroup nudge) {
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nudge.getLayoutParams();
    ViewGroup media = (ViewGroup) ((ViewGroup) nudge.getChildAt(0)).getChildAt(0);
    View image = media.getChildAt(0);
    ViewGroup controls = (ViewGroup) media.getChildAt(1);
    // A visible first control is read as MINIMISED, the same test nudge's loop uses.
    String size = controls.getChildAt(0).getVisibility() == View.VISIBLE ? "MINIMISED" : "FULLSCREEN";
    // Heights -1 and -2 are printed as MATCH_PARENT and WRAP_CONTENT. Margins print in the order
    // left/top/right/bottom.
    return size + " " + image.getClass().getSimpleName() + " " + image.getLayoutParams().width + "x"
        + image.getLayoutParams().height + " in container " + params.width + "x"
        + (params.height == -1 ? "MATCH_PARENT" : params.height == -2 ? "WRAP_CONTENT" : params.height)
        + ", gravity " + Gravity.toString(params.gravity) + ", margins " + params.leftMargin + "/"
        + params.topMargin + "/" + params.rightMargin + "/" + params.bottomMargin;
  }

  private static Promise promise(String method) {
    // Resolve and reject each print their first argument under the method's name.
    return new PromiseImpl(
        args -> System.out.println(method + " resolved: " + args[0]),
        args -> System.out.println(method + " rejected: " + args[0]));
  }

  private NotificationManager notifications() {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private String notification() {
    // Reads the first active notification; if there is none, index 0 throws.
    android.app.Notification posted = notifications().getActiveNotifications()[0].getNotification();
    // apply inflates the RemoteViews into real views, so the title, message and progress can be
    // read.
    View view = posted.contentView.apply(app, new FrameLayout(app));
    ProgressBar progress = view.findViewById(R.id.progress);
    return "notification 55 in " + posted.getChannelId() + ": \""
        + ((TextView) view.findViewById(R.id.title)).getText() + "\" / \""
        + ((TextView) view.findViewById(R.id.msg)).getText() + "\" progress "
        + progress.getProgress() + "/" + progress.getMax() + ", action "
        + posted.actions[0].title;
  }
}
