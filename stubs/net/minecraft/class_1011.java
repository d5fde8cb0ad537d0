package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in for Minecraft's NativeImage (intermediary class_1011): an ARGB pixel array of a fixed
 * size that can be read from a PNG stream, written to a PNG file and closed (after which any
 * pixel access fails, as on a freed native buffer).
 */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** NativeImage(width, height, useStb): a new image with every pixel 0 (transparent black). */
    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read(InputStream): decodes a PNG (or any format javax.imageio reads) into a new image. */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Could not load image: not a readable image stream");
        }
        class_1011 image = new class_1011(decoded.getWidth(), decoded.getHeight(), false);
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    /** getWidth. */
    public int method_4307() {
        return width;
    }

    /** getHeight. */
    public int method_4323() {
        return height;
    }

    /** getColorArgb(x, y). */
    public int method_61940(int x, int y) {
        return pixels()[index(x, y)];
    }

    /** setColorArgb(x, y, argb). */
    public void method_61941(int x, int y, int argb) {
        pixels()[index(x, y)] = argb;
    }

    /** writeTo(File): writes the image as a PNG with its alpha channel. */
    public void method_4325(File file) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, width, height, pixels(), 0, width);
        if (!ImageIO.write(out, "png", file)) {
            throw new IOException("No PNG writer available for " + file);
        }
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format(java.util.Locale.ROOT,
                    "(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return y * width + x;
    }
}
