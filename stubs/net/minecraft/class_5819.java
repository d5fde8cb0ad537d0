package net.minecraft;

/** Stand-in for Minecraft's Random (intermediary class_5819): a seeded random source. */
public interface class_5819 {
    /** create(seed): a random source with the given seed. */
    static class_5819 method_43049(long seed) {
        return new class_5820(seed);
    }
}
