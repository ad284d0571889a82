package com.renvivel.common.network;

import com.renvivel.common.java7.Objects;

/**
 * Keys of downloads.
 */
public final class DownloadKey {

    /**
     * The key of a download nothing needs to tell apart; it equals only itself.
     */
    public static final DownloadTask.Key NULL = new DownloadTask.Key() {
        @Override
        public boolean equals(Object o) {
            // Identity only, so NULL never matches a Guid or another key.
            return o == this;
        }

        @Override
        public int hashCode() {
            // A constant hash is enough for a key equal only to itself.
            return 0;
        }

        @Override
        public String toString() {
            return "DownloadKey.NULL";
        }
    };

    /**
     * The key of the download of one item, equal for the same GUID.
     */
    public static final class Guid extends DownloadTask.Key {
        private final String guid;

        private Guid(String guid) {
            this.guid = Objects.requireNonNull(guid, "guid can't be null");
        }

        public static DownloadTask.Key make(String guid) {
            return new Guid(guid);
        }

        @Override
        public boolean equals(Object o) {
            // instanceof also rejects null, so equals(null) is false.
            return o instanceof Guid && guid.equals(((Guid) o).guid);
        }

        @Override
        public int hashCode() {
            return guid.hashCode();
        }

        @Override
        public String toString() {
            return "DownloadKey.Guid(" + guid + ")";
        }
    }

    private DownloadKey() {
    }
}
