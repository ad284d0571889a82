/*
 * Reads, writes and deletes rows of PatternPaletteInfo, each pairing one pattern with one palette
 * and the palette colours it takes. Queries go through two helpers ordered by _id: distinct
 * returns one column's values with duplicates dropped, and select builds PatternRecord objects.
 * The deleted helper adds the isDeleted=0 filter for every query whose includeDeleted argument is
 * false, while the queries without that argument always carry the filter themselves. insert writes
 * the columns select reads plus ColorCount, Type and Source, which select does not return; Type is
 * only matched in filters.
 */
package com.renvivel.perfectlib.ph.database.ymk.pattern;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvivel.perfectlib.ph.database.Rows;
import com.renvivel.thirdparty.com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Table PatternPaletteInfo: which palettes (and which of their colours) each pattern is applied
 * with. A pair's Type is the flag the template gives it ("1" for the pairs offered for
 * selection). The includeDeleted arguments also take pairs marked deleted.
 */
public final class PatternQuery
{
    private static final String TABLE = "PatternPaletteInfo";
    /**
     * Projection used by select. The two GUIDs are read by position 0 and 1 and the rest by name,
     * so the first two entries must stay in this order.
     */
    private static final String[] COLUMNS = {"PatternGUID", "PaletteGUID", "PaletteColorIndex", "ColorIntensities", "Radius", "extra"};

    /**
     * ColorCount is found by parsing the index text, so "0, 2" stores 2. A non-numeric entry makes
     * that parse throw before anything is written, and insertOrThrow raises SQLException instead
     * of returning -1 when the row can't be inserted.
     */
    public static void insert(SQLiteDatabase db, PatternRecord record, String type, String source)
    {
        final ContentValues values = new ContentValues();
        values.put("PatternGUID", record.getPatternGuid());
        values.put("PaletteGUID", record.getPaletteGuid());
        values.put("PaletteColorIndex", record.getColorIndexText());
        values.put("ColorIntensities", record.getColorIntensityText());
        values.put("ColorCount", record.getColorIndexes().size());
        values.put("Radius", record.getRadius());
        values.put("extra", record.getSettingsJson());
        values.put("Type", type);
        values.put("Source", source);
        db.insertOrThrow(TABLE, null, values);
    }

    /**
     * The patterns paired with the palette, those taking exactly the colours colorIndexText
     * ("0, 2") when it isn't empty.
     */
    public static List<String> queryPatternGuids(SQLiteDatabase db, String paletteGuid, String colorIndexText, boolean includeDeleted)
    {
        final List<String> args = new ArrayList<>();
        args.add(paletteGuid);
        String selection = "PaletteGUID=?";
        // An empty or null colorIndexText leaves the colour filter off, so pairs with any
        // selection match. Otherwise the text is compared exactly, so "0,2" does not match a
        // stored "0, 2".
        if (!TextUtils.isEmpty(colorIndexText))
        {
            selection += " AND PaletteColorIndex=?";
            args.add(colorIndexText);
        }
        // The args list grows in the same order as the placeholders in selection, which the
        // binding relies on.
        return distinct(db, "PatternGUID", deleted(selection, includeDeleted), Rows.args(args));
    }

    /**
     * The palettes paired with the pattern.
     */
    public static List<String> queryPaletteGuids(SQLiteDatabase db, String patternGuid, boolean includeDeleted)
    {
        return distinct(db, "PaletteGUID", deleted("PatternGUID=?", includeDeleted), patternGuid);
    }

    /**
     * The palettes paired with any of the patterns.
     */
    public static Collection<String> queryPatterns(SQLiteDatabase db, List<String> patternGuids, boolean includeDeleted)
    {
        // The placeholder count comes from the size of the same list the arguments are built from,
        // so the two stay aligned.
        return distinct(db, "PaletteGUID", deleted("PatternGUID IN (" + Rows.placeholders(patternGuids.size()) + ")", includeDeleted),
                        Rows.args(patternGuids));
    }

    /**
     * The pattern's pairs.
     */
    public static List<PatternRecord> queryPatterns(SQLiteDatabase db, String patternGuid, boolean includeDeleted)
    {
        return select(db, deleted("PatternGUID=?", includeDeleted), patternGuid);
    }

    /**
     * The palette's pairs carrying the flag.
     */
    public static List<PatternRecord> queryPatternPalettes(SQLiteDatabase db, String paletteGuid, String flag)
    {
        // Type is compared as text with flag, and marked-deleted pairs are excluded whatever the
        // caller wants.
        return select(db, "PaletteGUID=? AND Type=? AND isDeleted=0", paletteGuid, flag);
    }

    public static List<PatternRecord> queryPatternPalettesByColorIndexes(SQLiteDatabase db, String paletteGuid, String colorIndexText, String flag)
    {
        return select(db, "PaletteGUID=? AND PaletteColorIndex=? AND Type=? AND isDeleted=0", paletteGuid, colorIndexText, flag);
    }

    /**
     * The distinct colour selections ("0, 2") the palette is offered with.
     */
    public static Collection<String> getSkuItemPatternIds(SQLiteDatabase db, String paletteGuid, boolean includeDeleted)
    {
        return distinct(db, "PaletteColorIndex", deleted("PaletteGUID=?", includeDeleted), paletteGuid);
    }

    /**
     * When several live pairs match, select's _id ordering makes the lowest _id win.
     */
    public static Optional<PatternRecord> findPatternPalette(SQLiteDatabase db, String paletteGuid, String patternGuid)
    {
        final List<PatternRecord> records = select(db, "PaletteGUID=? AND PatternGUID=? AND isDeleted=0", paletteGuid, patternGuid);
        return records.isEmpty() ? Optional.<PatternRecord>absent() : Optional.of(records.get(0));
    }

    /**
     * The pair taking exactly the colours colorIndexText, or null.
     */
    public static PatternRecord findPatternPaletteByColorIndexes(SQLiteDatabase db, String paletteGuid, String patternGuid, String colorIndexText)
    {
        final List<PatternRecord> records = select(db, "PaletteGUID=? AND PatternGUID=? AND PaletteColorIndex=? AND isDeleted=0",
                                                   paletteGuid, patternGuid, colorIndexText);
        // Unlike findPatternPalette, a miss comes back as null, so callers must check for it.
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * The settings of the pair, or {@link PatternRecord#DEFAULT}.
     */
    public static PatternRecord.Settings querySettings(SQLiteDatabase db, String patternGuid, String paletteGuid)
    {
        // The arguments are passed on swapped, because this method takes the pattern first while
        // findPatternPalette takes the palette first.
        final Optional<PatternRecord> record = findPatternPalette(db, paletteGuid, patternGuid);
        // A missing pair and a pair with no stored settings both end in DEFAULT: the first here,
        // the second inside getSettings.
        return record.isPresent() ? record.get().getSettings() : PatternRecord.DEFAULT;
    }

    public static void deleteByPatternIds(SQLiteDatabase db, List<String> patternGuids)
    {
        // An empty list issues no delete at all. Both delete methods remove matching rows whether
        // or not they are marked deleted.
        if (!patternGuids.isEmpty())
        {
            db.delete(TABLE, "PatternGUID IN (" + Rows.placeholders(patternGuids.size()) + ")", Rows.args(patternGuids));
        }
    }

    public static void deleteByPaletteIds(SQLiteDatabase db, List<String> paletteGuids)
    {
        if (!paletteGuids.isEmpty())
        {
            db.delete(TABLE, "PaletteGUID IN (" + Rows.placeholders(paletteGuids.size()) + ")", Rows.args(paletteGuids));
        }
    }

    /**
     * For example, ("PaletteGUID=?", false) gives "PaletteGUID=? AND isDeleted=0", while true
     * returns the selection unchanged so marked rows come back too.
     */
    private static String deleted(String selection, boolean includeDeleted)
    {
        return includeDeleted ? selection : selection + " AND isDeleted=0";
    }

    private static List<String> distinct(SQLiteDatabase db, String column, String selection, String... args)
    {
        // The LinkedHashSet keeps each value's first occurrence in _id order and drops later
        // duplicates, so rows A, B, A yield [A, B].
        final Collection<String> values = new LinkedHashSet<>();
        try (Cursor cursor = db.query(TABLE, new String[]{column}, selection, args, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                values.add(cursor.getString(0));
            }
        }
        return new ArrayList<>(values);
    }

    private static List<PatternRecord> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<PatternRecord> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                result.add(new PatternRecord(cursor.getString(0), cursor.getString(1), Rows.text(cursor, "PaletteColorIndex"),
                                             Rows.text(cursor, "ColorIntensities"), Rows.text(cursor, "Radius"), Rows.text(cursor, "extra")));
            }
        }
        return result;
    }

    private PatternQuery()
    {
    }
}
