// Stand-in for the Firebase Performance URL-connection hook (firebase-perf is not served by the
// registry): it measures nothing and hands the connection back.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }

    private FirebasePerfUrlConnection() {
    }
}
