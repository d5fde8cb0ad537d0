package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Minecraft's Resource (intermediary class_3298): one file of a resource pack,
 * opened anew on each request.
 */
public class class_3298 {
    private final class_7367<InputStream> supplier;

    public class_3298(String packId, class_7367<InputStream> supplier) {
        this.supplier = supplier;
    }

    /** getInputStream. */
    public InputStream method_14482() throws IOException {
        return supplier.get();
    }
}
