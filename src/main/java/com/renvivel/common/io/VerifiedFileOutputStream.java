package com.renvivel.common.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file and, on finish, checks what was written with the verifier, if one is set.
 */
public final class VerifiedFileOutputStream extends OutputStream {

    /**
     * Sees every byte written, then judges them.
     */
    public interface Verifier {
        void update(byte[] b, int off, int len);

        /**
         * @throws IOException when the bytes seen are not the expected ones
         */
        void verify() throws IOException;
    }

    private final OutputStream out;
    private Verifier verifier;

    public VerifiedFileOutputStream(File file) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(file));
    }

    /**
     * Only bytes written after this call are seen by the verifier.
     */
    public void setVerifier(Verifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public void write(int b) throws IOException {
        // Goes through the array form so the verifier also sees single bytes.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The file is written before the verifier sees the bytes, so a failing verify leaves them
        // in the file.
        out.write(b, off, len);
        if (verifier != null) {
            verifier.update(b, off, len);
        }
    }

    /**
     * Flushes the file and verifies it; throws IOException on a mismatch.
     */
    public void finish() throws IOException {
        // Flushed first so the file on disk holds everything that was verified.
        out.flush();
        if (verifier != null) {
            verifier.verify();
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
