package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's BlockModels (intermediary class_773): the baked model of every block
 * state. It bakes, from the block atlas, the vanilla models of the blocks in {@link class_2246}:
 * full cubes with a quad per face (culled by that face), crossed plants with unculled quads,
 * and empty models for air and water (water is drawn by its fluid renderer).
 */
public class class_773 {
    private static final int NO_TINT = -1;

    /** models. */
    private Map<class_2680, class_1087> field_4162 = new HashMap<>();
    private final class_1087 missingModel;

    public class_773() {
        class_1059 atlas = class_1059.BLOCK_ATLAS;
        this.missingModel = new class_10893(new class_10801(true, atlas.method_4608(class_1059.MISSING)));
        put(class_2246.field_10124, new class_10893(new class_10801(false, atlas.method_4608(class_1059.MISSING))));
        put(class_2246.field_10340, cube("block/stone", "block/stone", "block/stone", NO_TINT));
        put(class_2246.field_10219, cube("block/grass_block_top", "block/grass_block_side", "block/dirt", 0));
        put(class_2246.field_10566, cube("block/dirt", "block/dirt", "block/dirt", NO_TINT));
        put(class_2246.field_10102, cube("block/sand", "block/sand", "block/sand", NO_TINT));
        put(class_2246.field_10503, cube("block/oak_leaves", "block/oak_leaves", "block/oak_leaves", 0, 0));
        put(class_2246.field_10382, new class_10893(new class_10801(false, sprite("block/water_still"))));
        put(class_2246.field_10182, cross("block/dandelion", NO_TINT));
        put(class_2246.field_10449, cross("block/poppy", NO_TINT));
        put(class_2246.field_10479, cross("block/short_grass", 0));
        put(class_2246.field_10214, cross("block/tall_grass_bottom", 0));
    }

    private void put(class_2248 block, class_1087 model) {
        field_4162.put(block.method_9564(), model);
    }

    private static class_1058 sprite(String path) {
        return class_1059.BLOCK_ATLAS.method_4608(class_2960.method_60656(path));
    }

    private static class_1087 cube(String top, String side, String bottom, int topTint) {
        return cube(top, side, bottom, topTint, NO_TINT);
    }

    /** A full cube: top tinted with {@code topTint}, sides and bottom with {@code otherTint}. */
    private static class_1087 cube(String top, String side, String bottom, int topTint, int otherTint) {
        class_10801 part = new class_10801(true, sprite(side));
        for (class_2350 face : class_2350.values()) {
            String texture = face == class_2350.field_11036 ? top : face == class_2350.field_11033 ? bottom : side;
            int tint = face == class_2350.field_11036 ? topTint : otherTint;
            part.addQuad(face, new class_777(new int[0], tint, face, sprite(texture), true, 0));
        }
        return new class_10893(part);
    }

    /** A crossed plant: two planes, each showing both sides, never culled. */
    private static class_1087 cross(String texture, int tint) {
        class_1058 sprite = sprite(texture);
        class_10801 part = new class_10801(false, sprite);
        for (class_2350 face : new class_2350[] {class_2350.field_11043, class_2350.field_11035,
                class_2350.field_11039, class_2350.field_11034}) {
            part.addQuad(null, new class_777(new int[0], tint, face, sprite, true, 0));
        }
        return new class_10893(part);
    }

    /** getModel(state): the state's model, or the missing model. */
    public class_1087 method_3335(class_2680 state) {
        class_1087 model = field_4162.get(state);
        return model != null ? model : missingModel;
    }
}
