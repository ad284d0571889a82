package com.renvivel.perfectlib.internal;

import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.NetworkManager;

import java.io.IOException;

/**
 * Turns errors into the ones reported to the SDK's callers.
 */
public final class InternalErrorRetriever {

    private InternalErrorRetriever() {
    }

    /**
     * An I/O error while no network is connected is reported as a no-network error that carries
     * it; anything else is returned unchanged.
     */
    public static Throwable wrapNoNetworkExceptionIfNecessary(final Throwable throwable) {
        // Only I/O errors are wrapped, and only while disconnected; an I/O error with the network
        // up passes through unchanged.
        if (throwable instanceof IOException && !NetworkManager.isConnected()) {
            return new NoNetworkException(throwable);
        }
        return throwable;
    }

    /**
     * Still an IOException, so code that catches IOException also catches this.
     */
    public static final class NoNetworkException extends IOException {
        NoNetworkException(final Throwable cause) {
            super("No network connection.", cause);
        }
    }
}
