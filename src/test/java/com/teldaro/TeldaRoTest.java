/*
 * Runs the survey SDK end to end through its React Native module under Robolectric, against a
 * local SurveyServer that records visitors, events, responses and errors. setUp starts the server
 * and points NetworkEvent at its address through a system property. It also installs a WorkManager
 * whose executor runs tasks inline, so queued deliveries run on the test thread once their
 * constraints are met. Tests drive the module, move the main looper forward with idle (fixed
 * simulated time) or waitFor (poll until a condition holds), and then read both the server's
 * records and the survey fragment's views. The offline cases switch the server off and on and call
 * networkBack so WorkManager's network constraint is met.
 */
package com.teldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.teldaro.internal.network.NetworkEvent;
import com.teldaro.internal.network.delayed.EventWorker;
import com.teldaro.reactnative.TeldaRoModule;
import com.teldaro.server.SurveyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The survey SDK through its React Native module, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeldaRoTest {
  /**
   * The Robolectric application, used both to build WorkManager and to reach the system
   * ConnectivityManager.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private SurveyServer server;
  private TeldaRoModule module;
  private FragmentActivity activity;

  @Before
  public void setUp() throws Exception {
    // A fresh server with empty records for each test; "key-1" is the key the tests configure, and
    // refusedRequestsAreNotQueued uses a different key and expects no visitor, event or queued
    // work.
    server = new SurveyServer(SurveyServer.SAMPLE_SURVEYS, "key-1");
    // start() returns the address that NetworkEvent reads through SERVER_PROPERTY; it is set
    // before the module is built so every request goes to this server.
    System.setProperty(NetworkEvent.SERVER_PROPERTY, server.start());
    // Runnable::run makes WorkManager execute work on the calling thread, so work results can be
    // checked right after the looper is idled.
    Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
    // setDelegate replaces the instance that WorkManager.getInstance returns, so the SDK's queued
    // work and works() both use this configured instance.
    WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
        new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // Resuming the host gives the module a current activity; the survey fragment is added to that
    // activity's fragment manager, which is where survey() looks for it.
    reactContext.onHostResume(activity);
    module = new TeldaRoModule(reactContext);
  }

  @After
  public void tearDown() {
    // Each setUp starts a new server, so each test stops its own.
    server.stop();
  }

  @Test
  public void trackPresentAndAnswer() throws Exception {
    module.configure("key-1");
    module.setUserIdentifier("user-5");
    module.setVisitorAttribute("plan", "gold");
    // track returns the single state the callback reported; SURVEY_READY means the event matched
    // one of the sample surveys.
    assertEquals("SURVEY_READY", track("checkout_done"));
    // The first visitor record already carries the user id and attribute set before track.
    JSONObject visitor = server.visitors().get(0);
    assertEquals("user-5", visitor.getString("userId"));
    assertEquals("gold", visitor.getJSONObject("attributes").getString("plan"));
    // The module's visitorIdentifier equals the numeric id the server gave the visitor.
    assertEquals(visitor.getInt("id"), module.visitorIdentifier());
    assertTrue(server.events().get(0).getBoolean("signed"));

    module.presentSurvey();
    // The survey appears after a delay: after 1.9 s of simulated time there is no fragment yet,
    // and after 0.2 s more it is shown, so the delay lies between 1.9 s and 2.1 s.
    idle(Duration.ofMillis(1900));
    assertNull(survey());
    idle(Duration.ofMillis(200));
    clickAnswer("3");
    // Each answer is sent on its own, and delivery may not finish within one idle, so the test
    // polls.
    waitFor(() -> server.responses().size() == 1);
    // One simulated second lets the next question replace the answered one before its views are
    // read.
    idle(Duration.ofSeconds(1));
    EditText openText = shownQuestion().findViewById(R.id.teldaro_question_open_text);
    openText.setText("Faster payment");
    shownQuestion().findViewById(R.id.teldaro_question_submit).performClick();
    waitFor(() -> server.responses().size() == 2);
    idle(Duration.ofMillis(500));
    // After the last answer, the end card is shown within 0.5 s and removed within another second.
    assertEquals("Thank you!", ((TextView) survey().findViewById(R.id.teldaro_end_card_title)).getText().toString());
    idle(Duration.ofSeconds(1));
    assertNull(survey());

    List<JSONObject> responses = server.responses();
    assertEquals("3", responses.get(0).getString("answer"));
    assertEquals("Faster payment", responses.get(1).getString("answer"));
    assertEquals(2, responses.get(1).getInt("question"));
    // Both answers carry the same responseGroupUid, which ties the answers of one survey run
    // together.
    assertEquals(responses.get(0).getString("responseGroupUid"), responses.get(1).getString("responseGroupUid"));
    module.presentSurvey();
    // Three seconds is longer than the presentation delay above, so a null fragment here means
    // nothing was queued to show.
    idle(Duration.ofSeconds(3));
    assertNull("an answered survey is no longer pending", survey());
    assertEquals("answered once, the survey is not matched again", "NO_SURVEY", track("checkout_done"));
  }

  @Test
  public void debugSurveyAndLogout() throws Exception {
    module.configure("key-1");
    module.setEmailAddress("a@b.c");
    module.presentDebugSurvey();
    // The debug survey needs no tracked event; its appearance is polled rather than timed.
    waitFor(() -> survey() != null);
    clickAnswer("Yes");
    waitFor(() -> server.responses().size() == 1);
    // The string "vid" links responses to the visitor and is separate from the numeric id.
    String vid = server.visitors().get(0).getString("vid");
    assertEquals(vid, server.responses().get(0).getString("vid"));

    module.logout();
    // logout resets the numeric id to 0 at once; the next track registers a second visitor with a
    // new vid and without the email set earlier.
    assertEquals(0, module.visitorIdentifier());
    assertEquals("NO_SURVEY", track("app_open"));
    assertEquals(2, server.visitors().size());
    JSONObject second = server.visitors().get(1);
    assertNotEquals(vid, second.getString("vid"));
    assertFalse(second.has("email"));
    assertEquals(second.getInt("id"), module.visitorIdentifier());
  }

  @Test
  public void eventDeliveredLaterWhenServerIsDown() throws Exception {
    module.configure("key-1");
    // Waits until the visitor is registered, so the only request that fails later is the event
    // itself.
    waitFor(() -> module.visitorIdentifier() != 0);
    server.setAvailable(false);
    assertEquals("ERROR", track("checkout_done"));
    assertTrue(server.events().isEmpty());
    // The queued work has not run even once: Robolectric's default network is not validated, so
    // the network constraint holds it back (see networkBack).
    assertEquals("offline: queued, not run", 0, works().get(0).getRunAttemptCount());
    server.setAvailable(true);
    // The server is restored before the network, so the first run of the work can succeed.
    networkBack();
    waitForWork(WorkInfo.State.SUCCEEDED);
    assertEquals("checkout_done", server.events().get(0).getString("name"));
    // The signed flag is set when the work sends the event, not when the event was queued.
    assertTrue("signed when the work ran", server.events().get(0).getBoolean("signed"));
  }

  @Test
  public void errorDeliveredLaterWhenServerIsDown() throws Exception {
    module.configure("key-1");
    waitFor(() -> module.visitorIdentifier() != 0);
    server.setAvailable(false);
    // The error is reported through a new NetworkEvent rather than through the module; its work is
    // queued asynchronously, hence the poll.
    new NetworkEvent().reportError(new IllegalStateException("page broke"));
    waitFor(() -> !works().isEmpty());
    server.setAvailable(true);
    networkBack();
    waitForWork(WorkInfo.State.SUCCEEDED);
    // The stored message is the exception's toString: the class name, a colon and the message.
    assertEquals("java.lang.IllegalStateException: page broke", server.errors().get(0).getString("message"));
  }

  @Test
  public void refusedRequestsAreNotQueued() throws Exception {
    module.configure("wrong-key");
    assertEquals("ERROR", track("checkout_done"));
    assertTrue(server.events().isEmpty());
    assertEquals(0, module.visitorIdentifier());
    // A refused key leaves no visitor id, no event and no queued work.
    assertTrue("a 401 is not retried", works().isEmpty());
  }

  @Test
  public void itemPastItsTimeoutIsDropped() throws Exception {
    // 2 * 24 * 3600 * 1000 ms = 172,800,000 ms, which is two days; the trailing L makes the
    // product a long.
    long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
    // Builds by hand the input EventWorker reads from "eventWorkData": an event and its request
    // metadata, both timestamped two days back.
    String json = "{\"event\":{\"name\":\"old\",\"vid\":\"v1\",\"occurredAt\":" + twoDaysAgo + "},"
        + "\"requestMetadata\":{\"apiKey\":\"key-1\",\"vid\":\"v1\",\"createdAt\":" + twoDaysAgo + "}}";
    // Tagged with NetworkEvent.TAG so works() finds it; this request sets no constraints, so it
    // does not wait for networkBack.
    WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(EventWorker.class)
        .addTag(NetworkEvent.TAG).setInputData(new Data.Builder().putString("eventWorkData", json).build()).build());
    // The work ends FAILED and nothing reaches the server, so an item older than its timeout is
    // dropped instead of sent.
    assertEquals(WorkInfo.State.FAILED, waitForWork(WorkInfo.State.FAILED).getState());
    assertTrue(server.events().isEmpty());
  }

  /**
   * The device goes online: WorkManager's network constraint asks for a validated network, which
   * Robolectric's default network is not, so queued work waits until here.
   */
  private void networkBack() {
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    // Marks the active network as validated in the ConnectivityManager shadow.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    // Each registered network callback is told of the new capabilities, so listeners such as
    // WorkManager's constraint tracker re-check the network.
    for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
      callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
    }
  }

  private String track(String event) {
    List<String> states = new ArrayList<>();
    module.track(event, new com.facebook.react.bridge.Callback() {
      @Override
      public void invoke(Object... args) {
        states.add((String) args[0]);
      }
    });
    // Waits for the first callback, then idles 100 ms more so that a second invocation would be
    // caught by the count check.
    waitFor(() -> !states.isEmpty());
    idle(Duration.ofMillis(100));
    assertEquals("the callback runs once", 1, states.size());
    return states.get(0);
  }

  private ViewGroup survey() {
    // Returns null while the fragment is absent; a present fragment's view is cast to a ViewGroup.
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("TeldaRoSurvey");
    return fragment == null ? null : (ViewGroup) fragment.getView();
  }

  private ViewGroup shownQuestion() {
    ViewGroup container = survey().findViewById(R.id.teldaro_view_container);
    // The last child of the container is taken as the question on screen.
    return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
  }

  private void clickAnswer(String label) {
    ViewGroup answers = shownQuestion().findViewById(R.id.teldaro_question_answers);
    for (int i = 0; i < answers.getChildCount(); i++) {
      View answer = answers.getChildAt(i);
      // Each answer child is read as a TextView; the first one whose text equals the label is
      // clicked.
      if (((TextView) answer).getText().toString().equals(label)) {
        answer.performClick();
        return;
      }
    }
    // Reached only when no answer carries the label.
    throw new AssertionError("no answer " + label);
  }

  private List<WorkInfo> works() {
    try {
      // Blocks on WorkManager's future; any failure becomes an AssertionError so callers need no
      // checked exceptions.
      return WorkManager.getInstance(app).getWorkInfosByTag(NetworkEvent.TAG).get();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Lets WorkManager's clock run (constraint checks and back-off wait on it) until a work is in the state. */
  private WorkInfo waitForWork(WorkInfo.State state) {
    List<WorkInfo> found = new ArrayList<>();
    waitFor(() -> {
      // Each poll moves simulated time forward 5 s, which is what constraint checks and back-off
      // delays wait on, and then collects the works in the wanted state.
      idle(Duration.ofSeconds(5));
      for (WorkInfo info : works()) {
        if (info.getState() == state) found.add(info);
      }
      return !found.isEmpty();
    });
    // Returns the first matching work seen on the poll that found one.
    return found.get(0);
  }

  private static void idle(Duration duration) {
    // idleFor moves the main looper's clock forward by the duration and runs every task due within
    // it.
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  private static void waitFor(BooleanSupplier condition) {
    // A 20-second limit in real time, not simulated time.
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // Runs the main-looper tasks already due without moving the clock, then sleeps 10 ms so
      // other threads can make progress.
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
