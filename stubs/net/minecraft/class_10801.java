package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's GeometryBakedModel (intermediary class_10801): a model part holding its
 * quads grouped by the side that culls them (null for quads that are never culled).
 */
public class class_10801 implements class_10889 {
    private final Map<class_2350, List<class_777>> culled = new EnumMap<>(class_2350.class);
    private final List<class_777> unculled = new ArrayList<>();
    private final class_1058 particleSprite;

    public class_10801(boolean useAmbientOcclusion, class_1058 particleSprite) {
        this.particleSprite = particleSprite;
    }

    /** Adds a quad culled by {@code cullFace} (null: never culled). */
    public class_10801 addQuad(class_2350 cullFace, class_777 quad) {
        if (cullFace == null) {
            unculled.add(quad);
        } else {
            culled.computeIfAbsent(cullFace, side -> new ArrayList<>()).add(quad);
        }
        return this;
    }

    @Override
    public List<class_777> method_68509(class_2350 side) {
        if (side == null) {
            return Collections.unmodifiableList(unculled);
        }
        return Collections.unmodifiableList(culled.getOrDefault(side, List.of()));
    }

    @Override
    public class_1058 comp_3752() {
        return particleSprite;
    }
}
