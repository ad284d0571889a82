package com.elledor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elledor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 135;
  public static final String VERSION_NAME = "4.3";

  public static final Boolean ENABLE_EVENT_LOGGER = false;
  public static final Boolean ENABLE_NETWORK_LOGGER = ENABLE_EVENT_LOGGER;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
