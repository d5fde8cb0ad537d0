package net.minecraft;

/** Stand-in for Minecraft's Sprite (intermediary class_1058): a texture placed in an atlas. */
public class class_1058 {
    private final class_2960 atlasId;
    private final class_7764 contents;

    public class_1058(class_2960 atlasId, class_7764 contents) {
        this.atlasId = atlasId;
        this.contents = contents;
    }

    /** getContents. */
    public class_7764 method_45851() {
        return contents;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{contents='" + contents + "', atlas='" + atlasId + "'}";
    }
}
