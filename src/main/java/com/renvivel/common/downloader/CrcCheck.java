/*
 * Accumulates a CRC-32 over every chunk a VerifiedFileOutputStream writes and fails verification
 * when the sum differs from the expected value.
 */
package com.renvivel.common.downloader;

import com.renvivel.common.io.VerifiedFileOutputStream;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Checks the CRC-32 of the written bytes against the one a zip entry declares.
 */
final class CrcCheck implements VerifiedFileOutputStream.Verifier {
    private final long expected;
    /**
     * Sums across update calls, so the value covers all bytes in the order they were written.
     */
    private final CRC32 crc = new CRC32();

    CrcCheck(long expected) {
        this.expected = expected;
    }

    @Override
    public void update(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    @Override
    public void verify() throws IOException {
        // getValue gives the unsigned 32-bit sum as a long, so expected must be in the range 0 to
        // 2^32-1 or it never matches.
        if (crc.getValue() != expected) {
            throw new IOException("CRC mismatch: expected=" + Long.toHexString(expected) + ", actual=" + Long.toHexString(crc.getValue()));
        }
    }
}
