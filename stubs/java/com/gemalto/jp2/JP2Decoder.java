// Stand-in for JP2Decoder of the JPEG 2000 library com.gemalto.jp2:jp2-android, which no
// registry here serves. The decoding is handed on to the JPEG 2000 reader of jai-imageio.
package com.gemalto.jp2;

import android.graphics.Bitmap;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class JP2Decoder {
    private final byte[] data;

    public JP2Decoder(byte[] data) {
        this.data = data;
    }

    /**
     * @return the picture (a JP2 file or a bare JPEG 2000 code stream), or null if it can't be
     *     decoded
     */
    public Bitmap decode() {
        if (data == null) {
            return null;
        }
        ImageReader reader = null;
        try (ImageInputStream in = new MemoryCacheImageInputStream(new ByteArrayInputStream(data))) {
            reader = new J2KImageReaderSpi().createReaderInstance(null);
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels;
            if (image.getColorModel().getNumColorComponents() == 1) {
                // Grey samples are taken as they are: ImageIO would treat them as linear grey.
                int max = (1 << image.getColorModel().getComponentSize(0)) - 1;
                pixels = image.getRaster().getSamples(0, 0, width, height, 0, (int[]) null);
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = 0xFF000000 | (pixels[i] * 255 / max) * 0x010101;
                }
            } else {
                pixels = image.getRGB(0, 0, width, height, null, 0, width);
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
    }
}
