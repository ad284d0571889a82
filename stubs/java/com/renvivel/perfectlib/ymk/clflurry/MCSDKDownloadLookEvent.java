/*
 * Gathers a look download's status, source, guid, file size, elapsed time and ignore flag through
 * a chained builder, whose send() reports them together.
 */
package com.renvivel.perfectlib.ymk.clflurry;

import android.util.Log;

/**
 * Stand-in for the vendor's analytics event of a look download (the analytics service can't be
 * had here): send() writes the event to the log.
 */
public final class MCSDKDownloadLookEvent {
    public enum Status {START_DOWNLOAD, COMPLETE_DOWNLOAD, FAIL_DOWNLOAD}

    public enum Source {LOOK, SKU}

    private MCSDKDownloadLookEvent() {
    }

    public static final class Builder {
        private final Status status;
        private final Source source;
        private long fileSize;
        private String guid;
        private long diffTimeMs;
        private boolean ignore;

        public Builder(Status status, Source source) {
            this.status = status;
            this.source = source;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setDiffTimeMs(long diffTimeMs) {
            this.diffTimeMs = diffTimeMs;
            return this;
        }

        public Builder setIgnore(boolean ignore) {
            this.ignore = ignore;
            return this;
        }

        public void send() {
            Log.d("MCSDKDownloadLookEvent", "status=" + status + ", source=" + source + ", guid=" + guid
                    + ", fileSize=" + fileSize + ", diffTimeMs=" + diffTimeMs + ", ignore=" + ignore);
        }
    }
}
