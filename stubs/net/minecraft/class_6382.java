package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's NarrationMessageBuilder (intermediary class_6382): collects the parts
 * an element asks the narrator to read, in order, as "PART: text" lines.
 */
public class class_6382 {
    private final List<String> parts = new ArrayList<>();

    /** put. */
    public void method_37034(class_6381 part, class_2561 text) {
        parts.add(part.name() + ": " + text.getString());
    }

    /** The parts put so far. */
    public List<String> parts() {
        return parts;
    }
}
