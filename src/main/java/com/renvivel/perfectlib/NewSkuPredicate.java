/*
 * RxJava Predicate that tests each SkuData against a HashSet of guids through
 * ContentPreloader.access$47900 with the captured preloader.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.thirdparty.io.reactivex.functions.Predicate;

import java.util.HashSet;

final class NewSkuPredicate implements Predicate
{
    private final ContentPreloader preloader;
    /**
     * The set is stored by reference, so every test sees its current contents.
     */
    private final HashSet guids;

    private NewSkuPredicate(final ContentPreloader preloader, final HashSet guids)
    {
        this.preloader = preloader;
        this.guids = guids;
    }

    public static Predicate create(final ContentPreloader preloader, final HashSet guids)
    {
        return new NewSkuPredicate(preloader, guids);
    }

    @Override
    public boolean test(final Object sku) throws Exception
    {
        return ContentPreloader.access$47900(preloader, guids, (SkuData) sku);
    }
}
