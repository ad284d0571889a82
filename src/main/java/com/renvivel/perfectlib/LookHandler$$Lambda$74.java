/*
 * RxJava Function that combines a list captured at creation with each emitted List by calling
 * LookHandler.mergeWithFetchedItems on both.
 */
package com.renvivel.perfectlib;

import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.util.List;

final /* synthetic */ class LookHandler$$Lambda$74 implements Function {
    private final List list;

    private LookHandler$$Lambda$74(List list) {
        this.list = list;
    }

    public static Function create(List list) {
        return new LookHandler$$Lambda$74(list);
    }

    @Override // com.renvivel.thirdparty.io.reactivex.functions.Function
    public Object apply(Object obj) throws Exception {
        // The argument order is fixed: the captured list goes first and the emitted list second.
        return LookHandler.mergeWithFetchedItems(this.list, (List) obj);
    }
}
