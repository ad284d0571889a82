/*
 * Declares the Java side of a React Native native module registered under the name MoEReactBridge.
 * Each abstract method is exposed to JavaScript through @ReactMethod and must be implemented by a
 * concrete subclass. @DoNotStrip keeps these methods from being removed by ProGuard shrinking, so
 * JavaScript can still reach them in release builds. Most methods return nothing and take one
 * string argument. Only getSelfHandledInApps and deleteUser also take a Promise, through which
 * their result reaches JavaScript asynchronously.
 */
package com.moengage.react;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

@SuppressWarnings("ALL")
public abstract class NativeMoEngageSpec extends ReactContextBaseJavaModule implements ReactModuleWithSpec, TurboModule {
  /**
   * JavaScript looks the module up by this name, so changing it breaks every caller on the
   * JavaScript side.
   */
  public static final String NAME = "MoEReactBridge";

  public NativeMoEngageSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @DoNotStrip
  @ReactMethod
  public abstract void initialize(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void logout(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void setUserAttribute(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void setAlias(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void trackEvent(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void optOutDataTracking(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void updateSdkState(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void onOrientationChanged();

  @DoNotStrip
  @ReactMethod
  public abstract void resetAppContext(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void setAppContext(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void showInApp(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void showNudge(String accId);

  /**
   * The result goes back through the promise instead of a return value, because bridge methods run
   * asynchronously.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void getSelfHandledInApps(String accId, Promise promise);

  @DoNotStrip
  @ReactMethod
  public abstract void updateSelfHandledInAppStatus(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void getSelfHandledInApp(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void updatePushPermissionRequestCountAndroid(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void requestPushPermissionAndroid();

  @DoNotStrip
  @ReactMethod
  public abstract void pushPermissionResponseAndroid(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void navigateToSettingsAndroid();

  @DoNotStrip
  @ReactMethod
  public abstract void registerForPush();

  @DoNotStrip
  @ReactMethod
  public abstract void registerForProvisionalPush();

  @DoNotStrip
  @ReactMethod
  public abstract void setAppStatus(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void setupNotificationChannels();

  @DoNotStrip
  @ReactMethod
  public abstract void passFcmPushToken(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void passFcmPushPayload(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void passPushKitPushToken(String accId);

  @DoNotStrip
  @ReactMethod
  public abstract void deviceIdentifierTrackingStatusUpdate(String platform);

  /**
   * Like getSelfHandledInApps, this reports its outcome through the promise instead of returning
   * it.
   */
  @DoNotStrip
  @ReactMethod
  public abstract void deleteUser(String platform, Promise promise);

  /**
   * addListener and removeListeners are the hooks that React Native's NativeEventEmitter calls
   * when JavaScript subscribes to and unsubscribes from events.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void addListener(String eventName);

  /**
   * The count arrives as a double because JavaScript numbers cross the bridge as doubles.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);
}
