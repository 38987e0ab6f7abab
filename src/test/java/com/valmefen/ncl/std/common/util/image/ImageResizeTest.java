package com.valmefen.ncl.std.common.util.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
    void zeroSideKeepsRatioAndPngKeepsAlpha() throws Exception {
        File source = dir.resolve("source.png").toFile();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_ARGB), "png", source);

        File resized = ImageResize.makeImageResize(source.getPath(), dir.resolve("resized.png").toString(), 40, 0);

        BufferedImage image = ImageIO.read(resized);
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        assertTrue(image.getColorModel().hasAlpha());
    }

    @Test
    void fixedSizeJpgHasNoAlpha() throws Exception {
        File source = dir.resolve("source.jpg").toFile();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", source);

        File resized = ImageResize.makeImageResize(source.getPath(), dir.resolve("resized.jpg").toString(), 10, 50);

        BufferedImage image = ImageIO.read(resized);
        assertEquals(10, image.getWidth());
        assertEquals(50, image.getHeight());
        assertTrue(!image.getColorModel().hasAlpha());
    }
}
