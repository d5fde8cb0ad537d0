package net.minecraft;

/**
 * Stand-in for Minecraft's CharInput (intermediary class_11905): one typed character, as a
 * Unicode code point, with the modifier bits held while it was typed.
 */
public record class_11905(int comp_4793, int comp_4794) {

    /** asString: the character as a string. */
    public String method_74226() {
        return Character.toString(comp_4793);
    }

    /** isValidChar: a printable character (no control characters, no section sign). */
    public boolean method_74227() {
        return comp_4793 != 167 && comp_4793 >= 32 && comp_4793 != 127 && Character.isValidCodePoint(comp_4793);
    }
}
