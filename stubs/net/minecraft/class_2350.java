package net.minecraft;

/** Stand-in for Minecraft's Direction (intermediary class_2350): the six block faces. */
public enum class_2350 {
    /** DOWN. */
    field_11033(0, -1, 0),
    /** UP. */
    field_11036(0, 1, 0),
    /** NORTH. */
    field_11043(0, 0, -1),
    /** SOUTH. */
    field_11035(0, 0, 1),
    /** WEST. */
    field_11039(-1, 0, 0),
    /** EAST. */
    field_11034(1, 0, 0);

    private final int offsetX;
    private final int offsetY;
    private final int offsetZ;

    class_2350(int offsetX, int offsetY, int offsetZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    /** getOffsetX. */
    public int method_10148() {
        return offsetX;
    }

    /** getOffsetY. */
    public int method_10164() {
        return offsetY;
    }

    /** getOffsetZ. */
    public int method_10165() {
        return offsetZ;
    }
}
