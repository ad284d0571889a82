package com.renvivel.perfectlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.core.BaseVenusTest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * For the make-up job tests: puts in place the state PerfectLib.init leaves after the server
 * licensed the given functionalities (the tests start behind the licence check), and takes it
 * away again. Also waits for results that arrive on the main thread.
 */
final class GrantedLicence {
    static void grant(Functionality... functionalities) {
        BaseVenusTest.installEngine();
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        PerfectLib.configuration = Configuration.builder().setApiKey("test").build();
        PerfectLib.watermarkOnPreviewOnlyImagePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mcsdk/video");
        // EnumSet.of needs at least one element, so calling grant() with no arguments throws. The
        // first element passed twice does no harm.
        PerfectLib.enabledFunctionalities = Collections.unmodifiableSet(EnumSet.of(functionalities[0], functionalities));
        PerfectLib.effectParams.enableMakeup = PerfectLib.enabledFunctionalities.contains(Functionality.MAKEUP);
        PerfectLib.effectParams.enableHairDye = PerfectLib.enabledFunctionalities.contains(Functionality.HAIR_COLOR);
        // Copied after both flags are set, so photo makeup gets the same switches.
        PerfectLib.photoMakeupParams.copyFrom(PerfectLib.effectParams);
        // Set last, so the SDK counts as initialized only once every field above is in place.
        PerfectLib.sdkInitialized = true;
    }

    static void revoke() {
        // Cleared first, so the SDK stops counting as initialized before the grants are removed.
        PerfectLib.sdkInitialized = false;
        PerfectLib.enabledFunctionalities = Collections.emptySet();
        PerfectLib.effectParams.enableMakeup = PerfectLib.effectParams.enableHairDye = false;
        PerfectLib.photoMakeupParams.copyFrom(PerfectLib.effectParams);
    }

    /** Runs the main looper until the reference is set (at most 10 s), and gives its value. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Waits at most 1000 × 10 ms. Unlike ContentTestBase.await, there is no extra idle after
        // the value arrives.
        for (int i = 0; i < 1000 && result.get() == null; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    private GrantedLicence() {
    }
}
