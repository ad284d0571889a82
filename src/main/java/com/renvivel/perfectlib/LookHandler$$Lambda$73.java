/*
 * Guava Function that turns one LookListResponse.LookListItem into the result of
 * LookHandler.toMakeupMetadata, so it can be used to map a list of server items.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.look.LookListResponse;
import com.renvivel.thirdparty.com.google.common.base.Function;

final /* synthetic */ class LookHandler$$Lambda$73 implements Function {
    /**
     * It carries no captured state, so get() returns this one shared instance.
     */
    private static final LookHandler$$Lambda$73 instance = new LookHandler$$Lambda$73();

    private LookHandler$$Lambda$73() {
    }

    public static Function get() {
        return instance;
    }

    @Override // com.renvivel.thirdparty.com.google.common.base.Function
    public Object apply(Object obj) {
        return LookHandler.toMakeupMetadata((LookListResponse.LookListItem) obj);
    }
}
