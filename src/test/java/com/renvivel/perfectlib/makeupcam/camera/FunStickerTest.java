/*
 * Writes a fun sticker template and its image files into a temporary folder and parses them with
 * FunStickerTemplate.parseTemplate. The parsed template is handed to a FunStickerHelper, which
 * enables the sticker feature on a CLMakeupLiveFilter and takes sticker slots from a BaseVenus.
 * Clearing the stickers gives every slot back. The assertions show which parts of the JSON survive
 * parsing: null anchor points and some action hints are dropped, and one of the two extra events
 * is kept. A template whose version is changed from 5 to 6 is not valid and enables nothing.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.core.BaseVenus;
import com.renvivel.perfectlib.core.BaseVenusTest;
import com.renvivel.perfectlib.ymk.kernelctrl.glviewengine.GPUImageFilterBuilder;
import com.renvivel.perfectlib.ymk.template.FunStickerTemplate;
import com.torletro.clgpuimage.CLMakeupLiveFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FunStickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Version 5 template with a hat group for one face, a glasses group with a face count of 0, a
     * top-aligned frame scene sticker, a distortion that references the glasses, two extra events
     * and four action hints.
     */
    private static final String TEMPLATE = "{\"guid\":\"fs-1\",\"version\":5,"
            + "\"multi_face_sticker\":["
            + "{\"face_count\":1,\"face_sticker\":[{\"file_name\":\"hat\",\"trigger_event\":\"mouth_opened_state_repeat\","
            + "\"model_offset\":{\"x\":0,\"y\":-1},\"model_scale_ratio\":1.5,\"image_anchor_point\":[{\"x\":0.5,\"y\":1},null]}]},"
            + "{\"face_count\":0,\"face_sticker\":[{\"file_name\":\"glasses\",\"trigger_event\":\"eye_blinking_event_once\",\"model_offset\":{\"x\":0,\"y\":0}}]}],"
            + "\"scene_sticker\":[{\"file_name\":\"frame\",\"align_mode\":\"align_top\",\"capInsetTop\":5,\"capInsetBottom\":10}],"
            + "\"face_distortion\":[{\"file_name\":\"bigeye\",\"reference_sticker_name\":\"glasses\"}],"
            + "\"extra_event\":[{\"trigger\":\"by_mouth_open\",\"react\":\"shift_look\"},{\"trigger\":\"none\",\"react\":\"reset_look\"}],"
            + "\"action_hint\":[\"mouth_open\",\"bogus\",\"blink\",\"multiface\"]}";

    @Test
    public void templateFileIsParsedAndItsStickersTakeEngineSlots() throws Exception {
        BaseVenusTest.installEngine();
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        final File folder = tmp.newFolder("fs-1");
        Files.write(new File(folder, "template.json").toPath(), TEMPLATE.getBytes(StandardCharsets.UTF_8));
        // The hat is a folder with one 64x32 frame image, the glasses a one-byte file, and the
        // frame a 20x200 PNG; the names match each sticker's file_name.
        final File hat = new File(folder, "hat");
        assertTrue(hat.mkdir());
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", new File(hat, "0001.png"));
        Files.write(new File(folder, "glasses").toPath(), new byte[1]);
        ImageIO.write(new BufferedImage(20, 200, BufferedImage.TYPE_INT_ARGB), "png", new File(folder, "frame"));

        // Parsed for up to three faces with only the MOUTH feature supported.
        final FunStickerTemplate template = FunStickerTemplate.parseTemplate(folder.getPath(), "template.json", 3,
                EnumSet.of(FunStickerTemplate.SupportedFeature.MOUTH));
        assertTrue(template.isValid());
        // Of the four hints only MOUTH_OPEN and BLINK remain, in their original order; bogus and
        // multiface are gone.
        assertEquals(Arrays.asList(FunStickerTemplate.ActionHint.MOUTH_OPEN, FunStickerTemplate.ActionHint.BLINK), template.getActionHints());
        // One face for the hat group, the other two for the glasses group.
        assertEquals(3, template.getMultifaceStickers().size());
        final FunStickerTemplate.FaceSticker hatSticker = template.getMultifaceStickers().get(0).getFaceStickers().get(0);
        // The null second anchor point is dropped, leaving one.
        assertEquals(1, hatSticker.getImageAnchorPoint().size());
        assertEquals(FunStickerTemplate.BaseSticker.TriggerEvent.ALWAYS_ON.ordinal(), hatSticker.getTriggerEvent());
        // The glasses sticker's once-only trigger reads back as display-once.
        assertTrue(template.getMultifaceStickers().get(1).getFaceStickers().get(0).isTriggerEventDisplayOnce());
        // Only one of the two extra events is kept.
        assertEquals(1, template.getExtraEvents().size());

        final BaseVenus venus = new BaseVenus();
        // The same filter is passed to the helper and read back to check that the sticker feature
        // was enabled.
        final CLMakeupLiveFilter filter = GPUImageFilterBuilder.getLiveMakeupFilter(1);
        final FunStickerHelper helper = FunStickerHelper.create(RuntimeEnvironment.getApplication(), venus, filter, new Object());
        helper.setTemplate(template);
        helper.applyStickers();
        assertTrue(helper.isFunStickerEnabled());
        assertTrue(filter.GetFeatureEnablement(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER));
        // The glasses faces carry the distortion that names their sticker.
        assertArrayEquals(new boolean[]{false, true, true}, helper.isFaceDistortionEnabled());

        helper.clearStickers();
        // After clearing, the glasses face no longer carries its distortion.
        assertFalse(helper.isFaceDistortionEnabled()[1]);
        // All four sticker slots were handed back.
        assertEquals(0, venus.acquireSlot());
    }

    @Test
    public void templateOfAnotherVersionIsNotApplied() throws Exception {
        BaseVenusTest.installEngine();
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        final File folder = tmp.newFolder("fs-9");
        // The same template with only the version changed to 6; no sticker files are written.
        Files.write(new File(folder, "t.json").toPath(), TEMPLATE.replace("\"version\":5", "\"version\":6").getBytes(StandardCharsets.UTF_8));
        final FunStickerTemplate template = FunStickerTemplate.parseTemplate(folder.getPath(), "t.json", 1,
                EnumSet.noneOf(FunStickerTemplate.SupportedFeature.class));
        assertFalse(template.isValid());

        // Setting an invalid template leaves both the helper and the filter's sticker feature off.
        final CLMakeupLiveFilter filter = GPUImageFilterBuilder.getLiveMakeupFilter(1);
        final FunStickerHelper helper = FunStickerHelper.create(RuntimeEnvironment.getApplication(), new BaseVenus(), filter, new Object());
        helper.setTemplate(template);
        assertFalse(helper.isFunStickerEnabled());
        assertFalse(filter.GetFeatureEnablement(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER));
    }
}
