/*
 * Accepts an Application and performs no work with it.
 */
package com.elledor;

import android.app.Application;

public class LeakCanaryInitializer {
    public static void initialize(Application application) {
    }
}
