package com.elledor;

/**
 * MainApplication on the JVM: React Native's native loader (SoLoader) and its instance manager
 * cannot load here, so onCreate runs the app's other start-up steps only.
 */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    // Only LeakCanary's start-up runs here; super.onCreate is never called.
    LeakCanaryInitializer.initialize(this);
  }
}
