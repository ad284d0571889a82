/*
 * Runs LookHandler against the test server. It covers checking whether the stored list is out of
 * date, syncing, listing, downloading single looks and batches, per-GUID status, and deleting or
 * clearing. Makeup and nail looks are kept apart, with nail looks held by the handler's
 * nailHandler. Each helper registers a callback that stores its outcome in an AtomicReference,
 * then idles the main looper until the outcome appears, so results are read only after the
 * callbacks ran.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LookHandlerTest extends ContentTestBase {
  private LookHandler handler;

  /**
   * Gives the boolean from onSuccess or the Throwable from onFailure, whichever the handler calls.
   */
  private Object check(LookType type) throws Exception {
    AtomicReference<Object> result = new AtomicReference<>();
    handler.checkNeedToUpdate(type, new LookHandler.CheckNeedToUpdateCallback() {
      @Override public void onSuccess(boolean needToUpdate) { result.set(needToUpdate); }
      @Override public void onFailure(Throwable throwable) { result.set(throwable); }
    });
    return await(result);
  }

  /**
   * Returns without waiting, so a test can act while the sync is still running and await the
   * reference later.
   */
  private AtomicReference<Object> startSync(LookType type) {
    AtomicReference<Object> result = new AtomicReference<>();
    handler.syncServer(type, new LookHandler.SyncServerCallback() {
      @Override public void onSuccess() { result.set("synced"); }
      @Override public void onFailure(Throwable throwable) { result.set(throwable); }
    });
    return result;
  }

  /**
   * A failure gives only its message, so tests compare it as a string.
   */
  private Object list(LookType type) throws Exception {
    AtomicReference<Object> result = new AtomicReference<>();
    handler.getList(type, new LookHandler.GetListCallback() {
      @Override public void onSuccess(List<LookInfo> lookInfoList) { result.set(lookInfoList); }
      @Override public void onFailure(Throwable throwable) { result.set(throwable.getMessage()); }
    });
    return await(result);
  }

  /** Downloads the looks by GUID; gives [looks, errors, last progress]. */
  private List<Object> downloadLooks(String... guids) throws Exception {
    AtomicReference<List<Object>> result = new AtomicReference<>();
    // Progress goes into a synchronized list because the handler may report it from a thread other
    // than the test's. The last entry is read when onComplete runs; if there were no entries, that
    // read would throw.
    List<String> progress = Collections.synchronizedList(new ArrayList<>());
    handler.downloadLooks(Arrays.asList(guids), new LookHandler.DownloadLooksCallback() {
      @Override public void onComplete(Map<String, LookInfo> lookInfos, Map<String, Throwable> errors) {
        // Copying into TreeMaps orders the GUIDs, so the results compare as fixed strings.
        result.set(Arrays.asList(new TreeMap<>(lookInfos).keySet(), new TreeMap<>(errors), progress.get(progress.size() - 1)));
      }
      @Override public void progress(int completed, int total) { progress.add(completed + "/" + total); }
    });
    return await(result);
  }

  @Test
  public void checksSyncsAndListsLooksOfEachType() throws Exception {
    servedLook("L1", "Look", "2024-01-02T00:00:00Z");
    servedLook("L2", "Look", "2024-01-03T00:00:00Z");
    servedLook("N1", "NailLook", "2024-01-04T00:00:00Z");
    handler = LookHandler.getInstance();
    // Before any sync, the check reports that an update is needed. After syncing the same type, it
    // does not.
    assertEquals(true, check(LookType.MAKEUP));
    assertEquals("synced", await(startSync(LookType.MAKEUP)));
    assertEquals(false, check(LookType.MAKEUP));
    assertEquals("[LookInfo{Guid=L1, Name=look L1, isDownloaded=false}, LookInfo{Guid=L2, Name=look L2, isDownloaded=false}]",
        String.valueOf(list(LookType.MAKEUP)));
    // The nail list is synced apart from the makeup list: syncing MAKEUP left NAIL still needing
    // an update, and the nail list holds only N1.
    assertEquals(true, check(LookType.NAIL));
    assertEquals("synced", await(startSync(LookType.NAIL)));
    assertEquals(false, check(LookType.NAIL));
    assertEquals("[LookInfo{Guid=N1, Name=look N1, isDownloaded=false}]", String.valueOf(list(LookType.NAIL)));
    servedLook("L3", "Look", "2024-01-05T00:00:00Z");
    // A newer look on the server makes the makeup check report an update again.
    assertEquals(true, check(LookType.MAKEUP));
  }

  @Test
  public void listingWaitsForTheSyncAndASyncWithoutServerFails() throws Exception {
    handler = LookHandler.getInstance();
    AtomicReference<Object> sync = startSync(LookType.MAKEUP);
    // Listing while a sync of the same type is running fails with this message.
    assertEquals("Data is synchronizing.", list(LookType.MAKEUP));
    await(sync);
    // With the server closed, both sync and check end in onFailure.
    server.close();
    assertTrue(await(startSync(LookType.MAKEUP)) instanceof Throwable);
    assertTrue(check(LookType.NAIL) instanceof Throwable);
  }

  @Test
  public void downloadsALookAndTellsWhichLooksAreOutdated() throws Exception {
    servedLook("L1", "Look", "2024-01-02T00:00:00Z");
    // L2 is listed on the server but has no package.
    server.putLook(look("L2", "Look", "2024-01-03T00:00:00Z"));
    handler = LookHandler.getInstance();
    await(startSync(LookType.MAKEUP));
    LookInfo l1 = ((List<LookInfo>) list(LookType.MAKEUP)).get(0);
    AtomicReference<Object> done = new AtomicReference<>();
    List<Double> progress = Collections.synchronizedList(new ArrayList<>());
    handler.download(l1, new LookHandler.DownloadCallback() {
      @Override public void progress(double value) { progress.add(value); }
      @Override public void onSuccess() { done.set("downloaded"); }
      @Override public void onFailure(Throwable throwable) { done.set(throwable); }
    });
    assertEquals("downloaded", await(done));
    assertTrue(l1.isDownloaded());
    // After the download, the name comes from the package's template ("n" plus the GUID) instead
    // of the metadata name.
    assertEquals("nL1", l1.getName());

    AtomicReference<Object> statuses = new AtomicReference<>();
    LookHandler.CheckNeedToUpdateWithGuidsCallback callback = new LookHandler.CheckNeedToUpdateWithGuidsCallback() {
      @Override public void onSuccess(Map<String, MakeupItemStatus> statusMap) { statuses.set(new TreeMap<>(statusMap)); }
      @Override public void onFailure(Throwable throwable) { statuses.set(throwable); }
    };
    // L1 is downloaded and current, L2 is known but not downloaded, and L9 is unknown.
    handler.checkNeedToUpdateWithGuids(Arrays.asList("L1", "L2", "L9"), callback);
    assertEquals("{L1=UPDATED, L2=OUTDATED, L9=NOT_FOUND}", String.valueOf(await(statuses)));
    servedLook("L1", "Look", "2024-02-01T00:00:00Z");
    // The reference is reset so that await waits for the second callback instead of returning the
    // first map.
    statuses.set(null);
    handler.checkNeedToUpdateWithGuids(Collections.singletonList("L1"), callback);
    // The server now has L1 with a later lastModified than the downloaded copy, so it reads as
    // outdated.
    assertEquals("{L1=OUTDATED}", String.valueOf(await(statuses)));
  }

  @Test
  public void downloadsLooksByGuidWithTheirFailuresThenDeletesAndClears() throws Exception {
    servedLook("L1", "Look", "2024-01-02T00:00:00Z");
    server.putLook(look("L2", "Look", "2024-01-03T00:00:00Z"));
    // L3's downloadUrl points at a file the server does not hold, so its download fails.
    server.putLook(look("L3", "Look", "2024-01-03T00:00:00Z").put("downloadUrl", server.domain() + "/files/none.zip"));
    servedLook("N1", "NailLook", "2024-01-04T00:00:00Z");
    handler = LookHandler.getInstance();
    // L1 and N1 succeed. L2 has no package, L3's file is missing, and L9 is not on the server.
    List<Object> result = downloadLooks("L1", "L2", "L3", "L9", "N1");
    assertEquals("[L1, N1]", String.valueOf(result.get(0)));
    assertEquals("[L2, L3, L9]", String.valueOf(((Map<?, ?>) result.get(1)).keySet()));
    assertTrue(String.valueOf(((Map<?, ?>) result.get(1)).get("L9")).contains("LookNotFoundException"));
    // Progress counts failures as completed, so for five GUIDs it ends at 5/5.
    assertEquals("5/5", result.get(2));
    assertTrue(handler.looks.containsKey("L1") && !handler.looks.containsKey("N1"));
    assertTrue(handler.nailHandler.looks.containsKey("N1") && !handler.nailHandler.looks.containsKey("L1"));
    // Downloading a look that is already downloaded succeeds again.
    assertEquals("[L1]", String.valueOf(downloadLooks("L1").get(0)));

    AtomicReference<Object> infos = new AtomicReference<>();
    handler.getLookInfosWithGuids(Arrays.asList("L1", "L2", "N1"), lookInfos -> infos.set(lookInfos));
    // Only downloaded looks come back, across both types, so L2 is left out.
    assertEquals("[LookInfo{Guid=L1, Name=nL1, isDownloaded=true}, LookInfo{Guid=N1, Name=nN1, isDownloaded=true}]",
        String.valueOf(await(infos)));

    AtomicReference<Object> deleted = new AtomicReference<>();
    handler.deleteLooks(Collections.singletonList("L1"), () -> deleted.set("deleted"));
    assertEquals("deleted", await(deleted));
    assertEquals(null, MakeupTemplateParser.getLook("L1"));
    assertFalse(handler.looks.containsKey("L1"));

    AtomicReference<Object> cleared = new AtomicReference<>();
    // Clearing the nail type removes N1. With L1 already deleted, no usage records remain.
    handler.clearAll(LookType.NAIL, () -> cleared.set("cleared"));
    assertEquals("cleared", await(cleared));
    assertEquals(null, MakeupTemplateParser.getLook("N1"));
    assertTrue(IdUsageDao.getAllRecords(YMKDatabase.getReadableDatabase()).isEmpty());
  }
}
