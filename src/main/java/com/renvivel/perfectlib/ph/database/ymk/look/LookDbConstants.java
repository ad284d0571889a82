/*
 * Maps each look category to the exact text stored in LookInfo.LookType, which queries compare
 * through the value field.
 */
package com.renvivel.perfectlib.ph.database.ymk.look;

/**
 * Values of LookInfo.LookType.
 */
public final class LookDbConstants
{
    public enum LookCategory
    {
        MAKEUP("Look"),
        NAIL("NailLook"),
        FUN_STICKER("FunSticker");

        public final String value;

        LookCategory(String value)
        {
            this.value = value;
        }
    }

    private LookDbConstants()
    {
    }
}
