/*
 * Supplies React Native with the app's native modules and its one view manager; MainApplication's
 * host lists this package next to the stock one, and React calls both methods when it builds the
 * bridge.
 */
package com.elledor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lantezo.wrapper.MakeupCamManager;
import com.moengage.react.MoEReactBridge;
import com.teldaro.reactnative.TeldaRoModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's own React Native modules and views.
 */
public class AppPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext context) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new Notification(context));
    modules.add(new MoEReactBridge(context));
    modules.add(new TeldaRoModule(context));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext context) {
    List<ViewManager> managers = new ArrayList<>();
    // MakeupCamManager makes the camera view that JS creates by the name MakeupCamView.
    managers.add(new MakeupCamManager());
    return managers;
  }
}
