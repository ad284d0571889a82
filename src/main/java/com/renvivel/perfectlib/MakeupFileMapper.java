/*
 * RxJava Function that maps a File to the result of ContentPreloader.access$50300 for the
 * MakeupMetadata captured at creation.
 */
package com.renvivel.perfectlib;

import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.io.File;

final class MakeupFileMapper implements Function
{
    private final MakeupMetadata makeup;

    private MakeupFileMapper(final MakeupMetadata makeup)
    {
        this.makeup = makeup;
    }

    public static Function create(final MakeupMetadata makeup)
    {
        return new MakeupFileMapper(makeup);
    }

    @Override
    public Object apply(final Object file) throws Exception
    {
        // No preloader is involved; only the makeup and the incoming file reach the delegate.
        return ContentPreloader.access$50300(makeup, (File) file);
    }
}
