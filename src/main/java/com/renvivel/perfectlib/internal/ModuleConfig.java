/*
 * Works out once, when the class loads, which optional feature modules are packaged. It does this
 * by building a provider object for each module from its fully qualified class name. A provider
 * that cannot be loaded or built stays null, and each SUPPORT_ flag is just whether its provider
 * is non-null, so the flags stay fixed for the life of the process. checkModuleVersion later
 * passes every provider to verifyProviderVersions. That method skips absent modules and throws
 * VersionMismatchError on the first present module whose reported version differs from the
 * expected literal.
 */
package com.renvivel.perfectlib.internal;

import android.text.TextUtils;

import com.renvivel.common.utility.Log;
import com.renvivel.perfectlib.exceptions.VersionMismatchError;

public final class ModuleConfig {

    private static final String LOG_TAG = "ModuleConfig";

    /**
     * Each provider is built during static initialization, in declaration order. It is null when
     * the class is missing, has no no-argument constructor, or fails while being built.
     */
    private static final Provider faceTrackingProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleFaceTracking");
    private static final Provider cosmeticProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleCosmetic");
    private static final Provider effectProfileProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleEffectProfile");
    private static final Provider hairCareProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleHairCare");
    private static final Provider productHandlerProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleProductHandler");
    private static final Provider shadeFinderProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleShadeFinder");
    private static final Provider skinCareProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleSkinCare");
    private static final Provider ycpFeaturesProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleYcpFeatures");
    private static final Provider faceAttributeProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleFaceAttribute");
    private static final Provider nailProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleNail");
    private static final Provider nailProfileProvider =
            createProvider("com.renvivel.perfectlib.internal.ModuleNailProfile");

    /**
     * These blank finals are each assigned exactly once in the static block below, as the language
     * requires for static final fields without initializers.
     */
    public static final boolean SUPPORT_FACE_TRACKING;
    public static final boolean SUPPORT_MAKEUP;
    public static final boolean SUPPORT_HAIR_CARE;
    public static final boolean SUPPORT_SHADE_FINDER;
    public static final boolean SUPPORT_SKIN_CARE_3;
    public static final boolean SUPPORT_EFFECT_PROFILE;
    public static final boolean SUPPORT_PRODUCT_HANDLER;
    public static final boolean SUPPORT_YCP_FEATURES;
    public static final boolean SUPPORT_FACE_ATTRIBUTE;
    public static final boolean SUPPORT_NAIL;
    public static final boolean SUPPORT_NAIL_PROFILE;

    static {
        // Static initializers run in textual order, so the provider fields above are already
        // resolved when this block reads them.
        SUPPORT_FACE_TRACKING = faceTrackingProvider != null;
        SUPPORT_MAKEUP = cosmeticProvider != null;
        SUPPORT_HAIR_CARE = hairCareProvider != null;
        SUPPORT_SHADE_FINDER = shadeFinderProvider != null;
        SUPPORT_SKIN_CARE_3 = skinCareProvider != null;
        SUPPORT_EFFECT_PROFILE = effectProfileProvider != null;
        SUPPORT_PRODUCT_HANDLER = productHandlerProvider != null;
        SUPPORT_YCP_FEATURES = ycpFeaturesProvider != null;
        SUPPORT_FACE_ATTRIBUTE = faceAttributeProvider != null;
        SUPPORT_NAIL = nailProvider != null;
        SUPPORT_NAIL_PROFILE = nailProfileProvider != null;
        Log.d(LOG_TAG, "SUPPORT_FACE_TRACKING=" + SUPPORT_FACE_TRACKING);
        Log.d(LOG_TAG, "SUPPORT_MAKEUP=" + SUPPORT_MAKEUP);
        Log.d(LOG_TAG, "SUPPORT_HAIR_CARE=" + SUPPORT_HAIR_CARE);
        Log.d(LOG_TAG, "SUPPORT_SHADE_FINDER=" + SUPPORT_SHADE_FINDER);
        Log.d(LOG_TAG, "SUPPORT_SKIN_CARE_3=" + SUPPORT_SKIN_CARE_3);
        Log.d(LOG_TAG, "SUPPORT_EFFECT_PROFILE=" + SUPPORT_EFFECT_PROFILE);
        Log.d(LOG_TAG, "SUPPORT_PRODUCT_HANDLER=" + SUPPORT_PRODUCT_HANDLER);
        Log.d(LOG_TAG, "SUPPORT_YCP_FEATURES=" + SUPPORT_YCP_FEATURES);
        Log.d(LOG_TAG, "SUPPORT_FACE_ATTRIBUTE=" + SUPPORT_FACE_ATTRIBUTE);
        Log.d(LOG_TAG, "SUPPORT_NAIL=" + SUPPORT_NAIL);
        Log.d(LOG_TAG, "SUPPORT_NAIL_PROFILE=" + SUPPORT_NAIL_PROFILE);
    }

    /**
     * Returns a new provider or null and never throws. A missing class is logged at debug level as
     * an expected absence, while every other failure is logged as an error.
     */
    private static Provider createProvider(String providerClassName) {
        try {
            final Class<?> providerClass;
            providerClass = Class.forName(providerClassName);
            // Requires a no-argument constructor. A class that exists but does not implement
            // Provider fails this cast and ends up in the Throwable branch, which yields null.
            return (Provider) providerClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Log.d(LOG_TAG, "[getProvider] No " + providerClassName + " definition found");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "[getProvider] No default constructor for " + providerClassName);
        } catch (Throwable e) {
            // Catching Throwable means errors such as a failing static initializer in the module
            // class also leave that module unsupported, instead of aborting this class's own
            // initialization.
            Log.e(LOG_TAG, "[getProvider] Failed to invoke default constructor of " + providerClassName + " because of " + e.getClass().getSimpleName());
        }
        return null;
    }

    /**
     * Only modules that were found are checked, so this does nothing when no optional module is
     * packaged.
     */
    public static void checkModuleVersion() {
        verifyProviderVersions(new Provider[]{
                faceTrackingProvider,
                cosmeticProvider,
                effectProfileProvider,
                hairCareProvider,
                productHandlerProvider,
                shadeFinderProvider,
                skinCareProvider,
                ycpFeaturesProvider,
                faceAttributeProvider,
                nailProvider,
                nailProfileProvider
        });
    }

    private static void verifyProviderVersions(Provider[] providers) {
        for (Provider p : providers) {
            // TextUtils.equals accepts nulls, so a provider that reports a null version also
            // counts as a mismatch. Any other build string throws, and the message names the
            // module through getModuleName.
            if (p != null && !TextUtils.equals("4.2.0.64111619", p.getVersionName()))
                throw new VersionMismatchError("Expected module version of '" + p.getModuleName() + "' is 4.2.0.64111619 but " + p.getVersionName());
        }
    }

    /**
     * createProvider finds implementations only by class name, so a module class must keep its
     * exact name and a no-argument constructor.
     */
    interface Provider {
        String getModuleName();

        String getVersionName();
    }
}
