/*
 * Robolectric tests that write a look template XML into the app's files directory, run it through
 * MakeupTemplateParser.parseTemplate and saveTemplate, and read the look, its effects, patterns,
 * palettes and masks back through the parser's getters and the pattern DAO. Before each test,
 * setup empties every store table and rewrites the template for look L1. The second test saves the
 * same template again from a second folder, checking that a shared pattern keeps both folders'
 * thumbnails and its pair is stored once. It also checks that a template with version 5.0 is
 * rejected.
 */
package com.renvivel.perfectlib.ph.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.ph.YMKDatabase;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternDao;
import com.renvivel.perfectlib.ph.database.ymk.pattern.PatternQuery;
import com.renvivel.perfectlib.ymk.model.BeautyMode;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;
import com.renvivel.perfectlib.ymk.template.Contract;
import com.renvivel.perfectlib.ymk.template.TemplateConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A look's unpacked template parsed, stored and read back as ApplyEffectUtility reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeupTemplateParserTest
{
    /**
     * Look L1 with one lipstick effect and one eyebrow effect; the lipstick section defines
     * pattern P1, with a mask and a pairing to palette C1, and palette C1 with two colours, the
     * second carrying a shine intensity, while the eyebrow mask lists two image sources.
     */
    private static final String LOOK_TEMPLATE = "<makeup version=\"4.0\">"
            + "<look guid=\"L1\" name=\"Evening\" thumbnail=\"look.png\">"
            + "<effect id=\"e1\" type=\"lipstick\" pattern=\"P1\" palette=\"C1\" color_index=\"1\" intensity=\"70\" radius=\"40\" mask_index=\"0\"/>"
            + "<effect id=\"e2\" type=\"eye_brow\" pattern=\"B1\" palette=\"C2\" color_index=\"0\"/>"
            + "</look>"
            + "<lipstick>"
            + "<pattern guid=\"P1\" name=\"Matte\" thumbnail=\"p1.png\" texture_supported_mode=\"2D\" lipstick_type=\"patten_lipstick_01\" position=\"upper,lower\">"
            + "<mask order=\"0\" src=\"p1_mask.png\" position=\"upper\" anchor_left=\"10,20\"/>"
            + "<palette guid=\"C1\" color_index=\"0, 1\" intensities=\"60, 40\" radius=\"35\" settings='{\"shineIntensity\":25}'/>"
            + "</pattern>"
            + "<palette guid=\"C1\" name=\"Reds\"><color color=\"FFAA0000\" intensity=\"60\"/><color color=\"FF00AA00\" intensity=\"50\" shine_intensity=\"30\"/></palette>"
            + "</lipstick>"
            + "<eye_brow>"
            + "<pattern guid=\"B1\"><mask order=\"0\" src=\"b1.png\" brow_thickness=\"12\" imagesrc=\"b1_a.png,b1_b.png\"/></pattern>"
            + "<palette guid=\"C2\"><color color=\"FF332211\" intensity=\"55\"/></palette>"
            + "</eye_brow>"
            + "</makeup>";

    /**
     * Folder the template is written to; the second test points it at a second look folder before
     * writing again.
     */
    private File folder;

    @Before
    public void openStore() throws IOException
    {
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        // Every table is emptied so patterns and pairs saved in one test don't carry into the
        // next.
        for (Contract.DatabaseTable table : Contract.DatabaseTable.values())
        {
            YMKDatabase.getWritableDatabase().delete(table.tableName, null, null);
        }
        // Under the application's files directory, so the mask paths read back below are absolute
        // paths inside it.
        folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "look/L1");
        // The result of mkdirs is ignored; FileWriter overwrites the template either way.
        folder.mkdirs();
        write("makeup_template.xml", LOOK_TEMPLATE);
    }

    /**
     * Writes text into a file in the current folder, replacing earlier content; try-with-resources
     * closes the writer even if writing fails.
     */
    private void write(String name, String text) throws IOException
    {
        try (FileWriter writer = new FileWriter(new File(folder, name)))
        {
            writer.write(text);
        }
    }

    @Test
    public void lookTemplateIsReadAsApplyEffectUtilityReadsIt() throws Exception
    {
        // The folder path gets a trailing slash here but none in the second test, and files
        // resolve under the folder in both cases.
        MakeupTemplateParser.saveTemplate(MakeupTemplateParser.parseTemplate(folder.getPath() + "/", "makeup_template.xml",
                                                                             YMKPrimitiveData.SourceType.DOWNLOAD));

        final YMKPrimitiveData.Look look = MakeupTemplateParser.getLook("L1");
        assertEquals("Evening", look.getName().getDefault());
        // The type comes back as "Look" though the template names none.
        assertEquals("Look", look.getType());
        final List<YMKPrimitiveData.Effect> effects = look.getCachedEffects();
        assertEquals(2, effects.size());
        final YMKPrimitiveData.Effect lipstick = effects.get(0);
        assertEquals(BeautyMode.LIP_STICK, lipstick.getEffectType());
        assertEquals("P1", lipstick.getPatternGUID());
        assertEquals("C1", lipstick.getPaletteGUID());
        // color_index 1 selects C1's second colour, 0xFF00AA00, as the assertions below show.
        assertEquals(1, lipstick.getPaletteColorIndex());
        // The radius is the effect's own 40, not the pairing's 35.
        assertEquals(40, lipstick.getRadius());
        // The effect takes the palette colour it names, with the look's intensity.
        assertEquals(0xFF00AA00, lipstick.getColors().get(0).getColor());
        assertEquals(70, lipstick.getColors().get(0).getIntensity());
        // The effect gives no shine, so 30 comes from the palette colour.
        assertEquals(30, lipstick.getColors().get(0).getShineIntensity());

        // Colours come back in template order; the intensities 60 and 40 below come from the
        // pattern's pairing, not the colours' 60 and 50.
        final List<YMKPrimitiveData.MakeupColor> reds = FunStickerTemplateLoader.getColors(MakeupTemplateParser.getPalette("C1"));
        assertEquals(Arrays.asList(0xFFAA0000, 0xFF00AA00), Arrays.asList(reds.get(0).getColor(), reds.get(1).getColor()));
        assertEquals(Arrays.asList(60, 40), MakeupTemplateParser.getIntensities("P1", "C1"));
        assertEquals(35, MakeupTemplateParser.getRadiusIntensity("P1", "C1"));
        // 25 is the shineIntensity in the pairing's settings JSON.
        assertEquals(25, MakeupTemplateParser.getShineIntensity("P1", "C1"));
        // A pair absent from the template, P1 with C2, gives -1 for its radius.
        assertEquals(-1, MakeupTemplateParser.getRadiusIntensity("P1", "C2"));
        // B1's pattern lists no palette, so B1 with C2 has no intensities.
        assertTrue(MakeupTemplateParser.getIntensities("B1", "C2").isEmpty());

        final YMKPrimitiveData.Pattern pattern = MakeupTemplateParser.getPattern("P1");
        // lipstick_type patten_lipstick_01 maps to LipstickType.THICK.
        assertEquals(YMKPrimitiveData.LipstickType.THICK, pattern.getLipstickProfile().getType());
        assertEquals(BeautyMode.LIP_STICK, pattern.getMakeupType());
        // The position "upper,lower" is stored as the bitwise OR of the UP and DOWN values.
        assertEquals(TemplateConsts.PatternPosition.UP.getPosition() | TemplateConsts.PatternPosition.DOWN.getPosition(),
                     PatternDao.get(YMKDatabase.getReadableDatabase(), "P1").getPosition());
        final YMKPrimitiveData.Mask mask = MakeupTemplateParser.getMasks("P1").get(0);
        // The mask's src is resolved against the template folder into an absolute path.
        assertEquals(new File(folder, "p1_mask.png").getAbsolutePath(), mask.getSrc());
        assertEquals(YMKPrimitiveData.Mask.Position.UPPER, mask.getPosition());
        final YMKPrimitiveData.Mask brow = MakeupTemplateParser.getMasks("B1").get(0);
        assertEquals(12, brow.getBrowThickness());
        // The brow mask gives no x position, so -1000 comes back for it, while brow_thickness is
        // read as given.
        assertEquals(-1000, brow.getBrowPositionX());
        // Of the two comma-separated imagesrc files, the first is returned, resolved against the
        // folder.
        assertEquals(new File(folder, "b1_a.png").getAbsolutePath(), brow.getImageSrc());

        assertNull(MakeupTemplateParser.getLook("L2"));
        assertNull(MakeupTemplateParser.getPattern("P9"));
        // A missing palette gives the shared Palette.NULL, which has no colours, while a missing
        // look or pattern gives null.
        assertSame(YMKPrimitiveData.Palette.NULL, MakeupTemplateParser.getPalette("C9"));
        assertTrue(FunStickerTemplateLoader.getColors(YMKPrimitiveData.Palette.NULL).isEmpty());
    }

    @Test
    public void patternFromASecondFolderKeepsBothAndNewerTemplatesAreRefused() throws Exception
    {
        MakeupTemplateParser.saveTemplate(MakeupTemplateParser.parseTemplate(folder.getPath(), "makeup_template.xml",
                                                                             YMKPrimitiveData.SourceType.DOWNLOAD));
        final File first = folder;
        // Sibling folder L2 under the same parent.
        folder = new File(first.getParentFile(), "L2");
        folder.mkdirs();
        // Only the look ID changes, so P1 and C1 arrive a second time from another folder.
        write("makeup_template.xml", LOOK_TEMPLATE.replace("L1", "L2"));
        MakeupTemplateParser.saveTemplate(MakeupTemplateParser.parseTemplate(folder.getPath(), "makeup_template.xml",
                                                                             YMKPrimitiveData.SourceType.DOWNLOAD));

        // P1 keeps p1.png from both folders, the folder saved first listed first.
        assertEquals(Arrays.asList(new File(first, "p1.png").getAbsolutePath(), new File(folder, "p1.png").getAbsolutePath()),
                     PatternDao.get(YMKDatabase.getReadableDatabase(), "P1").getThumbPaths());
        // The pair is stored once, however many templates bring it.
        assertEquals(Collections.singletonList("P1"), PatternQuery.queryPatternGuids(YMKDatabase.getReadableDatabase(), "C1", "", false));

        // Overwrites the template with an empty makeup element of version 5.0.
        write("makeup_template.xml", "<makeup version=\"5.0\"/>");
        try
        {
            MakeupTemplateParser.parseTemplate(folder.getPath(), "makeup_template.xml", YMKPrimitiveData.SourceType.DOWNLOAD);
            fail();
        }
        catch (IllegalArgumentException expected)
        {
            // The message names the version found in the file.
            assertTrue(expected.getMessage().contains("5.0"));
        }
    }
}
