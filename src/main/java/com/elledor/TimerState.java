/*
 * Countdown service states, published through TimerService.state.
 */
package com.elledor;

public enum TimerState {
  RUNNING,
  TERMINATED;
}
