package com.renvivel.perfectlib.ph.kernelctrl.dataeditcenter.model;

/**
 * One pending edit of an applied SKU; ApplyEffectUtility.ApplySkuInfo only keeps a list of them.
 */
public final class EditRecord {
}
