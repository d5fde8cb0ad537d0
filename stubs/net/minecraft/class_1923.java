package net.minecraft;

/** Stand-in for Minecraft's ChunkPos (intermediary class_1923): a chunk's x and z. */
public class class_1923 {
    /** x. */
    public final int field_9181;
    /** z. */
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    /** toLong(x, z): x in the low 32 bits, z in the high 32 bits. */
    public static long method_8331(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** getPackedX(key). */
    public static int method_8325(long key) {
        return (int) (key & 0xFFFFFFFFL);
    }

    /** getPackedZ(key). */
    public static int method_8332(long key) {
        return (int) (key >>> 32 & 0xFFFFFFFFL);
    }

    /** toLong. */
    public long method_8324() {
        return method_8331(field_9181, field_9180);
    }

    /** getStartX. */
    public int method_8326() {
        return field_9181 << 4;
    }

    /** getStartZ. */
    public int method_8328() {
        return field_9180 << 4;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_1923 other && field_9181 == other.field_9181
                && field_9180 == other.field_9180);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(method_8324());
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
