package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.util.ColorUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Generates and owns the textures the map HUD draws. */
public final class MapTextures {
    private MapTextures() {}

    /** The player arrow texture used on the maps. */
    private static final class_2960 PLAYER_ARROW = class_2960.method_60655("wynnmap", "textures/ui/player_arrow.png");

    private static final int CIRCLE_BORDER_CACHE = 12;
    /** Circular borders by pixel diameter. Access-ordered LRU capped at
     *  {@link #CIRCLE_BORDER_CACHE} entries; evicted textures are released. */
    private static final Map<Integer, class_2960> CIRCLE_BORDERS =
            new LinkedHashMap<>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, class_2960> eldest) {
                    if (size() > CIRCLE_BORDER_CACHE) {
                        class_310.method_1551().method_1531().method_4615(eldest.getValue());
                        return true;
                    }
                    return false;
                }
            };

    public static class_2960 circleBorder(int size) {
        return CIRCLE_BORDERS.computeIfAbsent(size, s -> {
            // Four pixels of margin on each side. The outline reaches mid + 3, so for s = 20, n =
            // 28 and the outline's outer edge (13) stays inside the 13.5 px half-width.
            int n = s + 8; // halo for the outline, fractional coverage as alpha
            class_1011 img = new class_1011(n, n, true);
            double cx = (n - 1) / 2.0, cy = (n - 1) / 2.0, mid = s / 2.0;
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    double dist = Math.hypot(x - cx, y - cy);
                    // rings outward: dark fill, brown border, tan band, black outline
                    double ring = dist - mid; // < 0 fill, 0..1 border, 1..2 band, 2..3 outline
                    // Only the band from one pixel inside the fill edge to the outline's outer
                    // edge is written. The centre is left as created.
                    if (ring < -1 || ring > 3) continue;
                    int rgb;
                    if (ring < 0) rgb = 0x101010;
                    else if (ring < 1) rgb = 0x5C4326;
                    else if (ring < 2) rgb = 0xB08D57;
                    else rgb = 0x000000;
                    // Coverage times 2 saturates at 1, so alpha ramps over half a pixel at each
                    // end: ring -1 gives 0, -0.5 gives 255, 2.5 gives 255 and 3 gives 0.
                    double cov = Math.min(ring + 1, 3 - ring); // fade on both edges
                    int alpha = (int) (255 * Math.max(0, Math.min(1, cov * 2)));
                    ColorUtil.imageSet(img, x, y, (alpha << 24) | rgb);
                }
            }
            // The id depends only on the size. After eviction, a later call for the same size
            // registers the same id again.
            class_2960 id = class_2960.method_60655("wynnmap", "circle_border_" + s);
            class_1043 tex = new class_1043(id::toString, img);
            tex.method_4524();
            class_310.method_1551().method_1531().method_4616(id, tex);
            return id;
        });
    }


    private static class_2960 beamId;
    private static class_2960 ringId;

    /**
     * Vertical beam gradient for the in-world waypoint marker, with soft horizontal
     * edges so the column does not look like a hard cylinder. Shared by every marker.
     */
    public static class_2960 beamTexture() {
        // This is built lazily once and never released here.
        if (beamId == null) {
            int w = 16, h = 256;
            class_1011 img = new class_1011(w, h, true);
            for (int y = 0; y < h; y++) {
                // vertical: alpha rises from the first row to the last
                double v = Math.pow(y / (double) (h - 1), 1.3);
                for (int x = 0; x < w; x++) {
                    // The sin² profile is about 1 in the middle columns and about 0.01 at the
                    // outermost ones.
                    double h01 = Math.sin(Math.PI * (x + 0.5) / w); // soft horizontal edge
                    int alpha = (int) (255 * v * h01 * h01);
                    ColorUtil.imageSet(img, x, y, (alpha << 24) | 0xFFFFFF);
                }
            }
            beamId = class_2960.method_60655("wynnmap", "marker_beam");
            class_1043 tex = new class_1043(beamId::toString, img);
            tex.method_4524();
            class_310.method_1551().method_1531().method_4616(beamId, tex);
        }
        return beamId;
    }

    /** Soft white ring texture (arrival ring). */
    public static class_2960 ringTexture() {
        if (ringId == null) {
            int s = 64;
            class_1011 img = new class_1011(s, s, true);
            double c = s / 2.0;
            for (int y = 0; y < s; y++) {
                for (int x = 0; x < s; x++) {
                    double d = Math.hypot(x + 0.5 - c, y + 0.5 - c) / c;
                    // soft ring at ~0.82 radius
                    double off = Math.abs(d - 0.82);
                    if (off < 0.13 && d < 1.0) {
                        double a = 1.0 - off / 0.13;
                        // Smoothstep: a = 0.5 stays 0.5, and the slope eases to 0 at both band
                        // edges (radius 0.69 and 0.95).
                        a = a * a * (3 - 2 * a);
                        int alpha = (int) (255 * a);
                        ColorUtil.imageSet(img, x, y, (alpha << 24) | 0xFFFFFF);
                    }
                }
            }
            ringId = class_2960.method_60655("wynnmap", "arrival_ring");
            class_1043 tex = new class_1043(ringId::toString, img);
            tex.method_4524();
            class_310.method_1551().method_1531().method_4616(ringId, tex);
        }
        return ringId;
    }


    public static class_2960 playerArrow() {
        return PLAYER_ARROW;
    }

    /** Static full-map preview image. */
    private static final class_2960 PREVIEW_MAP = class_2960.method_60655("wynnmap", "textures/ui/preview_map.png");

    public static class_2960 previewMap() {
        return PREVIEW_MAP;
    }
}
