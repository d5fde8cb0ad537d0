package net.minecraft;

/** Stand-in for Minecraft's Arm (intermediary class_1306): left or right. */
public enum class_1306 {
    field_6182, // LEFT
    field_6183; // RIGHT

    /** getOpposite */
    public class_1306 method_5928() {
        return this == field_6182 ? field_6183 : field_6182;
    }
}
