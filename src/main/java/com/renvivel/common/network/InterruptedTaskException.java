package com.renvivel.common.network;

/**
 * Thrown inside a task whose future was cancelled or whose thread was interrupted.
 */
public class InterruptedTaskException extends RuntimeException {
}
