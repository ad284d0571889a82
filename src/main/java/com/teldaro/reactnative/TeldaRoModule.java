/*
 * Exposes the TeldaRo SDK to JavaScript under the module name "TeldaRo". configure hands the SDK
 * the application context together with the key, and track reports each survey state back to
 * JavaScript through a callback. Both survey presenters need the current activity to be a
 * FragmentActivity.
 */
package com.teldaro.reactnative;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.teldaro.TeldaRo;

import javax.annotation.Nullable;

/**
 * React Native bridge over the TeldaRo SDK singleton; every method forwards to TeldaRo.INSTANCE,
 * so state lives in the SDK, not here.
 */
public class TeldaRoModule extends ReactContextBaseJavaModule {
  /**
   * Kept so that configure can pass the application context on to the SDK.
   */
  private final ReactApplicationContext reactContext;

  public TeldaRoModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "TeldaRo";
  }

  /**
   * Runs as a blocking synchronous call, so JavaScript receives the int directly; because an int
   * cannot hold null, a missing identifier is returned as 0.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public int visitorIdentifier() {
    Integer visitorId = TeldaRo.INSTANCE.getVisitorIdentifier();
    return visitorId == null ? 0 : visitorId;
  }

  @ReactMethod
  public void configure(String apiKey) {
    TeldaRo.INSTANCE.configure(reactContext, apiKey);
  }

  @ReactMethod
  public void presentSurvey() {
    // With no current activity, or one that is not a FragmentActivity, the call does nothing and
    // reports no error.
    FragmentActivity fragmentActivity = getFragmentActivity();
    if (fragmentActivity != null) {
      TeldaRo.INSTANCE.presentSurvey(fragmentActivity);
    }
  }

  @ReactMethod
  public void track(final String event, final Callback surveyStateCallback) {
    // The SDK listener must return a value, hence return null; each state reaches JavaScript as
    // its enum constant's name string.
    TeldaRo.INSTANCE.track(event, surveyState -> {
        surveyStateCallback.invoke(surveyState.name());
        return null;
      });
  }

  @ReactMethod
  public void setEmailAddress(String emailAddress) {
    TeldaRo.INSTANCE.setEmailAddress(emailAddress);
  }

  @ReactMethod
  public void setVisitorAttribute(String key, String value) {
    TeldaRo.INSTANCE.setVisitorAttribute(key, value);
  }

  @ReactMethod
  public void setUserIdentifier(String userIdentifier) {
    TeldaRo.INSTANCE.setUserIdentifier(userIdentifier);
  }

  @ReactMethod
  public void presentDebugSurvey() {
    FragmentActivity fragmentActivity = getFragmentActivity();
    if (fragmentActivity != null) {
      TeldaRo.INSTANCE.presentDebugSurvey(fragmentActivity);
    }
  }

  @ReactMethod
  public void logout() {
    TeldaRo.INSTANCE.logout();
  }

  @Nullable
  private FragmentActivity getFragmentActivity() {
    Activity activity = getCurrentActivity();
    // instanceof is false for null, so a missing activity also yields null.
    return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
  }
}
