/*
 * Stateless RxJava Function that passes an emitted List to
 * LookHandler.getAvailableLookItemMetadatas and returns its result.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.List;

final /* synthetic */ class LookHandler$$Lambda$71 implements Function {
    /**
     * It holds no fields, so this one instance is what get() hands to every caller.
     */
    private static final LookHandler$$Lambda$71 instance = new LookHandler$$Lambda$71();

    private LookHandler$$Lambda$71() {
    }

    public static Function get() {
        return instance;
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Function
    public Object apply(Object obj) throws Exception {
        return LookHandler.getAvailableLookItemMetadatas((List) obj);
    }
}
