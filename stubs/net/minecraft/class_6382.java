package net.minecraft;

/**
 * Stand-in for Minecraft's NarrationMessageBuilder (intermediary class_6382): what an element
 * appends its narration to; nothing is kept, as nothing reads it.
 */
public class class_6382 {
    /** put. */
    public void method_37034(class_6381 part, class_2561 text) {
    }
}
