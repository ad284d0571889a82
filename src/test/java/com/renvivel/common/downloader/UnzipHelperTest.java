/*
 * Checks UnzipHelper.unzip from a file and from a stream: entries land under the destination
 * folder with their subfolders, a .nomedia file is added, and the staging folder named by the
 * destination plus "_temp" is gone afterwards. On a refused entry or a corrupted one the test
 * expects the call to throw and neither the destination nor the staging folder to remain.
 */
package com.renvivel.common.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipHelperTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A zip of stored (uncompressed) entries: name, content, name, content, ... */
  private static byte[] zip(String... namesAndContents) throws IOException {
    // Stored entries keep their content bytes verbatim in the archive, which the CRC test relies
    // on to find and alter them.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      // Arguments come in pairs; an odd count runs past the end of the array.
      for (int i = 0; i < namesAndContents.length; i += 2) {
        byte[] data = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
        ZipEntry entry = new ZipEntry(namesAndContents[i]);
        // For STORED entries ZipOutputStream needs the size and CRC set before putNextEntry.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
      }
    }
    return bytes.toByteArray();
  }

  private static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void unzipsEntriesIntoPlace() throws IOException {
    File zipFile = tmp.newFile("look.zip");
    // The second entry sits in a subfolder, so unzip must create images/ itself.
    Files.write(zipFile.toPath(), zip("template.xml", "<look/>", "images/eye.png", "png"));
    File dst = new File(tmp.getRoot(), "look");

    UnzipHelper.unzip(zipFile, dst);

    assertEquals("<look/>", read(new File(dst, "template.xml")));
    assertEquals("png", read(new File(dst, "images/eye.png")));
    assertTrue(new File(dst, ".nomedia").exists());
    assertFalse(new File(dst.getPath() + "_temp").exists());
  }

  @Test
  public void entryLeavingTheFolderIsRefusedAndNothingStays() throws IOException {
    File dst = new File(tmp.getRoot(), "look");
    try {
      // The first entry is harmless; the test expects that even it is not left behind once the
      // second one is refused.
      UnzipHelper.unzip(new ByteArrayInputStream(zip("ok.txt", "fine", "../evil.txt", "owned")), dst);
      fail();
    } catch (SecurityException expected) {
    }
    assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    assertFalse(dst.exists());
    assertFalse(new File(dst.getPath() + "_temp").exists());
  }

  @Test
  public void corruptedEntryFailsItsCrcAndNothingStays() throws IOException {
    byte[] bytes = zip("a.txt", "original");
    // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset; the name is
    // "a.txt", so the first match is the stored content.
    String text = new String(bytes, StandardCharsets.ISO_8859_1);
    int at = text.indexOf("original");
    // Changing 'o' to 'O' keeps the size but no longer matches the CRC written for the entry.
    bytes[at] = 'O';
    File dst = new File(tmp.getRoot(), "look");
    try {
      UnzipHelper.unzip(new ByteArrayInputStream(bytes), dst);
      fail();
    } catch (Exception e) {
      // unzip lets the IOException through undeclared
      assertTrue(String.valueOf(e), e instanceof IOException && e.getMessage().contains("CRC"));
    }
    assertFalse(dst.exists());
    assertFalse(new File(dst.getPath() + "_temp").exists());
  }
}
