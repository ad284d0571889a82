/*
 * Data-access methods for the DownloadImage table, all taking the caller's SQLiteDatabase so they
 * can run inside its transaction. A row pairs an image url with one owner in referenceId, so one
 * downloaded image appears once per owner. Rows are inserted with the path given (empty by
 * default), updateFile later sets path and size on every row of that url, and the path queries
 * skip rows still waiting.
 */
package com.renvivel.perfectlib.ph.database.ymk.downloadimage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.ph.database.Rows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Table DownloadImage(url, path, referenceId, type, size): the images downloaded for SKUs, looks
 * and skin-care products. One image (url) may have several owners (referenceId).
 */
public final class DownloadImageDao
{
    private static final String TABLE = "DownloadImage";
    private static final String[] COLUMNS = {"url", "path", "referenceId", "type", "size"};

    /**
     * The constructor is private, so callers reach the instance methods through this single
     * object.
     */
    public static final DownloadImageDao instance = new DownloadImageDao();

    public enum Type
    {
        SKU, LOOK, SKIN_CARE_3
    }

    /**
     * The total size of the downloaded images of the given types.
     */
    public static long getSize(SQLiteDatabase db, Type... types)
    {
        final List<String> names = new ArrayList<>();
        for (Type type : types)
        {
            names.add(type.name());
        }
        // TOTAL yields 0 rather than NULL when nothing matches, so no match gives 0. Passing no
        // types gives "IN ()", which matches no row.
        return Rows.sum(db, "SELECT TOTAL(size) FROM " + TABLE + " WHERE type IN (" + Rows.placeholders(names.size()) + ")", Rows.args(names));
    }

    public void insert(SQLiteDatabase db, DownloadImageInfo info)
    {
        final ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("path", info.getFilePath());
        values.put("referenceId", info.getProductId());
        values.put("type", info.getType().name());
        values.put("size", info.getSize());
        // insertOrThrow throws SQLException when a table constraint rejects the row.
        db.insertOrThrow(TABLE, null, values);
    }

    public List<DownloadImageInfo> queryByUrl(SQLiteDatabase db, String url)
    {
        return select(db, "url=?", url);
    }

    public List<DownloadImageInfo> queryByProductId(SQLiteDatabase db, String productId)
    {
        return select(db, "referenceId=?", productId);
    }

    public void deleteByProductId(SQLiteDatabase db, String productId)
    {
        // Removes only this owner's rows; files on disk are not touched, and other owners of the
        // same url keep their rows.
        db.delete(TABLE, "referenceId=?", new String[]{productId});
    }

    /**
     * The owners that still use the image.
     */
    public List<String> getReferences(SQLiteDatabase db, String imageKey)
    {
        return Rows.strings(db, "SELECT referenceId FROM " + TABLE + " WHERE url=?", imageKey);
    }

    /**
     * The local files of all downloaded images.
     */
    public Set<String> getPaths(SQLiteDatabase db)
    {
        // A NULL path also fails <>'', so both empty and NULL paths are skipped. The set collapses
        // a file that is listed once per owner.
        return new HashSet<>(Rows.strings(db, "SELECT path FROM " + TABLE + " WHERE path<>''"));
    }

    public List<String> queryNotDownloadedUrls(SQLiteDatabase db, Type type)
    {
        // DISTINCT gives each pending url once even when several owners wait on it; a NULL or
        // empty path both count as not downloaded.
        return Rows.strings(db, "SELECT DISTINCT url FROM " + TABLE + " WHERE type=? AND (path IS NULL OR path='')", type.name());
    }

    /**
     * Records the downloaded file for every owner of the url.
     */
    public void updateFile(SQLiteDatabase db, String url, String filePath, long size)
    {
        final ContentValues values = new ContentValues();
        values.put("path", filePath);
        values.put("size", size);
        // Every row of the url gets the same size, so getSize counts it once per owner: two owners
        // of a 100-byte image add 200.
        db.update(TABLE, values, "url=?", new String[]{url});
    }

    public Collection<String> queryFilePaths(SQLiteDatabase db, Type type)
    {
        return new HashSet<>(Rows.strings(db, "SELECT path FROM " + TABLE + " WHERE type=? AND path<>''", type.name()));
    }

    public void deleteByType(SQLiteDatabase db, Type type)
    {
        // Deletes rows only, not files.
        db.delete(TABLE, "type=?", new String[]{type.name()});
    }

    private static List<DownloadImageInfo> select(SQLiteDatabase db, String selection, String... args)
    {
        final List<DownloadImageInfo> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, COLUMNS, selection, args, null, null, null))
        {
            while (cursor.moveToNext())
            {
                result.add(new DownloadImageInfo.Builder()
                                   .url(cursor.getString(0))
                                   .filePath(Rows.text(cursor, "path"))
                                   .productId(cursor.getString(2))
                                   .type(Type.valueOf(cursor.getString(3)))
                                   .fileSize(cursor.getLong(4))
                                   .build());
            }
        }
        return result;
    }

    private DownloadImageDao()
    {
    }
}
