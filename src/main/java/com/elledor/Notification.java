/*
 * Registers a React Native native module that exposes no methods; JavaScript looks it up by the
 * name getName returns, "Notification".
 */
package com.elledor;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class Notification extends ReactContextBaseJavaModule {

    Notification(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Notification";
    }
}
