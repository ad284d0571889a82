/*
 * Plain data shape of a server answer: a list of products, each known only by its GUID.
 */
package com.renvivel.perfectlib.ph.kernelctrl.networktaskmanager.shadefinder;

import com.renvivel.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

/**
 * The products the shade finder recommends from (/service/sdk/getShadeFinderRecommendInfo).
 */
@Gsonlizable
public final class ShadeFinderInfoResponse {
    /**
     * Starts empty rather than null.
     */
    public List<Product> products = Collections.emptyList();

    @Gsonlizable
    public static final class Product {
        public String guid;
    }
}
