package com.valmefen.ncl.std.common.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageResizeTest {

    @TempDir
    Path dir;

    @Test
    void zeroSideKeepsRatioOrSizeAndPngKeepsAlpha() throws Exception {
        BufferedImage image = resize("png", BufferedImage.TYPE_INT_ARGB, 40, 0);
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        assertTrue(image.getColorModel().hasAlpha());

        image = resize("png", BufferedImage.TYPE_INT_ARGB, 0, -1);
        assertEquals(80, image.getWidth());
        assertEquals(60, image.getHeight());
    }

    @Test
    void fixedSizeJpgHasNoAlpha() throws Exception {
        BufferedImage image = resize("jpg", BufferedImage.TYPE_INT_RGB, 10, 50);
        assertEquals(10, image.getWidth());
        assertEquals(50, image.getHeight());
        assertFalse(image.getColorModel().hasAlpha());
    }

    private BufferedImage resize(String format, int imageType, int newWidth, int newHeight) throws Exception {
        File source = dir.resolve("source." + format).toFile();
        ImageIO.write(new BufferedImage(80, 60, imageType), format, source);
        return ImageIO.read(ImageResize.makeImageResize(source.getPath(), dir.resolve("resized." + format).toString(), newWidth, newHeight));
    }
}
