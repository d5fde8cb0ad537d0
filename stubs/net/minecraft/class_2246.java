package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Blocks (intermediary class_2246): the vanilla blocks the stand-in
 * world knows, registered under their ids; {@link #byName} finds one by id ("stone" or
 * "minecraft:stone").
 */
public final class class_2246 {
    private static final Map<class_2960, class_2248> REGISTRY = new LinkedHashMap<>();

    /** AIR. */
    public static final class_2248 field_10124 = register("air", new class_2248(class_3620.field_16008,
            class_2464.field_11455, class_3612.field_15906.method_15785(), true));
    /** STONE. */
    public static final class_2248 field_10340 = register("stone", new class_2248(class_3620.field_16023));
    /** GRASS_BLOCK. */
    public static final class_2248 field_10219 = register("grass_block", new class_2248(class_3620.field_15999));
    /** DIRT. */
    public static final class_2248 field_10566 = register("dirt", new class_2248(class_3620.field_16000));
    /** SAND. */
    public static final class_2248 field_10102 = register("sand", new class_2248(class_3620.field_15986));
    /** WATER: drawn by the fluid renderer, so its block render type is INVISIBLE. */
    public static final class_2248 field_10382 = register("water", new class_2248(class_3620.field_16019,
            class_2464.field_11455, class_3612.field_15910.method_15785(), false));
    /** OAK_LEAVES. */
    public static final class_2248 field_10503 = register("oak_leaves",
            new class_2248(class_3620.field_16004, class_3481.field_15503));
    /** DANDELION. */
    public static final class_2248 field_10182 = register("dandelion",
            new class_2356(class_3620.field_16004, class_3481.field_15480, class_3481.field_20339));
    /** POPPY. */
    public static final class_2248 field_10449 = register("poppy",
            new class_2356(class_3620.field_16004, class_3481.field_15480, class_3481.field_20339));
    /** SHORT_GRASS. */
    public static final class_2248 field_10479 = register("short_grass", new class_2526(class_3620.field_16004));
    /** TALL_GRASS. */
    public static final class_2248 field_10214 = register("tall_grass", new class_2320(class_3620.field_16004));

    private class_2246() {
    }

    private static class_2248 register(String path, class_2248 block) {
        class_2960 id = class_2960.method_60656(path);
        block.setId(id);
        REGISTRY.put(id, block);
        return block;
    }

    /** The block registered under an id ("stone" or "minecraft:stone"), or null. */
    public static class_2248 byName(String name) {
        class_2960 id = class_2960.method_12829(name.trim());
        return id == null ? null : REGISTRY.get(id);
    }
}
