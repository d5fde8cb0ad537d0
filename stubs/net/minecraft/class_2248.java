package net.minecraft;

import java.util.Set;

/**
 * Stand-in for Minecraft's Block (intermediary class_2248): a block kind with its render type,
 * the fluid it holds, its map colour and the tags it is in. Each stand-in block has a single
 * block state. Vanilla blocks are in {@link class_2246}.
 */
public class class_2248 {
    private final class_3620 mapColor;
    private final class_2464 renderType;
    private final class_3610 fluidState;
    private final boolean air;
    private final Set<class_6862<class_2248>> tags;
    private final class_2680 defaultState;
    private class_2960 id;

    @SafeVarargs
    public class_2248(class_3620 mapColor, class_2464 renderType, class_3610 fluidState, boolean air,
            class_6862<class_2248>... tags) {
        this.mapColor = mapColor;
        this.renderType = renderType;
        this.fluidState = fluidState;
        this.air = air;
        this.tags = Set.of(tags);
        this.defaultState = new class_2680(this);
    }

    /** A solid, model-rendered block without fluid. */
    @SafeVarargs
    public class_2248(class_3620 mapColor, class_6862<class_2248>... tags) {
        this(mapColor, class_2464.field_11458, class_3612.field_15906.method_15785(), false, tags);
    }

    /** getDefaultState. */
    public class_2680 method_9564() {
        return defaultState;
    }

    /** getDefaultMapColor. */
    public class_3620 method_26403() {
        return mapColor;
    }

    class_2464 renderType() {
        return renderType;
    }

    class_3610 fluidState() {
        return fluidState;
    }

    boolean isAir() {
        return air;
    }

    boolean isIn(class_6862<class_2248> tag) {
        return tags.contains(tag);
    }

    void setId(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
