/*
 * MakeupVideoSource implementation that only holds the VtoApplier passed to its package-private
 * constructor and declares no methods of its own.
 */
package com.renvivel.perfectlib;

import android.annotation.SuppressLint;

import com.renvivel.videoconsultsdk.api.MakeupVideoSource;

@SuppressLint({"RestrictedApi"})
final class MakeupVideoSourceImpl implements MakeupVideoSource {
    private final VtoApplier vtoApplier;

    MakeupVideoSourceImpl(VtoApplier vtoApplier) {
        this.vtoApplier = vtoApplier;
    }

}
