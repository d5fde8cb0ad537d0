package net.minecraft;

/**
 * Stand-in for Minecraft's CheckedRandom (intermediary class_5820): the 48-bit linear
 * congruential generator Java's Random also uses.
 */
public class class_5820 implements class_5819 {
    private final java.util.Random random;

    public class_5820(long seed) {
        this.random = new java.util.Random(seed);
    }

    @Override
    public int method_43054() {
        return random.nextInt();
    }

    @Override
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }
}
