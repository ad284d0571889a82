/*
 * Holds the server domains received at init and builds request URLs and shared request parameters
 * from them. updateUriDomain(InitResponse) stores the production, testbed and HE domains and picks
 * uriDomain from the testbed preference; the Uris getters prepend uriDomain to fixed service
 * paths, so they need a domain set first. getHeDomainUri uses the HE domain cached from the
 * response, whereas getHeDomainString reads it from preferences. A connectivity check and the
 * status enum parsed by BaseResponse complete the class.
 */
package com.renvivel.perfectlib.ymk.kernelctrl.networkmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renvivel.common.utility.HttpRequest;
import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.ymk.Globals;
import com.renvivel.perfectlib.ymk.ProductInfo;
import com.renvivel.perfectlib.ymk.kernelctrl.networkmanager.task.InitResponse;
import com.renvivel.perfectlib.ymk.kernelctrl.preference.PreferenceHelper;
import com.renvivel.perfectlib.ymk.utility.SettingHelper;
import com.renvivel.thirdparty.com.google.common.base.Preconditions;

import java.net.URI;

public final class NetworkManager {

    /**
     * volatile so a domain written on one thread is seen by request-building code on other
     * threads.
     */
    private static volatile String uriDomain;
    private static volatile String productionDomain;
    private static volatile String testbedDomain;
    private static volatile String heServerDomain;

    public static void updateUriDomain(final InitResponse response) {
        productionDomain = response.getProductionDomain();
        testbedDomain = response.getTestbedDomain();
        heServerDomain = response.getHeServerDomain();
        Log.d("NetworkManager", "Update domain from response, production=" + productionDomain + ", testbed=" + testbedDomain + ", heServerDomain=" + heServerDomain);
        // The testbed preference is read only here, so changing it later has no effect on
        // uriDomain until the next update.
        if (PreferenceHelper.getInstance().isTestbed()) {
            uriDomain = testbedDomain;
        } else {
            uriDomain = productionDomain;
        }

        Log.d("NetworkManager", "Update domain from response, sUriDomain=" + uriDomain);
    }

    /**
     * Sets only the selected domain; the stored production, testbed and HE domains stay as they
     * were.
     */
    public static void updateUriDomain(final String domain) {
        uriDomain = domain;
    }

    public static String getUriDomain() {
        return uriDomain;
    }

    public static String getHeServerDomain() {
        return heServerDomain;
    }

    /**
     * Both placeholder spellings are replaced; for example "${domain}/api" with domain "host"
     * becomes "host/api".
     */
    private static String replaceDomainPlaceholders(String url, String domain) {

        return url.replace("${DOMAIN}", domain)
                  .replace("${domain}", domain);
    }

    public static URI getHeDomainUri(String url) {
        try {

            return URI.create(replaceDomainPlaceholders(url, getHeServerDomain()));

        } catch (Throwable t) {
            // Any failure, such as a result that is not a valid URI, is logged and turned into an
            // empty URI instead of being thrown.
            Log.e("NetworkManager", "getHeDomainUri", t);

            return URI.create("");
        }
    }

    public static String getHeDomainString(String url) {

        String domain = null;

        try {

            // Reads the HE domain from preferences, not from heServerDomain; checkState rejects
            // null or empty so that case goes to the catch block.
            domain = PreferenceHelper.getInstance().getHeServerDomain();

            Preconditions.checkState(!TextUtils.isEmpty(domain));

            return replaceDomainPlaceholders(url, domain);

        } catch (Throwable t) {
            Log.e("NetworkManager", "getHeDomainString failed. domain=" + domain + ", url=" + url, t);

            // On failure the placeholders are removed, leaving a host-less string, e.g.
            // "${DOMAIN}/x" becomes "/x".
            return replaceDomainPlaceholders(url, "");
        }
    }

    /**
     * Each getter reads uriDomain at call time, so URLs follow the latest updateUriDomain call.
     */
    public static final class Uris {
        public static String getLookList() {
            return uriDomain + "/service/sdk/getLookList";
        }

        public static String getMakeupItemListV3() {
            return uriDomain + "/service/V3/getMakeupItemList";
        }

        public static String getMakeupItemByGuidsV2() {
            return uriDomain + "/service/V2/getMakeupItemByGuids";
        }

        public static String getProductMapping() {
            return uriDomain + "/service/sdk/getProductMapping";
        }

        public static String getSkuByGuids() {
            return uriDomain + "/service/sdk/getSkuByGuids";
        }

        public static String getSkuGUIDsByType() {
            return uriDomain + "/service/sdk/getSkuGUIDsByType";
        }

        public static String getIdSystemData() {
            return uriDomain + "/service/V2/getIDSystemData";
        }

        public static String getShadeFinderRecommendInfo() {
            return uriDomain + "/service/sdk/getShadeFinderRecommendInfo";
        }

        public static String getGenericStoreItemList() {
            return uriDomain + "/service/V2/getGenericStoreItemList";
        }

        public static String getGenericStoreItemByGuid() {
            return uriDomain + "/service/V2/getGenericStoreItemByGuid";
        }

        public static String getProductGUIDBySkuGUID() {
            return uriDomain + "/service/V2/getProductGUIDBySkuGUID";
        }

        public static String getProductMaskList() {
            return uriDomain + "/service/V2/getProductMaskList";
        }

        public static String getProductMaskByProductGUIDs() {
            return uriDomain + "/service/V2/getProductMaskByProductGUIDs";
        }

        public static String getAppSetting() {
            return uriDomain + "/service/V2/get-app-setting";
        }

        public static String getGenericTag() {
            return uriDomain + "/service/channel/getGenericTag";
        }

        public static String getSkinCareProduct() {
            return uriDomain + "/service/V2/getSkincareProduct";
        }

        public static String getConditionalInfo() {
            return  uriDomain + "/service/V2/get-conditional-info";
        }

    }

    public static void appendPlatformProductVersionTypeAndOSVersion(final HttpRequest request) {
        request.addPara("platform", ProductInfo.current.platform);
        request.addPara("product", ProductInfo.current.product);
        request.addPara("version", ProductInfo.current.version);
        request.addPara("versiontype", ProductInfo.current.versionType);
        request.addPara("packagename", com.renvivel.perfectlib.ymk.widgetpool.aboutPage.AboutInfo.getPackageName());
    }

    /**
     * Sends the shared product parameters first, then the current language under the key "lang".
     */
    public static void appendHeaderInfos(final HttpRequest request) {
        appendPlatformProductVersionTypeAndOSVersion(request);

        SettingHelper.setupLanguage(request, "lang");
    }

    /**
     * Returns false when the service is missing or not a ConnectivityManager, when there is no
     * active network, or when that network is not connected.
     */
    public static boolean isConnected() {
        final Object systemService = Globals.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (systemService instanceof ConnectivityManager) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * BaseResponse upper-cases the server's "status" string and looks it up here, so "notfound"
     * maps to NOTFOUND; a string matching no constant makes that lookup throw.
     */
    public enum ResponseStatus {
        OK,
        ERROR,
        NOTFOUND,
        EXPIRED,
        EXCEEDLIMITATION,
        NOTALLOWED,
        ;
    }

    public static final class StatusErrorException extends RuntimeException {

    }
}
