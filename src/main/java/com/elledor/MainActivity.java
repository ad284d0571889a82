/*
 * Names the JS component, "elledor", that this activity's React root renders.
 */
package com.elledor;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  @Override
  protected String getMainComponentName() {
    return "elledor";
  }
}
