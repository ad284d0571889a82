/*
 * Immutable key and value pair describing a download. One subtype carries progress as a Double and
 * the other carries the finished file. Both parts are null-checked at construction, and the
 * package-private constructors keep creation inside this package.
 */
package com.renvivel.common.network;

import com.renvivel.common.java7.Objects;

import java.io.File;

public class DownloadReport<K, V> {

    final K key;
    final V value;

    DownloadReport(K key, V value) {
        this.key = Objects.requireNonNull(key);
        this.value = Objects.requireNonNull(value);
    }

    public final K getKey() {
        return key;
    }

    public final V getValue() {
        return value;
    }

    public static class ProgressReport extends DownloadReport<DownloadTask.Key, Double> {

        ProgressReport(DownloadTask.Key key, Double value) {
            super(key, value);
        }

        public double getProgress() {
            // Unboxing never meets null, because the constructor rejects a null value.
            return value;
        }

    }

    public static class CompleteReport extends DownloadReport<DownloadTask.Key, File> {

        CompleteReport(DownloadTask.Key key, File value) {
            super(key, value);
        }

        public File getFile() {
            return value;
        }

    }
}
