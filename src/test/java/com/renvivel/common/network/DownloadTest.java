/*
 * Drives DownloadTaskHelper.FileDownloader against a LocalServer through a NetworkTaskManager
 * whose initializer answers at once with null, so downloads never wait on a real init. serve
 * streams a body in eight delayed parts so progress has values between 0 and 1, and its stalled
 * form keeps the transfer open until hold is released. The monitor writes each callback into
 * events, which the tests compare against the expected sequence, along with the file or folder
 * produced and any leftover ".part" file.
 */
package com.renvivel.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvivel.common.LocalServer;
import com.renvivel.common.PfCommons;
import com.renvivel.thirdparty.com.google.common.util.concurrent.Futures;
import com.renvivel.thirdparty.com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private LocalServer server;
  private NetworkTaskManager manager;
  /**
   * Monitor callbacks come from download threads while the test thread reads the list.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  /**
   * Released by the cancel test after cancelling and again by tearDown, so stalled handler threads
   * end.
   */
  private final CountDownLatch hold = new CountDownLatch(1);

  /** Records what the download tells its monitor. */
  private final DownloadStateMonitor monitor = new DownloadStateMonitor() {
    @Override public void onUIClick() { events.add("click"); }
    @Override public void onAvailable() { events.add("available"); }
    @Override public void onDownloadStart() { events.add("start"); }
    @Override public void onDownloadComplete() { events.add("complete"); }
    @Override public void onFailed(Throwable error) { events.add("failed " + error.getClass().getSimpleName()); }
    @Override public void onAbort() { events.add("abort"); }
  };

  private static byte[] data(int size) {
    byte[] bytes = new byte[size];
    for (int i = 0; i < size; i++) {
      // Multiplying by 31 and truncating to a byte gives a varied pattern, e.g. i = 9 gives 279,
      // stored as 23, so misplaced chunks show up in the comparison.
      bytes[i] = (byte) (i * 31);
    }
    return bytes;
  }

  /** Sends bytes in 8 parts, 60 ms apart; with stall, only the first part comes until the test ends. */
  private void serve(String path, byte[] bytes, boolean stall) {
    server.on(path, (ex, hit) -> {
      // Sending the full length up front lets the client turn bytes received into a progress
      // fraction.
      ex.sendResponseHeaders(200, bytes.length);
      OutputStream out = ex.getResponseBody();
      // The last part takes the remainder: for 64 KiB every part is 8192 bytes, for 100 bytes
      // seven parts of 12 and a last one of 16.
      int part = bytes.length / 8;
      for (int i = 0; i < 8; i++) {
        out.write(bytes, i * part, i < 7 ? part : bytes.length - 7 * part);
        out.flush();
        if (stall) {
          // Waits for hold to reach zero or 20 s, whichever comes first.
          hold.await(20, TimeUnit.SECONDS);
        }
        // About 480 ms in all, so progress is sampled several times before the end.
        Thread.sleep(60);
      }
      out.close();
    });
  }

  private DownloadTaskHelper.FileDownloader downloader(String path, File destination) {
    return new DownloadTaskHelper.FileDownloader().setURI(URI.create(server.url(path)))
        .setKey(DownloadKey.Guid.make(path)).setMonitor(monitor).setDestination(destination);
  }

  @Before
  public void setUp() throws IOException {
    PfCommons.init(RuntimeEnvironment.getApplication(), null);
    server = new LocalServer();
    // Init resolves at once, so the tests only exercise the download itself.
    manager = new NetworkTaskManager(handler -> Futures.immediateFuture(null));
  }

  @After
  public void tearDown() {
    // Releasing hold before stopping the server lets a stalled handler finish its loop.
    hold.countDown();
    server.close();
  }

  @Test
  public void downloadsFileReportingProgress() throws Exception {
    byte[] bytes = data(64 * 1024);
    serve("/file.bin", bytes, false);
    File file = new File(tmp.getRoot(), "file.bin");
    List<Double> progress = new CopyOnWriteArrayList<>();

    // toSingle forwards each progress report to the callback and completes with the report.
    DownloadReport.CompleteReport report = downloader("/file.bin", file).startDownload(manager)
        .toSingle(p -> progress.add(p.getProgress())).blockingGet();

    assertEquals(file, report.getFile());
    assertEquals(DownloadKey.Guid.make("/file.bin"), report.getKey());
    assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    // The last report must be exactly 1.0 and, as the loop checks, reports never go down.
    assertEquals(1.0, progress.get(progress.size() - 1), 0);
    assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 1));
    for (int i = 1; i < progress.size(); i++) {
      assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
    }
    // A plain download is expected to report no "available" event.
    assertEquals(List.of("click", "start", "complete"), events);
    // The transfer goes to the destination path plus ".part", which must be gone once complete.
    assertFalse(new File(file.getPath() + ".part").exists());
  }

  @Test
  public void downloadsZipAndUnzipsIt() throws Exception {
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      // This entry uses the default compression, unlike the stored entries in UnzipHelperTest.
      out.putNextEntry(new ZipEntry("look/template.xml"));
      out.write("<look/>".getBytes(StandardCharsets.UTF_8));
    }
    serve("/look.zip", zip.toByteArray(), false);
    File folder = new File(tmp.getRoot(), "look");

    // The archive lands at look_tmp, setWithUnZip names the target folder, and the report's file
    // is that folder.
    File result = downloader("/look.zip", new File(tmp.getRoot(), "look_tmp")).setWithUnZip(folder)
        .startDownload(manager).toFuture(null).get(20, TimeUnit.SECONDS).getFile();

    assertEquals(folder, result);
    assertEquals("<look/>", new String(Files.readAllBytes(new File(folder, "look/template.xml").toPath()), StandardCharsets.UTF_8));
    assertTrue(new File(folder, ".nomedia").exists());
  }

  @Test
  public void cancelStopsTheTransferAndLeavesNoFile() throws Exception {
    serve("/big.bin", data(64 * 1024), true);
    File file = new File(tmp.getRoot(), "big.bin");
    CountDownLatch started = new CountDownLatch(1);
    DownloadHandle handle = downloader("/big.bin", file).startDownload(manager);
    // The latch opens on the first nonzero progress, when the server has sent its first part and
    // is stalled.
    ListenableFuture<DownloadReport.CompleteReport> report = handle.toFuture(p -> {
      if (p > 0) {
        started.countDown();
      }
    });
    assertTrue(started.await(10, TimeUnit.SECONDS));

    // Once cancel returns true, the future is expected to end with a CancellationException.
    assertTrue(handle.cancel());
    assertTrue(handle.isCancelled());
    try {
      report.get(10, TimeUnit.SECONDS);
      fail();
    } catch (CancellationException expected) {
    }
    hold.countDown();
    // Abort and removal of the partial file can happen after cancel returns, so the loop polls up
    // to 100 times 50 ms, 5 s in all.
    for (int i = 0; i < 100 && (!events.contains("abort") || new File(file.getPath() + ".part").exists()); i++) {
      Thread.sleep(50);
    }
    assertTrue(events.toString(), events.contains("abort"));
    assertFalse(new File(file.getPath() + ".part").exists());
    assertFalse(file.exists());
  }

  @Test
  public void missingFileFailsTheDownload() throws Exception {
    server.on("/none.zip", (ex, hit) -> LocalServer.reply(ex, 404, "no"));
    DownloadHandle handle = downloader("/none.zip", new File(tmp.getRoot(), "none")).startDownload(manager);
    try {
      handle.toFuture(null).get(10, TimeUnit.SECONDS);
      fail();
    } catch (ExecutionException e) {
      // toFuture wraps the failure in an ExecutionException while toSingle's blockingGet wraps it
      // in a RuntimeException; both must carry an IOException.
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
    }
    try {
      handle.toSingle().blockingGet();
      fail();
    } catch (RuntimeException e) {
      assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
    }
    // A failed request is expected to report no "start" event.
    assertEquals(List.of("click", "failed IOException"), events);
  }
}
