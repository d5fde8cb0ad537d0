package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's SpriteAtlasTexture (intermediary class_1059): sprites stitched into one
 * atlas, found by texture id. {@link #BLOCK_ATLAS} is the game's block atlas, filled with the
 * vanilla block textures of the stand-in world, each a 16x16 image of one colour (the colours
 * approximate the averages of the vanilla textures; grass, leaves and water textures are grey and
 * take their colour from a tint, as in the game). An id it lacks gives the missing-texture sprite.
 */
public class class_1059 extends class_1044 {
    /** BLOCK_ATLAS_TEXTURE: the id of the block atlas. */
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
    /** The id of the missing-texture sprite. */
    public static final class_2960 MISSING = class_2960.method_60656("missingno");
    /** The game's block atlas. */
    public static final class_1059 BLOCK_ATLAS = createBlockAtlas();

    private final class_2960 id;
    private final Map<class_2960, class_1058> sprites = new LinkedHashMap<>();

    public class_1059(class_2960 id) {
        this.id = id;
        class_1011 missing = new class_1011(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                missing.method_61941(x, y, ((x < 8) == (y < 8)) ? 0xFFF800F8 : 0xFF000000);
            }
        }
        sprites.put(MISSING, new class_1058(id, new class_7764(MISSING, missing)));
    }

    private static class_1059 createBlockAtlas() {
        class_1059 atlas = new class_1059(field_5275);
        atlas.addSolid("block/stone", 0xFF7E7E7E);
        atlas.addSolid("block/grass_block_top", 0xFF979797);
        atlas.addSolid("block/grass_block_side", 0xFF7F694B);
        atlas.addSolid("block/dirt", 0xFF866043);
        atlas.addSolid("block/sand", 0xFFDBD3A0);
        atlas.addSolid("block/oak_leaves", 0xFF909090);
        atlas.addSolid("block/dandelion", 0xFFEDD23A);
        atlas.addSolid("block/poppy", 0xFFB52520);
        atlas.addSolid("block/short_grass", 0xFF929292);
        atlas.addSolid("block/tall_grass_bottom", 0xFF8E8E8E);
        atlas.addSolid("block/tall_grass_top", 0xFF939393);
        atlas.addSolid("block/water_still", 0xFFBDBDBD);
        atlas.addSolid("block/water_flow", 0xFFBDBDBD);
        atlas.addSolid("block/water_overlay", 0xFFBDBDBD);
        return atlas;
    }

    /** Adds a 16x16 sprite of one ARGB colour under "minecraft:" + path. */
    public class_1058 addSolid(String path, int argb) {
        class_1011 image = new class_1011(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.method_61941(x, y, argb);
            }
        }
        return add(class_2960.method_60656(path), image);
    }

    /** Adds (or replaces) the sprite with the given texture id and pixels. */
    public class_1058 add(class_2960 textureId, class_1011 image) {
        class_1058 sprite = new class_1058(id, new class_7764(textureId, image));
        sprites.put(textureId, sprite);
        return sprite;
    }

    /** getSprite(id): the sprite, or the missing-texture sprite. */
    public class_1058 method_4608(class_2960 textureId) {
        class_1058 sprite = sprites.get(textureId);
        return sprite != null ? sprite : sprites.get(MISSING);
    }
}
