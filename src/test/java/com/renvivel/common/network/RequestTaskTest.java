/*
 * Exercises RequestTask through NetworkTaskManager against a LocalServer whose init path names the
 * server itself as production domain and whose /echo path answers with the request method,
 * Content-Type, raw query and body. The shared initializer sends the init request once and caches
 * the resulting future, so later calls reuse it. The tests cover form encoding and the added aid
 * parameter, POST retries on error codes and timeouts, a GET keeping its error status, a failed
 * init that stops requests from going out, and queued tasks running by priority on a one-thread
 * manager.
 */
package com.renvivel.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Process;

import com.renvivel.common.LocalServer;
import com.renvivel.common.PfCommons;
import com.renvivel.common.utility.HttpRequest;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.thirdparty.com.google.common.util.concurrent.MoreExecutors;
import com.renvivel.thirdparty.io.reactivex.schedulers.Schedulers;
import com.renvivel.uma.AidProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
  private LocalServer server;
  private ListenableFuture<InitResponse> init;
  private String aid;

  /** Runs the init request once, on the manager's own executor, and keeps its answer. */
  private final Initializer<InitResponse> initializer = handler -> {
    // Synchronizing on the test instance makes concurrent calls share the one cached future
    // instead of sending init twice.
    synchronized (this) {
      if (init == null) {
        RequestTask<InitResponse> task = new RequestTask.Builder<>(
            () -> new HttpRequest(server.url("/service/sdk/v2/init")), InitResponse::new).build();
        // Unwraps the response to its InitResponse on the calling thread.
        init = Futures.transform(handler.initFuture(task), RequestTask.Response::getResult, MoreExecutors.directExecutor());
      }
      return init;
    }
  };

  @Before
  public void setUp() throws IOException {
    PfCommons.init(RuntimeEnvironment.getApplication(), null);
    // Read here so expected strings can include the aid parameter the request adds.
    aid = AidProvider.getAid(RuntimeEnvironment.getApplication());
    server = new LocalServer();
    server.on("/service/sdk/v2/init", (ex, hit) ->
        LocalServer.reply(ex, 200, "{\"status\":\"OK\",\"productionDomain\":\"" + server.url("") + "\"}"));
    // A missing Content-Type or query shows up as the word null, making the difference between GET
    // and POST visible.
    server.on("/echo", (ex, hit) -> LocalServer.reply(ex, 200, ex.getRequestMethod() + " "
        + ex.getRequestHeaders().getFirst("Content-Type") + " " + ex.getRequestURI().getRawQuery() + " " + LocalServer.body(ex)));
  }

  @After
  public void tearDown() {
    server.close();
  }

  private RequestTask.Builder<String> echo(String path, RequestTask.RequestMethod method) {
    return new RequestTask.Builder<>(() -> {
      HttpRequest request = new HttpRequest(server.url(path));
      // The value "a b&c" shows the encoding: the space becomes "+" and "&" becomes "%26".
      request.addPara("q", "a b&c");
      return request;
    }, new ResponseConverter.StringConverter()).setRequestMethod(method);
  }

  @Test
  public void formPostAndGetThroughTheManagerAfterInit() throws Exception {
    NetworkTaskManager manager = new NetworkTaskManager(initializer);

    RequestTask.Response<String> post = echo("/echo", RequestTask.RequestMethod.POST)
        .startWithResponseWrapper(manager, Schedulers.io()).blockingGet();
    assertEquals(200, post.getResponseCode());
    // POST puts the parameters into a form-encoded body, so the raw query is null.
    assertEquals("POST application/x-www-form-urlencoded null q=a+b%26c&aid=" + aid, post.getResult());

    String get = echo("/echo", RequestTask.RequestMethod.GET).start(manager, null).blockingGet();
    // GET moves the parameters into the query and sends an empty body, hence the trailing space.
    assertEquals("GET null q=a+b%26c&aid=" + aid + " ", get);
    assertEquals(server.url(""), manager.init().get().getProductionDomain());
    // Two requests but a single init hit, because the initializer caches its future.
    assertEquals(1, server.hits("/service/sdk/v2/init"));
  }

  @Test
  public void postRetriesFailuresAndTimeoutsButGetKeepsAnErrorStatus() throws Exception {
    NetworkTaskManager manager = new NetworkTaskManager(initializer);
    // Hits 1 and 2 answer 500 and hit 3 answers 200, so a POST must be tried three times to get
    // "answer 3".
    server.on("/flaky", (ex, hit) -> LocalServer.reply(ex, hit < 3 ? 500 : 200, "answer " + hit));
    assertEquals("answer 3", echo("/flaky", RequestTask.RequestMethod.POST).start(manager, null).blockingGet());

    // The first attempt waits 3 s for an answer, then the 6 s attempt gets one.
    server.on("/slow", (ex, hit) -> {
      if (hit == 1) {
        // Four seconds is past the first attempt's 3 s wait, so only hit 2 gets through; the time
        // check allows 3 to under 6 s.
        Thread.sleep(4000);
      }
      LocalServer.reply(ex, 200, "late " + hit);
    });
    long start = System.nanoTime();
    assertEquals("late 2", echo("/slow", RequestTask.RequestMethod.POST).start(manager, null).blockingGet());
    long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - start);
    assertTrue("took " + seconds + " s", seconds >= 3 && seconds < 6);

    server.on("/gone", (ex, hit) -> LocalServer.reply(ex, 404, "not here"));
    RequestTask.Response<String> gone = echo("/gone", RequestTask.RequestMethod.GET)
        .startWithResponseWrapper(manager, null).blockingGet();
    assertEquals(404, gone.getResponseCode());
    // A GET with 404 is expected to complete with an empty result rather than fail, and with a
    // single hit.
    assertEquals("", gone.getResult());
    assertEquals(1, server.hits("/gone"));

    server.on("/down", (ex, hit) -> LocalServer.reply(ex, 503, "busy"));
    try {
      echo("/down", RequestTask.RequestMethod.POST).start(manager, null).blockingGet();
      fail();
    } catch (RuntimeException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
    }
    // Three 503 answers exhaust the attempts and the call fails with an IOException.
    assertEquals(3, server.hits("/down"));
  }

  @Test
  public void failedInitKeepsRequestsFromBeingSent() {
    // The initializer fails at once, and the test expects its error as the request's cause with
    // /echo never hit.
    NetworkTaskManager manager = new NetworkTaskManager(handler -> Futures.immediateFailedFuture(new IOException("init refused")));
    try {
      echo("/echo", RequestTask.RequestMethod.POST).start(manager, null).blockingGet();
      fail();
    } catch (RuntimeException e) {
      assertEquals("init refused", e.getCause().getMessage());
    }
    assertEquals(0, server.hits("/echo"));
  }

  @Test
  public void waitingTasksRunHighestPriorityFirst() throws Exception {
    // One core and one maximum thread, so tasks run one at a time and the rest wait in the queue.
    NetworkTaskManager manager = new NetworkTaskManager(1, 1, 30, TimeUnit.SECONDS, initializer, Process.THREAD_PRIORITY_DEFAULT);
    // Finishing init first keeps the init request from taking the only thread.
    manager.init().get();
    CountDownLatch blocked = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    server.on("/block", (ex, hit) -> {
      blocked.countDown();
      release.await();
      LocalServer.reply(ex, 200, "done");
    });
    server.on("/low", (ex, hit) -> LocalServer.reply(ex, 200, "low"));
    server.on("/high", (ex, hit) -> LocalServer.reply(ex, 200, "high"));
    // /block holds the only thread until release opens, so the next two tasks queue up.
    echo("/block", RequestTask.RequestMethod.GET).startWithResponseWrapper(manager, null);
    assertTrue(blocked.await(5, TimeUnit.SECONDS));
    // Low is queued before high, so arrival order can show priority only if high jumps ahead.
    var low = echo("/low", RequestTask.RequestMethod.GET).setPriority(NetworkTaskManager.TaskPriority.LOW).start(manager, null);
    var high = echo("/high", RequestTask.RequestMethod.GET).setPriority(NetworkTaskManager.TaskPriority.HIGH).start(manager, null);
    release.countDown();
    assertEquals("low", low.blockingGet());
    assertEquals("high", high.blockingGet());
    // High must reach the server immediately before low.
    assertEquals(server.order.indexOf("/high") + 1, server.order.indexOf("/low"));
  }
}
