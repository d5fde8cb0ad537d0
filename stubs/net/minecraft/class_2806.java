package net.minecraft;

/** Stand-in for Minecraft's ChunkStatus (intermediary class_2806): how far a chunk is generated. */
public final class class_2806 {
    /** FULL: a complete chunk (every chunk a client holds). */
    public static final class_2806 field_12803 = new class_2806("full");

    private final String id;

    private class_2806(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
