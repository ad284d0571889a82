/*
 * Wraps a wearing-style entry from SKU data as a VtoObject that keeps only its guid, with an empty
 * name and thumbnail.
 */
package com.renvivel.perfectlib;

import com.renvivel.annotation.proguard.Keep;
import com.renvivel.annotation.proguard.KeepPublicClassMembers;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;

/**
 * Specifies the wearing style.
 */
@Keep
@KeepPublicClassMembers
public final class VtoWearingStyle extends VtoObject {
    VtoWearingStyle(SkuData.Entry.Detail.WearingStyle info) {
        super(info.guid, "", "");
    }
}
