/*
 * RxJava Function that receives a DownloadReport.CompleteReport and combines it with the
 * MakeupMetadata and File captured at creation through ContentPreloader.access$50100.
 */
package com.renvivel.perfectlib;

import com.renvivel.common.network.DownloadReport;
import com.renvivel.perfectlib.ph.database.ymk.makeup.MakeupMetadata;
import com.renvivel.thirdparty.io.reactivex.functions.Function;

import java.io.File;

final class MakeupCompleteHandler implements Function
{
    private final MakeupMetadata makeup;
    private final File file;

    private MakeupCompleteHandler(final MakeupMetadata makeup, final File file)
    {
        this.makeup = makeup;
        this.file = file;
    }

    public static Function create(final MakeupMetadata makeup, final File file)
    {
        return new MakeupCompleteHandler(makeup, file);
    }

    @Override
    public Object apply(final Object complete) throws Exception
    {
        // No preloader instance is captured, so the delegate works only from the makeup, file and
        // report; elements that are not a CompleteReport fail the cast.
        return ContentPreloader.access$50100(makeup, file, (DownloadReport.CompleteReport) complete);
    }
}
