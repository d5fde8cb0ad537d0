/*
 * Draws a full-screen map screensaver while the HUD title or subtitle contains AFK or MOVE TO
 * CONTINUE, once private-use glyphs and control characters are removed. Each render call updates a
 * shared fade progress from the elapsed time. Once the screensaver is visible and territory bounds
 * exist, it advances a drift clock and picks a camera point on a slow sine path. It then passes
 * that point to drawMap, which draws region tiles and then cloud tiles, and draws the title last
 * with leading U+E000/U+E001 glyphs removed. All state is static, so the fade and drift carry over
 * between frames.
 */
package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.map.MapRegion;
import dev.welbero.wynnmap.mixin.InGameHudAccessor;
import dev.welbero.wynnmap.poi.WynncraftTerritories;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.joml.Matrix3x2fStack;
import org.slf4j.LoggerFactory;

/**
 * Full-screen map drift shown while the current title or subtitle reads as an AFK warning.
 * The map pans slowly across the territory bounds behind a dimmer, with the title drawn on top.
 */
public final class AfkScreensaver {

    /**
     * World-to-screen scale: one map unit covers 0.45 pixels, so a 900-pixel-wide screen shows
     * 2000 map units.
     */
    private static final double ZOOM = 0.45;

    private static double progress; // 0 hidden → 1 fully shown
    /**
     * Seconds of drift counted only on frames where the screensaver actually draws, so the path
     * pauses while hidden rather than jumping ahead.
     */
    private static double pathTime;
    /**
     * Time of the previous render call; because it starts at 0, the first dt is clamped to 100 ms.
     */
    private static long lastFrameMs;
    /**
     * Last logged title and subtitle line, so that the same pair is not logged twice in a row.
     */
    private static String lastLoggedTitle;

    private AfkScreensaver() {}

    /**
     * The threshold is above render's 0.001 cutoff, so at the tail of a fade-out render still
     * draws a faint frame while this already returns false.
     */
    public static boolean showing() {
        return progress > 0.01;
    }

    public static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        long now = class_156.method_658();
        // Elapsed milliseconds, capped at 100, so a long pause or the first call advances the fade
        // and drift by at most a tenth of a second.
        double dt = Math.min(100, now - lastFrameMs);
        lastFrameMs = now;

        boolean want = shouldShow(client);
        // Fade in slowly, fade out faster.
        progress = Math.max(0, Math.min(1, progress + (want ? dt / 1500.0 : -dt / 700.0)));
        // At 16 ms frames progress rises about 0.0107 per frame (full in 1.5 s) and falls about
        // 0.023 (gone in 0.7 s); below 0.001 nothing is drawn and the drift clock stops.
        if (progress <= 0.001) {
            return;
        }

        WynncraftTerritories.MapBounds b = WynncraftTerritories.get().bounds();
        if (b == null) {
            return;
        }

        pathTime += dt / 1000.0;
        int screenW = context.method_51421();
        int screenH = context.method_51443();

        // Lissajous drift inside the territory bounds, inset from the edges.
        double cx = (b.minX() + b.maxX()) / 2.0;
        double cz = (b.minZ() + b.maxZ()) / 2.0;
        // Half-extents shrink the bounds by 400 on each side but never go below 200; a 3000-wide
        // range gives 1100, while a 1000-wide range would give 100 and is raised to 200.
        double halfX = Math.max(200, (b.maxX() - b.minX()) / 2.0 - 400);
        double halfZ = Math.max(200, (b.maxZ() - b.minZ()) / 2.0 - 400);
        double camX = cx + halfX * Math.sin(pathTime * 0.010); // ~10.5 min per X sweep
        double camZ = cz + halfZ * Math.sin(pathTime * 0.0063 + 1.7); // ~17 min per Z sweep

        // Opaque dark base, then the map, then a dimmer.
        context.method_25294(0, 0, screenW, screenH, 0xFF0E0E0E);
        drawMap(context, camX, camZ, screenW, screenH);

        context.method_25294(0, 0, screenW, screenH, 0x8C000000);
        // Black layer that is fully opaque at progress 0 and gone at 1; at progress 0.5 alpha is
        // 127, giving colour 0x7F000000.
        int alpha = (int) (255 * (1 - progress));
        if (alpha > 0) {
            context.method_25294(0, 0, screenW, screenH, alpha << 24); // fade in from black
        }

        // Draw the current title and subtitle on top.
        var hud = (InGameHudAccessor) client.field_1705;
        drawAfkTitle(context, client, hud.wynnmap$getTitle(), hud.wynnmap$getSubtitle(), screenW, screenH);
    }

    /**
     * Every check must pass before the title and subtitle are tested: the config toggle, both
     * client fields non-null, an active map manager and known territory bounds.
     */
    private static boolean shouldShow(class_310 client) {
        if (!WynnmapConfig.get().afkScreensaver || client.field_1687 == null || client.field_1724 == null) {
            return false;
        }
        if (!MapManager.get().isActive() || WynncraftTerritories.get().bounds() == null) {
            return false;
        }
        var hud = (InGameHudAccessor) client.field_1705;
        var title = hud.wynnmap$getTitle();
        var subtitle = hud.wynnmap$getSubtitle();
        // Logging is on only when the JVM system property wynnmap.logTitles is true; it runs on
        // every check, and logTitle drops repeats.
        if (Boolean.getBoolean("wynnmap.logTitles")) {
            logTitle(title, subtitle);
        }
        return matchesAfk(title) || matchesAfk(subtitle);
    }

    /** Draws region tiles, then the cloud overlay, centred on the camera position. */
    private static void drawMap(class_332 context, double camX, double camZ, int screenW, int screenH) {
        MapManager manager = MapManager.get();
        // Viewport size in map units; it is padded by one unit per side, and floor division then
        // maps negative coordinates down to the correct region index.
        double vpW = screenW / ZOOM;
        double vpH = screenH / ZOOM;
        int minX = Math.floorDiv((int) (camX - vpW / 2) - 1, MapRegion.SIZE);
        int maxX = Math.floorDiv((int) (camX + vpW / 2) + 1, MapRegion.SIZE);
        int minZ = Math.floorDiv((int) (camZ - vpH / 2) - 1, MapRegion.SIZE);
        int maxZ = Math.floorDiv((int) (camZ + vpH / 2) + 1, MapRegion.SIZE);

        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.translate((float) (screenW / 2.0), (float) (screenH / 2.0));
        matrices.scale((float) ZOOM, (float) ZOOM);
        // The camera is split into an integer origin and a fractional remainder, so tiles are
        // placed at small integer offsets from the origin rather than at full world coordinates.
        int originX = (int) Math.floor(camX);
        int originZ = (int) Math.floor(camZ);
        matrices.translate((float) -(camX - originX), (float) -(camZ - originZ));

        // Two passes over the same tile range, so every cloud tile is drawn over all region tiles.
        for (boolean cloudPass : new boolean[] { false, true }) {
            for (int tz = minZ; tz <= maxZ; tz++) {
                for (int tx = minX; tx <= maxX; tx++) {
                    MapRegion region = manager.getRegionForRender(tx, tz);
                    class_2960 texture;
                    if (!cloudPass) {
                        texture = region == null ? null : RegionTextures.get(region, ZOOM);
                    } else if (region != null && region.version() > 0) {
                        texture = CloudTextures.get(region);
                        if (texture == null && !region.isFullyExplored()) {
                            texture = CloudTextures.getGenericTile(tx, tz);
                        }
                    } else {
                        texture = CloudTextures.getGenericTile(tx, tz);
                    }
                    // A null texture (no region, no loaded texture, or no generic tile) leaves
                    // that cell showing whatever is drawn below it.
                    if (texture == null) {
                        continue;
                    }
                    matrices.pushMatrix();
                    matrices.translate(tx * MapRegion.SIZE - originX, tz * MapRegion.SIZE - originZ);
                    context.method_25302(class_10799.field_56883, texture, 0, 0, 0, 0, 513, 513, 512, 512, 512, 512);
                    matrices.popMatrix();
                }
            }
        }
        matrices.popMatrix();
    }

    // Title at 4x scale and subtitle at 2x, both centred on the screen.
    private static void drawAfkTitle(
            class_332 context,
            class_310 client,
            class_2561 title,
            class_2561 subtitle,
            int screenW,
            int screenH
    ) {
        Matrix3x2fStack matrices = context.method_51448();
        if (title != null) {
            class_2561 t = stripBlackout(title);
            matrices.pushMatrix();
            matrices.translate(screenW / 2.0f, screenH / 2.0f);
            matrices.scale(4.0f, 4.0f);
            // The title sits 10 scaled units (40 pixels) above centre, and the subtitle sits 5
            // scaled units (10 pixels) below it.
            context.method_27534(client.field_1772, t, 0, -10, 0xFFFFFFFF);
            matrices.popMatrix();
        }
        if (subtitle != null) {
            matrices.pushMatrix();
            matrices.translate(screenW / 2.0f, screenH / 2.0f);
            matrices.scale(2.0f, 2.0f);
            context.method_27534(client.field_1772, subtitle, 0, 5, 0xFFFFFFFF);
            matrices.popMatrix();
        }
    }

    /**
     * Drops leading U+E000 / U+E001 glyphs, keeping every other character and its style.
     * Glyphs that aren't leading are left alone.
     */
    private static class_2561 stripBlackout(class_2561 title) {
        class_5250 out = class_2561.method_43473();
        boolean[] leading = { true };
        title.method_27658(
                (style, string) -> {
                    StringBuilder keep = new StringBuilder();
                    string.codePoints().forEach(cp -> {
                        if (leading[0] && (cp == 0xE000 || cp == 0xE001)) {
                            return; // drop the glyph while it still leads
                        }
                        leading[0] = false;
                        keep.appendCodePoint(cp);
                    });
                    // Segments left empty are skipped, and returning an empty Optional keeps the
                    // visit going through every segment.
                    if (keep.length() > 0) {
                        out.method_10852(class_2561.method_43470(keep.toString()).method_10862(style));
                    }
                    return Optional.empty();
                },
                class_2583.field_24360
        );
        return out;
    }

    private static boolean matchesAfk(class_2561 text) {
        if (text == null) {
            return false;
        }
        // "You are now afk" becomes "YOU ARE NOW AFK" and matches; removing glyphs first keeps
        // glyphs placed between letters from breaking the match.
        String s = stripGlyphs(text.getString()).toUpperCase(Locale.ROOT);
        return s.contains("AFK") || s.contains("MOVE TO CONTINUE");
    }

    private static String stripGlyphs(String s) {
        StringBuilder b = new StringBuilder(s.length());
        s.codePoints().forEach(cp -> {
            // Private-use code points U+E000–U+F8FF and U+F0000–U+10FFFD count as glyphs; they and
            // control characters below 32 are dropped.
            boolean glyph = (cp >= 0xE000 && cp <= 0xF8FF) || (cp >= 0xF0000 && cp <= 0x10FFFD);
            if (!glyph && cp >= 32) {
                b.appendCodePoint(cp);
            }
        });
        return b.toString();
    }

    private static void logTitle(class_2561 title, class_2561 subtitle) {
        if (title == null && subtitle == null) {
            return;
        }
        // A null side becomes empty, so a lone subtitle logs as " | Move to continue".
        String line = (title == null ? "" : title.getString()) + " | "
                + (subtitle == null ? "" : subtitle.getString());
        if (line.equals(lastLoggedTitle)) {
            return;
        }
        lastLoggedTitle = line;
        StringBuilder escaped = new StringBuilder();
        line.codePoints().forEach(cp -> {
            if (cp >= 32 && cp <= 126) {
                escaped.appendCodePoint(cp);
            } else {
                escaped.append(String.format("\\u{%X}", cp));
            }
        });
        LoggerFactory.getLogger("wynnmap").info("Title shown: {}", escaped);
    }
}
