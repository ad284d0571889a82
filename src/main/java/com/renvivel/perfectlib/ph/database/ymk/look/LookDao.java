package com.renvivel.perfectlib.ph.database.ymk.look;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Table LookInfo (and the looks' effects in EffectInfo, keyed by PresetGUID).
 */
public final class LookDao
{
    /**
     * The guids of the stored looks of the category (a LookCategory value), apart from the
     * excluded ones.
     */
    public static List<String> queryLookGuids(SQLiteDatabase db, String category, String[] excludedGuids)
    {
        // ORDER BY _id returns looks in insertion order. The copy gives removeAll a list of this
        // method's own.
        final List<String> guids = new ArrayList<>(Rows.strings(db, "SELECT GUID FROM LookInfo WHERE LookType=? ORDER BY _id", category));
        // Every occurrence of each excluded guid is removed. An empty array excludes nothing.
        guids.removeAll(Arrays.asList(excludedGuids));
        return guids;
    }

    public static List<String> queryFunStickerLookIds(SQLiteDatabase db)
    {
        return queryLookGuids(db, LookDbConstants.LookCategory.FUN_STICKER.value, new String[0]);
    }

    /**
     * Removes the look and its effects.
     */
    public static void deleteById(SQLiteDatabase db, String guid)
    {
        // The two deletes run as separate statements and are atomic only inside a caller's
        // transaction.
        db.delete("EffectInfo", "PresetGUID=?", new String[]{guid});
        db.delete("LookInfo", "GUID=?", new String[]{guid});
    }

    private LookDao()
    {
    }
}
