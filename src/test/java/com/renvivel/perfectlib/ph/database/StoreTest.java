/*
 * Robolectric tests that write records into the app's SQLite store through the DAO and query
 * classes, then read them back: SKUs with their items, SKU sets, patterns paired with palettes,
 * and the size bookkeeping for cached downloads. Before each test, openStore initialises the
 * commons with the Robolectric application, opens the writable database and empties every table in
 * Contract.DatabaseTable, so no test sees another's rows. The tests also check rollback through
 * DatabaseTransactions and the fallback values returned for missing rows or empty JSON.
 */
package com.renvivel.perfectlib.ph.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageDao;
import com.renvivel.perfectlib.ph.database.ymk.downloadimage.DownloadImageInfo;
import com.renvivel.perfectlib.ph.database.ymk.idsystem.IdSystemDao;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao.IdUsageRecord;
import com.renvivel.perfectlib.ph.database.ymk.idusage.IdUsageDao.IdUsageType;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteColorRecord;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteDao;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteQuery;
import com.renvivel.perfectlib.ph.database.ymk.palette.PaletteRecord;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternDao;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.ProductRecord;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuDao;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuData;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuItemQuery;
import com.renvivel.perfectlib.ph.database.ymk.sku.SkuQuery;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetDao;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetEntry;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemDao;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetItemRecord;
import com.renvivel.perfectlib.ph.database.ymk.skuset.SkuSetRecord;
import com.renvivel.perfectlib.ph.template.IdSystemInfo;
import com.renvivel.perfectlib.ph.template.PatternInfo;
import com.renvivel.perfectlib.ph.unit.sku.SkuSetHelper;
import com.renvivel.perfectlib.ymk.template.Contract;
import com.renvivel.thirdparty.com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The local store over the Contract schema: what the content downloads write and what the apply
 * and clean-up code reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
    /**
     * Writable handle, reassigned before each test and passed to the DAO and query calls; the
     * SkuSetHelper calls take no handle.
     */
    private SQLiteDatabase db;

    @Before
    public void openStore()
    {
        // Runs before YMKDatabase is asked for a database, so the commons are set up with the
        // Robolectric application first.
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        db = YMKDatabase.getWritableDatabase();
        // A delete with a null where clause removes every row but keeps the tables, so each test
        // starts from empty tables whatever ran before.
        for (Contract.DatabaseTable table : Contract.DatabaseTable.values())
        {
            db.delete(table.tableName, null, null);
        }
    }

    /**
     * One SKU, S1, with two items, where I2 carries a 3D mask path, and a room payload whose first
     * image is the sku_thumbnail path read back in the first test.
     */
    private static final String SKU_JSON = "{\"guid\":\"S1\",\"type\":\"lipstick\",\"name\":\"Velvet\",\"vendor\":\"V\",\"lastModified\":5,"
            + "\"items\":[{\"itemGUID\":\"I1\",\"itemName\":\"Red\"},{\"itemGUID\":\"I2\",\"itemName\":\"Rose\",\"extraData\":{\"maskPath3d\":\"/m/3d\"}}],"
            + "\"info\":{\"room\":{\"skus\":[{\"sku\":[{\"image\":[{\"attr_name\":\"sku_thumbnail\",\"attr_path\":\"http://h/s1.png\"}]}]}]}}}";

    @Test
    public void skuIsStoredAndReadBack()
    {
        final SkuData sku = new Gson().fromJson(SKU_JSON, SkuData.class);
        // The insert goes through runInTransaction, the same wrapper whose rollback the next test
        // checks.
        DatabaseTransactions.runInTransaction(db, () -> SkuDao.insert(db, sku));

        // get() relies on the row written just above being present.
        final ProductRecord product = SkuQuery.findProduct(db, "S1").get();
        assertEquals("lipstick", product.getType());
        assertEquals("Velvet", product.getName());
        assertEquals(5, product.getLastModified());
        // The room payload is kept on the product as a JSON string and parsed again with Gson;
        // getListImage takes the product and yields the thumbnail path from that JSON.
        final SkuData.SkuRoomPayload room = new Gson().fromJson(product.getRoomInfo(), SkuData.SkuRoomPayload.class);
        assertEquals("http://h/s1.png", room.room.skus.get(0).sku.get(0).getListImage(product));
        // Items come back in the order the JSON listed them, I1 then I2.
        assertEquals(Arrays.asList("I1", "I2"), guids(SkuItemQuery.querySkuItems(db, "S1")));
        // An item is found by its own GUID alone, and its extraData's maskPath3d is readable from
        // it.
        assertEquals("/m/3d", SkuItemQuery.findSkuItem(db, "I2").get().getMaskPath3d());

        // Storing the SKU again replaces its items; deleting it removes both.
        sku.items = Collections.singletonList(sku.items.get(1));
        SkuDao.insert(db, sku);
        assertEquals(Collections.singletonList("I2"), guids(SkuItemQuery.querySkuItems(db, "S1")));
        SkuDao.deleteById(db, "S1");
        // The three-argument findProduct with true also finds nothing after deleteById.
        assertFalse(SkuQuery.findProduct(db, "S1", true).isPresent());
        assertFalse(SkuItemQuery.findSkuItem(db, "I2").isPresent());
    }

    @Test
    public void failedTransactionLeavesNothing()
    {
        try
        {
            // The lambda writes a whole SKU and then throws, so the exception leaves the
            // transaction after rows were written inside it.
            DatabaseTransactions.runInTransaction(db, () -> {
                SkuDao.insert(db, new Gson().fromJson(SKU_JSON, SkuData.class));
                throw new IllegalStateException("broken");
            });
            // Reached only if runInTransaction did not let an IllegalStateException out.
            fail();
        }
        catch (IllegalStateException expected)
        {
            // The product written before the throw must have been rolled back.
            assertFalse(SkuQuery.findProduct(db, "S1").isPresent());
        }
        // callInTransaction hands back the lambda's value, here whether S1 has no items, showing
        // the item rows were rolled back too.
        assertEquals(Boolean.TRUE, DatabaseTransactions.callInTransaction(db, () -> SkuItemQuery.querySkuItems(db, "S1").isEmpty()));
    }

    /**
     * Maps item records to their GUIDs in list order, so assertions compare order as well as
     * membership; an empty list gives an empty list.
     */
    private static List<String> guids(List<com.renvivel.perfectlib.ph.database.ymk.sku.SkuItemRecord> items)
    {
        final List<String> guids = new java.util.ArrayList<>();
        for (com.renvivel.perfectlib.ph.database.ymk.sku.SkuItemRecord item : items)
        {
            guids.add(item.getGuid());
        }
        return guids;
    }

    @Test
    public void skuSetIsStoredAndReadBack()
    {
        // The set's info JSON is stored as a string and read back parsed through getInfo().
        SkuSetDao.insert(db, new SkuSetRecord("SET1", "hair_dye", "V", 3, "{\"name\":\"Ombre\"}"));
        // Each item links the set to a SKU and one of its items with a style JSON; the second item
        // has an empty style string, to check the fallback.
        SkuSetItemDao.insert(db, new SkuSetItemRecord("SET1", "S2", "I9", "{\"colorOrderIndex\":1,\"shineLevel\":40}"));
        SkuSetItemDao.insert(db, new SkuSetItemRecord("SET1", "S1", "I1", ""));
        // The supported-pattern row is written with raw SQL and bound arguments; its Metadata JSON
        // holds the ombre range and one colour reference.
        db.execSQL("INSERT INTO SkuSetSupportedPattern(SkuSetId, PatternGuid, Metadata) VALUES(?, ?, ?)", new Object[]{"SET1", "hairdye_pattern_one_color_ombre",
                "{\"ombreRange\":0.5,\"colorReferences\":[{\"paletteGuid\":\"C1\",\"paletteColorIndex\":2,\"intensity\":70,\"shineIntensity\":30}]}"});

        // Unknown IDs are skipped rather than returned as empty records, so asking for SET1 and
        // MISSING yields one record.
        final List<SkuSetRecord> sets = SkuSetDao.queryRecords(db, Arrays.asList("SET1", "MISSING"));
        assertEquals(1, sets.size());
        assertEquals("hair_dye", sets.get(0).getCategory());
        assertEquals("Ombre", sets.get(0).getInfo().name);

        // Each pair holds the item record and its parsed style, in insertion order.
        final List<Pair<SkuSetItemRecord, SkuSetItemDao.SkuSetItemStyle>> items = SkuSetItemDao.queryItemsWithStyle(db, "SET1");
        assertEquals("S2", items.get(0).first.getSkuGuid());
        assertEquals("I9", items.get(0).first.getSkuItemGuid());
        assertEquals(40, items.get(0).second.getShineLevel());
        // The item stored with an empty style string reports shine level -1 instead of failing.
        assertEquals(-1, items.get(1).second.getShineLevel());

        final SkuSetEntry.Metadata metadata = SkuSetDao.queryEntries(db, "SET1").get(0).getMetadata();
        // A zero delta works because 0.5 is exact in float.
        assertEquals(0.5f, metadata.getOmbreRange(), 0f);
        assertEquals("C1", metadata.colorReferences.get(0).getPaletteGuid());
        assertEquals(2, metadata.colorReferences.get(0).getPaletteColorIndex());
        assertEquals(30, metadata.colorReferences.get(0).getShineIntensity());

        // A set is applied as a product of its category; "N/A" names no set.
        assertEquals("hair_dye", SkuSetHelper.getSkuSetProduct("SET1").getType());
        // An unknown set yields the shared ProductRecord.DEFAULT instance itself, not null or a
        // fresh copy.
        assertSame(ProductRecord.DEFAULT, SkuSetHelper.getSkuSetProduct("MISSING"));
        assertFalse(SkuSetHelper.isSkuSet("N/A"));
    }

    @Test
    public void patternsAndPalettesAreStoredAndPaired()
    {
        // Position 48 is read back below; the first thumb path lies under the folder later given
        // to getByPath.
        PatternDao.update(db, new PatternInfo.Builder("P1").setType("eye_shadow").setPosition(48)
                .setThumbPaths(Arrays.asList("/look/L1/p1.png", "/ids/P1/p1.png")).build());
        // The last argument, 3, is read back as the colour count even though only two colours are
        // stored, so the count comes from this record and not from the colour rows.
        PaletteDao.update(db, new PaletteRecord("C1", "eye_shadow", "{}", "", "SKU", "S1", 3));
        // The first colour's info JSON carries a texture and a glow intensity; the second has
        // none.
        PaletteQuery.replaceColors(db, "C1", "eye_shadow", "SKU", Arrays.asList(
                new PaletteColorRecord("C1", "FFAA0000", "60", "{\"texture\":\"shimmer\",\"glow_intensity\":20}"),
                new PaletteColorRecord("C1", "FF00AA00", "50", "")));
        // P1 is flagged "1" and P2 "0"; colour indexes and intensities go in as comma-separated
        // strings and are split into integer lists on read.
        PatternQuery.insert(db, new PatternRecord("P1", "C1", "0, 2", "60, 40", "", "{\"browThickness\":12}"), "1", "SKU");
        PatternQuery.insert(db, new PatternRecord("P2", "C1", "1", "55", "", ""), "0", "SKU");

        assertEquals(48, PatternDao.get(db, "P1").getPosition());
        // An unknown palette gives null, unlike the SKU-set lookup, which returns a default.
        assertNull(PaletteDao.get(db, "C9"));
        assertEquals(3, PaletteDao.get(db, "C1").getColorCount());
        final List<PaletteColorRecord> colors = PaletteQuery.queryColors(db, "C1");
        assertEquals("FFAA0000", colors.get(0).getColor());
        assertEquals("shimmer", colors.get(0).getTextureId());
        assertEquals(20, colors.get(0).getInfo().getGlowIntensity());
        // Empty info JSON gives glow intensity -1.
        assertEquals(-1, colors.get(1).getInfo().getGlowIntensity());

        // An empty index string matches both pairs of C1, while "0, 2" matches only P1, whose
        // indexes were stored as that string.
        assertEquals(Arrays.asList("P1", "P2"), PatternQuery.queryPatternGuids(db, "C1", "", false));
        assertEquals(Collections.singletonList("P1"), PatternQuery.queryPatternGuids(db, "C1", "0, 2", false));
        assertEquals(Collections.singletonList("C1"), PatternQuery.queryPaletteGuids(db, "P1", false));
        // One stored index string per pair, in the order the pairs were inserted.
        assertEquals(Arrays.asList("0, 2", "1"), PatternQuery.getSkuItemPatternIds(db, "C1", false));
        // Only pairs flagged "1" are offered for selection.
        assertEquals(1, PatternQuery.queryPatternPalettes(db, "C1", "1").size());
        final PatternRecord pair = PatternQuery.findPatternPaletteByColorIndexes(db, "C1", "P1", "0, 2");
        assertEquals(Arrays.asList(0, 2), pair.getColorIndexes());
        assertEquals(Arrays.asList(60, 40), pair.getColorIntensities());
        // An index string that P1 was not stored with gives null.
        assertNull(PatternQuery.findPatternPaletteByColorIndexes(db, "C1", "P1", "1"));
        assertEquals(12, PatternQuery.querySettings(db, "P1", "C1").getBrowThickness());
        // An empty settings string and an unknown pattern both yield -1000, not null or an
        // exception.
        assertEquals(-1000, PatternQuery.querySettings(db, "P2", "C1").getBrowThickness());
        assertEquals(-1000, PatternQuery.querySettings(db, "P9", "C1").getBrowPositionX());

        // The clean-up finds patterns by folder and drops those whose files are gone.
        assertEquals(1, PatternDao.getByPath(db, "/look/L1").size());
        // Another look's folder matches none of P1's thumb paths.
        assertTrue(PatternDao.getByPath(db, "/look/L2").isEmpty());
        // Passing false for P1 removes its pattern row, as the null lookup after it shows.
        PatternDao.updateAll(db, Collections.singletonList("P1"), false);
        assertNull(PatternDao.get(db, "P1"));
        // The source ID stored on the palette, S1, maps back to palette C1.
        assertEquals(Collections.singletonList("C1"), PaletteDao.getByIds(db, Collections.singletonList("S1")));
        PatternQuery.deleteByPaletteIds(db, Collections.singletonList("C1"));
        // Deleting by palette ID removes its pairs, and even the query with true as its last
        // argument finds none.
        assertTrue(PatternQuery.queryPatternGuids(db, "C1", "", true).isEmpty());
    }

    @Test
    public void cacheSizeBookkeeping()
    {
        // The third argument orders the records, so S1 with the smallest value, 100, comes first;
        // the last is the size, and getSize sums 1000 + 300 + 5 = 1305.
        IdUsageDao.insert(db, new IdUsageRecord("L1", IdUsageType.MAKEUP_LOOK, 200, "/look/L1", 1000));
        IdUsageDao.insert(db, new IdUsageRecord("S1", IdUsageType.SKU, 100, "/sku/S1", 300));
        IdUsageDao.insert(db, new IdUsageRecord("N1", IdUsageType.NAIL_LOOK, 300, "/nail/N1", 5));
        // Least recently installed first: the order the clean-up deletes in.
        assertEquals("S1", IdUsageDao.getAllRecords(db).get(0).getId());
        assertEquals(1305, IdUsageDao.getSize(db));
        assertEquals("N1", IdUsageDao.getByType(db, IdUsageType.NAIL_LOOK).get(0).getId());

        // An ID-system item installed for two SKUs keeps both references and its measured size.
        IdSystemDao.insert(db, new IdSystemInfo("P1", "S1"));
        IdSystemDao.update(db, new IdSystemInfo("P1", Collections.singletonList("S1"), 70));
        // A second insert for P1 adds S2 to its references and keeps the size set by the update.
        IdSystemDao.insert(db, new IdSystemInfo("P1", "S2"));
        // P2 adds nothing to the total, which stays 70.
        IdSystemDao.insert(db, new IdSystemInfo("P2", "S22"));
        assertEquals(Arrays.asList("S1", "S2"), IdSystemDao.query(db, "P1").get().getReferencedIds());
        assertEquals(70, IdSystemDao.getSize(db));
        // S22 is not counted, so reference lookups match whole IDs, not substrings.
        assertEquals(1, IdSystemDao.getByReferencedId(db, "S2").size());

        // Inserts and queries go through the shared instance, while getSize is called statically.
        final DownloadImageDao images = DownloadImageDao.instance;
        images.insert(db, image("http://h/a.png", "/img/a.png", "S1", DownloadImageDao.Type.SKU, 10));
        // The same URL and file are registered for two owners of different types, and both rows
        // count: SKU plus LOOK gives 10 + 10 = 20.
        images.insert(db, image("http://h/a.png", "/img/a.png", "L1", DownloadImageDao.Type.LOOK, 10));
        // An empty file path with size 0 is what queryNotDownloadedUrls returns for its type.
        images.insert(db, image("http://h/c.png", "", "101", DownloadImageDao.Type.SKIN_CARE_3, 0));
        assertEquals(20, DownloadImageDao.getSize(db, DownloadImageDao.Type.SKU, DownloadImageDao.Type.LOOK));
        assertEquals(Collections.singletonList("http://h/c.png"), images.queryNotDownloadedUrls(db, DownloadImageDao.Type.SKIN_CARE_3));
        // updateFile fills in the path and size by URL, after which the type's total is 8.
        images.updateFile(db, "http://h/c.png", "/img/c.png", 8);
        assertEquals(8, DownloadImageDao.getSize(db, DownloadImageDao.Type.SKIN_CARE_3));

        // Removing one owner leaves the image referenced by the other.
        images.deleteByProductId(db, "S1");
        // getReferences lists the owner IDs still holding the URL.
        assertEquals(Collections.singletonList("L1"), images.getReferences(db, "http://h/a.png"));
        assertTrue(images.getPaths(db).contains("/img/a.png"));
        IdUsageDao.deleteRecord(db, "L1");
        // deleteRecord removes L1 by ID, so findById reports it absent.
        assertFalse(IdUsageDao.findById(db, "L1").isPresent());
    }

    /**
     * Builds an image row: URL, local file path (empty when not yet downloaded), owning product
     * ID, type and size.
     */
    private static DownloadImageInfo image(String url, String file, String owner, DownloadImageDao.Type type, long size)
    {
        return new DownloadImageInfo.Builder().url(url).filePath(file).productId(owner).type(type).fileSize(size).build();
    }
}
