/*
 * Stand-in for Firebase Performance's URL connection wrapper (firebase-perf is not served here):
 * records no timing and hands the connection it is given back unchanged.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
  public static Object instrument(Object connection) {
    return connection;
  }
}
