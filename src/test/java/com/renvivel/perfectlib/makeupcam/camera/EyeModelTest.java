/*
 * Writes a PNG with a small half-transparent block, registers it as the only LOWER eye mask of a
 * palette in LiveSettingCtrl, and builds an EyeModel from those settings. The assertions show the
 * model keeps two mask slots, upper and lower. The lower slot holds the decoded mask's alpha after
 * halving and cropping, and the missing upper slot is a zero-filled buffer of the same size.
 */
package com.renvivel.perfectlib.makeupcam.camera;

import static org.junit.Assert.assertEquals;

import com.renvivel.common.PfCommons;
import com.renvivel.perfectlib.ymk.model.YMKPrimitiveData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyeModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A mask with the given source and position and every other value empty. */
    static YMKPrimitiveData.Mask mask(String src, YMKPrimitiveData.Mask.Position position) throws Exception {
        // Uses the first public constructor and fills each parameter by type: 0 for int, false for
        // boolean, the given position for Position, and null for anything else. It then puts src
        // at index 1, so the constructor's second parameter must be the source path.
        final Constructor<?> ctor = YMKPrimitiveData.Mask.class.getConstructors()[0];
        final Object[] args = new Object[ctor.getParameterCount()];
        final Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? (Object) 0 : types[i] == boolean.class ? (Object) false
                    : types[i] == YMKPrimitiveData.Mask.Position.class ? position : null;
        }
        args[1] = src;
        return (YMKPrimitiveData.Mask) ctor.newInstance(args);
    }

    @Test
    public void loneLowerMaskFillsTheLowerSlot() throws Exception {
        PfCommons.init(RuntimeEnvironment.getApplication(), null);
        // 900x650 decodes at half size to 450x325, whose top 25 rows are dropped.
        final BufferedImage image = new BufferedImage(900, 650, BufferedImage.TYPE_INT_ARGB);
        // A 4x4 block at (100..103, 100..103) with alpha 0x80. Halving maps it to (50..51,
        // 50..51), and dropping 25 rows moves it to rows 25..26, so index 25*450+51 falls inside
        // it.
        for (int y = 100; y < 104; y++) {
            for (int x = 100; x < 104; x++) {
                image.setRGB(x, y, 0x80000000);
            }
        }
        final File png = tmp.newFile("lower.png");
        ImageIO.write(image, "png", png);
        final LiveSettingCtrl settings = new LiveSettingCtrl();
        settings.putMasks("palette", Collections.singletonList(mask(png.getPath(), YMKPrimitiveData.Mask.Position.LOWER)));

        final EyeModel model = new EyeModel(settings, "palette");

        assertEquals(2, model.maskImages.length);
        // Each slot is 450 x 300 = 135000 bytes, one per pixel.
        assertEquals(450 * 300, model.maskImages[1].length);
        // The stored byte matches the PNG's alpha, 0x80, within 2 to allow for scaling.
        assertEquals(0x80, model.maskImages[1][25 * 450 + 51] & 0xFF, 2);
        // The top-left pixel was fully transparent, so its byte is 0.
        assertEquals(0, model.maskImages[1][0]);
        // The empty upper slot is a blank buffer.
        final byte[] blank = new byte[450 * 300];
        assertEquals(true, Arrays.equals(blank, model.maskImages[0]));
    }
}
