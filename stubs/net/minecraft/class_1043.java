package net.minecraft;

import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's NativeImageBackedTexture (intermediary class_1043): a texture whose
 * pixels come from a NativeImage. {@code upload} copies the image's current pixels into the
 * texture (the stand-in's "GPU copy"), which is what a draw would sample.
 */
public class class_1043 extends class_1044 {
    private class_1011 image;
    private int[] uploaded;
    private int uploads;

    public class_1043(Supplier<String> nameSupplier, class_1011 image) {
        this.image = image;
    }

    /** upload: copies the image's pixels into the texture. */
    public void method_4524() {
        if (image == null) {
            return;
        }
        int w = image.method_4307();
        int h = image.method_4323();
        int[] copy = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                copy[y * w + x] = image.method_61940(x, y);
            }
        }
        uploaded = copy;
        uploads++;
    }

    /** getImage: the backing image (null once the texture is closed). */
    public class_1011 method_4525() {
        return image;
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        uploaded = null;
    }
}
