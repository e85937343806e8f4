package com.selvevo.VideoOffice.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    @Test
    public void desktopTileDecodesToItsPixelsAndGarbageIsAFormatError() throws Exception {
        // a 64x64 tile with many colours, so the LZW codes grow past several widths
        BufferedImage tile = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                tile.setRGB(x, y, ((x * 4) << 16) | ((y * 4) << 8) | ((x ^ y) & 0xC0));
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(tile, "gif", gif);

        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.read(new ByteArrayInputStream(gif.toByteArray())));
        assertEquals(1, decoder.getFrameCount());
        Bitmap frame = decoder.getFrame(0);
        assertEquals(64, frame.getWidth());
        int[] px = { 0, 0, 63, 0, 17, 42, 63, 63 };
        BufferedImage written = ImageIO.read(new ByteArrayInputStream(gif.toByteArray()));
        for (int i = 0; i < px.length; i += 2)
            assertEquals(written.getRGB(px[i], px[i + 1]), frame.getPixel(px[i], px[i + 1]));

        assertNotEquals(0, decoder.read(new ByteArrayInputStream("GIF89a\u0001".getBytes("ISO-8859-1"))));
        assertEquals(0, decoder.getFrameCount());
    }
}
