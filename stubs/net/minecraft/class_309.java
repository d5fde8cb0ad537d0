package net.minecraft;

/** Stand-in for Minecraft's Keyboard (intermediary class_309): here only the system clipboard, kept as a string. */
public class class_309 {
    private String clipboard = "";

    /** getClipboard */
    public String method_1460() {
        return clipboard;
    }

    /** setClipboard */
    public void method_1455(String text) {
        this.clipboard = text == null ? "" : text;
    }
}
