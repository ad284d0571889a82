/*
 * RxJava Predicate that tests each MakeupMetadata against a HashSet of guids through
 * ContentPreloader.access$49500 with the captured preloader.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

import java.util.HashSet;

final class NewMakeupPredicate implements Predicate
{
    private final ContentPreloader preloader;
    /**
     * Held by reference, not copied, so changes the caller or the delegate make to the set are
     * seen by later tests.
     */
    private final HashSet guids;

    private NewMakeupPredicate(final ContentPreloader preloader, final HashSet guids)
    {
        this.preloader = preloader;
        this.guids = guids;
    }

    public static Predicate create(final ContentPreloader preloader, final HashSet guids)
    {
        return new NewMakeupPredicate(preloader, guids);
    }

    @Override
    public boolean test(final Object m) throws Exception
    {
        return ContentPreloader.access$49500(preloader, guids, (MakeupMetadata) m);
    }
}
