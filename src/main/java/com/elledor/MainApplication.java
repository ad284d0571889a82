/*
 * Boots the app process: the React Native host built here serves the activities through
 * getReactNativeHost, and onCreate readies native libraries and leak and debug tooling, then
 * starts the make-up SDK. The host turns developer support, the new architecture and Hermes on or
 * off from build-config flags and loads the JS entry module "index". The make-up SDK takes its key
 * from the manifest meta-data and reports back only through log lines.
 */
package com.elledor;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.renvivel.perfectlib.Configuration;
import com.renvivel.perfectlib.Functionality;
import com.renvivel.perfectlib.PerfectLib;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // MainReactPackage gives the core modules; AppPackage adds the app's bridges and the camera
      // view.
      return Arrays.asList(new MainReactPackage(), new AppPackage());
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    }

    @Override
    protected Boolean isHermesEnabled() {
      return BuildConfig.IS_HERMES_ENABLED;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader has to be ready before anything loads React's native libraries, so it runs before
    // the tooling and before the host's instance manager is fetched.
    SoLoader.init(this, false);
    LeakCanaryInitializer.initialize(this);
    ReactNativeFlipper.initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
    // Both outcomes of the SDK start are only logged; a failure does not stop onCreate.
    initMakeupSdk(new PerfectLib.InitialCallback() {
      @Override
      public void onInitialized(Set<Functionality> functionalities, Map<String, Throwable> preloadErrors) {
        Log.d("MainApplication", "make-up SDK licensed for " + functionalities);
      }

      @Override
      public void onFailure(Throwable throwable, Map<String, Throwable> preloadErrors) {
        Log.e("MainApplication", "make-up SDK not initialised", throwable);
      }
    });
  }

  /**
   * Starts the make-up SDK with the API key of the manifest's meta-data
   * "com.renvivel.perfectlib.API_KEY" (none is shipped; the SDK's server then refuses).
   */
  void initMakeupSdk(PerfectLib.InitialCallback callback) {
    String apiKey = "";
    // A missing package or meta-data block keeps the fallback key set above instead of stopping
    // start-up.
    try {
      Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
      if (metaData != null) {
        apiKey = metaData.getString("com.renvivel.perfectlib.API_KEY", "");
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("MainApplication", "no package info", e);
    }
    PerfectLib.init(this, Configuration.builder().setApiKey(apiKey).build(), callback);
  }
}
