/*
 * Checks the cache cleanup using three installed looks of about 600 KB each, plus two image files:
 * one with no database row and one with a row. The cleanup should remove the oldest looks until
 * the limit holds and delete images the download table does not list. When its token is already
 * cancelled, it should end with a skip error and delete nothing.
 */
package com.renvivel.perfectlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvivel.perfectlib.internal.SkipCallbackException;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.camera.panel.LookInstaller;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageInfo;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.perfectlib.ph.template.MakeupTemplateParser;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.DownloadFolderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest extends ContentTestBase {

  /** Installs a look whose folder holds about 600 KB. */
  private void install(String guid, int id) throws Exception {
    MakeupMetadata metadata = new MakeupMetadata(look(guid, "Look", "2024-01-02T00:00:00Z").put("id", id));
    File zip = File.createTempFile("look" + guid, ".zip");
    // 600 * 1024 NUL chars replaced by 'x' give a 614400-byte padding file, which makes each look
    // big enough to count against the limit.
    Files.write(zip.toPath(), zip("makeup_template.xml", "<makeup version=\"4.0\"><look guid=\"" + guid + "\"/></makeup>",
        "pad.txt", new String(new char[600 * 1024]).replace('\0', 'x')));
    // The install runs on a worker thread and the test blocks until it completes.
    onWorker(() -> LookInstaller.create(metadata, zip).install().toSingle().blockingGet());
    // The pause keeps consecutive installs apart in time, so L1, L2 and L3 have a defined order
    // from oldest to newest.
    Thread.sleep(5);
  }

  @Test
  public void cleansUpTheOldestLooksToTheLimitAndImagesNoRowNames() throws Exception {
    install("L1", 1);
    install("L2", 2);
    install("L3", 3);
    File images = new File(DownloadFolderHelper.getImagePath());
    images.mkdirs();
    File loose = new File(images, "loose.png");
    File kept = new File(images, "kept.png");
    Files.write(loose.toPath(), new byte[10]);
    Files.write(kept.toPath(), new byte[10]);
    // Only kept.png gets a download-table row, tied to L3. loose.png has none.
    DownloadImageDao.instance.insert(YMKDatabase.getWritableDatabase(), new DownloadImageInfo.Builder().url("http://h/kept.png")
        .productId("L3").type(DownloadImageDao.Type.LOOK).filePath(kept.getAbsolutePath()).fileSize(10).build());

    // The task never runs; it only serves as a cancellation flag handed to the cleaner.
    FutureTask<Object> cancel = new FutureTask<>(() -> null);
    CacheCleaner.cleanUp(1, cancel).blockingAwait();
    assertNull(MakeupTemplateParser.getLook("L1"));
    assertNull(MakeupTemplateParser.getLook("L2"));
    assertNotNull(MakeupTemplateParser.getLook("L3"));
    assertFalse(loose.exists());
    assertTrue(kept.exists());

    cancel.cancel(false);
    // blockingGet on the completable returns the error it ended with, or null on success. With the
    // token cancelled, the result is a SkipCallbackException and L3 survives even a limit of 0.
    assertTrue(CacheCleaner.cleanUp(0, cancel).blockingGet() instanceof SkipCallbackException);
    assertNotNull(MakeupTemplateParser.getLook("L3"));
    // A fresh token that is not cancelled lets the limit of 0 remove the last look.
    assertNull(CacheCleaner.cleanUp(0, new FutureTask<>(() -> null)).blockingGet());
    assertNull(MakeupTemplateParser.getLook("L3"));
  }
}
