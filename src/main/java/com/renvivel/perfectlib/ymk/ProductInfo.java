/*
 * Immutable identity of the SDK, with a shared default instance held in current.
 */
package com.renvivel.perfectlib.ymk;

/**
 * The SDK's identity as sent with every server request.
 */
public final class ProductInfo {
    /**
     * Volatile, so an instance swapped in on one thread is seen by others; all fields are final,
     * so an instance is never changed in place.
     */
    public static volatile ProductInfo current = new ProductInfo("Android", "PerfectLib", "4.2.0.64111619", "SDK");

    public final String platform;
    public final String product;
    public final String version;
    public final String versionType;

    public ProductInfo(String platform, String product, String version, String versionType) {
        this.platform = platform;
        this.product = product;
        this.version = version;
        this.versionType = versionType;
    }
}
