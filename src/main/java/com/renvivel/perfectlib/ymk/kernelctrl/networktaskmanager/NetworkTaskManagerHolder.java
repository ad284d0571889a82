package com.renvivel.perfectlib.ymk.kernelctrl.networktaskmanager;

import com.renvivel.common.network.NetworkTaskManager;

/**
 * Helper class to hold NetworkTaskManager.
 */
public final class NetworkTaskManagerHolder {

    /**
     * Lazy holder that only load NetworkTaskManager when it is really needed.
     */
    private static final class ManagerHolder {
        /**
         * Built during the first get(), so the network manager and its init-domain handler are
         * never created unless something asks for the manager.
         */
        private static final NetworkTaskManager manager = new NetworkTaskManager(getInitDomainHandler());

        private ManagerHolder() {
        }
    }

    /**
     * Lazy holder that only load InitDomainHandler when it is really needed.
     */
    private static final class HandlerHolder {
        /**
         * A separate holder lets getInitDomainHandler() be called on its own without also building
         * the NetworkTaskManager.
         */
        private static final InitDomainHandler handler = new InitDomainHandler();

        private HandlerHolder() {
        }
    }

    /**
     * Returns our holding NetworkTaskManager, created lazily on first use.
     */
    public static NetworkTaskManager get() {
        // The JVM initializes ManagerHolder once under its class-init lock, so concurrent callers
        // all receive the same instance.
        return ManagerHolder.manager;
    }

    /**
     * Returns the same handler instance that the shared NetworkTaskManager was built with, so both
     * always see one shared object.
     */
    public static InitDomainHandler getInitDomainHandler() {
        return HandlerHolder.handler;
    }

    private NetworkTaskManagerHolder() {
    }

}
