package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;

/**
 * What a {@link NailVtoApplier} applies nail make-up to.
 */
@Keep
public interface NailApplierTarget {
}
