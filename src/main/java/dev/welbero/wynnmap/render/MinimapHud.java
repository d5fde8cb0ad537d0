package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.WynnmapClient;
import dev.welbero.wynnmap.config.MinimapPositionScreen;
import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.config.WynnmapConfigScreen;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.map.MapRegion;
import dev.welbero.wynnmap.poi.AttackTimers;
import dev.welbero.wynnmap.poi.ChatPins;
import dev.welbero.wynnmap.poi.Poi;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.poi.Waypoints;
import dev.welbero.wynnmap.poi.WynncraftPois;
import dev.welbero.wynnmap.poi.WynncraftTerritories;
import dev.welbero.wynnmap.util.WynntilsCompat;

import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * The corner minimap: a shaped, framed viewport with map regions, territory outlines,
 * POIs, chat pins, the tracked target, the player arrow and cardinals, plus readout
 * lines next to the frame. Holding the peek key animates it towards the screen centre
 * and enlarges it. Hidden with the GUI, on the world map, config and position screens,
 * during the AFK screensaver and while the player is off the map.
 */
public final class MinimapHud {
    private MinimapHud() {}

    public static void render(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        WynnmapConfig config = WynnmapConfig.get();
        AutoZoom.frameUpdate();
        // Runs before any early return so the peek clock keeps ticking while hidden. Otherwise the
        // first visible frame would start from a stale timestamp.
        updatePeek(client);
        if (client.field_1687 == null || client.field_1724 == null || client.field_1690.field_1842
                || client.field_1755 instanceof WorldMapScreen || client.field_1755 instanceof WynnmapConfigScreen
                || client.field_1755 instanceof MinimapPositionScreen
                || AfkScreensaver.showing()
                || !MapManager.get().isActive()
                || WynncraftTerritories.get().isOffMap(client.field_1724.method_23317(), client.field_1724.method_23321())) return;
        // Yield to Wynntils' own minimap when it draws one and Wynncraft's POI data is
        // active. The peek overrides the overlay either way.
        if (!(config.visible && !config.immersionMode && !yieldedToWynntils(config)) && peekProgress <= 0.001) return;
        renderCorner(context, client, config, tickDelta);
    }

    /**
     * True while this overlay stands down for Wynntils: yielding is enabled, Wynntils'
     * minimap is active, and Wynncraft's POI data is active.
     */
    private static boolean yieldedToWynntils(WynnmapConfig config) {
        return config.yieldToWynntils && WynntilsCompat.minimapActive() && WynncraftPois.get().isActive();
    }

    /** True when this build yields the minimap overlay to another minimap mod. */
    public static boolean minimapYielded() {
        return yieldedToWynntils(WynnmapConfig.get());
    }

    /** Peek-to-expand fraction: animates 0→1 while the peek key is held. 0 = normal corner. */
    private static double peekProgress;
    private static long lastPeekUpdateMs;

    /** Zoom multiplier for the peek state: eases from 1.0 down to 0.65 as the peek opens. */
    static double peekZoomFactor() {
        // Smoothstep easing. Example: progress 0.5 eases to 0.5, giving a zoom factor of 1 - 0.175
        // = 0.825. At progress 1 the factor is 0.65.
        double eased = peekProgress * peekProgress * (3.0 - 2.0 * peekProgress);
        return 1.0 - 0.35 * eased;
    }

    /** True while the peek animation is between its closed and open states. */
    static boolean peekTransitioning() {
        // The 0.001 and 0.999 thresholds match the ones render and renderCorner use to decide the
        // peek is closed.
        return peekProgress > 0.001 && peekProgress < 0.999;
    }

    private static void updatePeek(class_310 client) {
        long now = class_156.method_658();
        // Clamped dt: a stalled frame must not jump the 150 ms transition.
        double step = Math.min(50L, now - lastPeekUpdateMs) / 150.0;
        lastPeekUpdateMs = now;
        boolean held = WynnmapClient.peekMapKey != null
                && WynnmapClient.peekMapKey.method_1434()
                && client.field_1755 == null;
        peekProgress = Math.max(0.0, Math.min(1.0, peekProgress + (held ? step : -step)));
    }

    /** Config-screen preview: the minimap frame at an exact on-screen rect over placeholder
     *  map tiles, with sample territories, arrow, north marker and readout lines. */
    public static void renderPreviewAt(class_332 context, int x, int y, int size) {
        WynnmapConfig config = WynnmapConfig.get();
        int centerX = x + size / 2, centerY = y + size / 2;
        float angle = placeholderAngle(); // slowly spinning stand-in for the player's facing
        renderShaped(context, config, x, y, size, () -> {
            Matrix3x2fStack previewMatrices = context.method_51448();
            previewMatrices.pushMatrix();
            previewMatrices.translate(centerX, centerY);
            // The map turns by -angle here while the arrow below turns by +angle, mirroring the
            // live HUD.
            if (config.rotateWithPlayer) previewMatrices.rotate((float) Math.toRadians(-angle));
            float zoom = (float) config.zoom;
            previewMatrices.scale(zoom, zoom);
            // 3x3 preview tiles around the centre
            for (int tileZ = -1; tileZ <= 1; tileZ++)
                for (int tileX = -1; tileX <= 1; tileX++)
                    context.method_25290(class_10799.field_56883, MapTextures.previewMap(),
                            tileX * 256 - 128, tileZ * 256 - 128, 0.0F, 0.0F, 256, 256, 256, 256);
            if (config.minimapTerritories) { // sample territory outlines
                drawPreviewTerritory(context, -104, -88, 4, 30, 0xFFEF5350);
                drawPreviewTerritory(context, 4, -60, 116, 52, 0xFF4DD0E1);
            }
            previewMatrices.popMatrix();
        });
        // player arrow at the centre: turns with the facing unless the map rotates instead
        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.translate(centerX, centerY);
        if (!config.rotateWithPlayer) matrices.rotate((float) Math.toRadians(angle));
        matrices.scale((float) config.pointerScale, (float) config.pointerScale);
        context.method_25293(class_10799.field_56883, MapTextures.playerArrow(), -8, -8, 0.0F, 0.0F, 16, 16, 16, 16, 16, 16,
                config.pointerColor.argb);
        matrices.popMatrix();
        float rotation = config.rotateWithPlayer ? (float) Math.toRadians(-angle) : 0f;
        float northDirX = (float) Math.sin(rotation), northDirY = (float) -Math.cos(rotation);
        float edge = size / 2f - 7;
        float northX, northY;
        if (config.shape == WynnmapConfig.Shape.CIRCLE) {
            northX = centerX + northDirX * edge;
            northY = centerY + northDirY * edge;
        } else {
            // Same square-edge placement as the live cardinals: the larger direction component is
            // stretched to the edge.
            float scale = edge / Math.max(Math.abs(northDirX), Math.abs(northDirY));
            northX = centerX + northDirX * scale;
            northY = centerY + northDirY * scale;
        }
        context.method_25300(class_310.method_1551().field_1772, "N", (int) northX, (int) northY - 4, 0xFFFFFFFF);
        // sample readout lines — same ordering the live HUD uses
        int hudY = config.corner.isTop() ? y + size + 4 : y - 11;
        int hudDir = config.corner.isTop() ? 11 : -11;
        if (config.coordinateDisplay) {
            context.method_25300(class_310.method_1551().field_1772, "-1665 67 -1153", centerX, hudY, WynnUi.PARCHMENT);
            hudY += hudDir;
        }
        if (config.territoryHud) {
            context.method_25300(class_310.method_1551().field_1772, "Lake Gitephe", centerX, hudY, 0xFF4DD0E1);
        }
    }

    private static void drawPreviewTerritory(class_332 context, int x0, int y0, int x1, int y1, int color) {
        // Fill uses the outline's RGB at 0x22 alpha.
        context.method_25294(x0, y0, x1, y1, 0x22000000 | (color & 0xFFFFFF));
        context.method_25294(x0, y0, x1, y0 + 1, color);
        context.method_25294(x0, y1 - 1, x1, y1, color);
        context.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, color);
        context.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, color);
    }

    // Last settled camera offset (GUI units), shared by the snapped map draw and the
    // snapped overlays. A new sample within 0.75 physical pixels of the previous one keeps
    // the previous value so sub-pixel movement doesn't jitter the map.
    private static double stableCamPixX = Double.NaN, stableCamPixZ = Double.NaN;

    static double quantize(double guiValue) {
        double scale = class_310.method_1551().method_22683().method_4495();
        // Rounds to whole physical pixels. Example at scale 2: 10.3 becomes 20.6, rounds to 21,
        // and comes back as 10.5 GUI units.
        return Math.round(guiValue * scale) / scale;
    }

    /** {@link #quantize} plus a 0.75 physical-pixel hold against the prior settled sample. */
    private static double stableQuantize(double raw, double previous) {
        double scale = class_310.method_1551().method_22683().method_4495();
        // Hold example at scale 2: previous 10.5 and raw 10.8 differ by 0.6 physical pixels, so
        // 10.5 is kept. On the first frame previous is NaN and the value is always quantized.
        if (!Double.isNaN(previous) && Math.abs((raw - previous) * scale) <= 0.75) return previous;
        return Math.round(raw * scale) / scale;
    }

    /**
     * Screen position of a world coordinate under the snapped camera: the enclosing
     * 512-block tile's edges are quantized exactly like the tile draw, and the point is
     * interpolated between them, so overlays stay aligned with the map tiles.
     */
    static double snapToTile(double world, double zoom, double camPix) {
        // Flooring before floorDiv puts negative coordinates in the tile to their left. Example:
        // world -0.5 floors to -1, and floorDiv(-1, 512) gives tile0 = -512, not 0.
        int tile0 = Math.floorDiv((int) Math.floor(world), MapRegion.SIZE) * MapRegion.SIZE;
        double s0 = quantize(tile0 * zoom) - camPix;
        double s1 = quantize((tile0 + MapRegion.SIZE) * zoom) - camPix;
        // The point is placed linearly between the two quantized tile edges, so it moves with any
        // rounding the tile draw applied to those edges.
        return s0 + (world - tile0) / MapRegion.SIZE * (s1 - s0);
    }

    /** Row half-width of a circle (radius = frame/2): distance to the row band [rowY, rowY+1]. */
    private static int rowHalf(double radius, int rowY) {
        double distance;
        // Uses the band edge nearest the centre line, so the half-width covers the widest point of
        // the row. Example: radius 50, rowY 0 gives distance 49 and sqrt(2500 - 2401) ≈ 9.95,
        // which ceils to 10. A band containing the centre line gets the full radius.
        if (rowY + 1 <= radius) distance = radius - (rowY + 1);
        else if (rowY >= radius) distance = rowY - radius;
        else distance = 0.0;
        return (int) Math.ceil(Math.sqrt(Math.max(0.0, radius * radius - distance * distance)));
    }

    /** Content drawn inside the shaped frame's clip. */
    private interface ShapedContent { void draw(); }

    /**
     * Draws the frame background, the clipped content and the border. A circle is clipped
     * as bands of up to 8 scanlines whose half-widths differ by at most one pixel, each
     * band drawing the content once; a rectangle uses a single clip.
     */
    private static void renderShaped(class_332 context, WynnmapConfig config, int x, int y, int size, ShapedContent content) {
        int centerX = x + size / 2;
        if (config.shape == WynnmapConfig.Shape.CIRCLE) {
            double radius = size / 2.0;
            int rowY = 0;
            while (rowY < size) {
                int rowMin, rowMax;
                rowMin = rowMax = rowHalf(radius, rowY);
                int rowEnd = rowY + 1;
                // A band grows while it is under 8 rows and its half-widths stay within one pixel
                // of each other. Each band redraws the whole content once, so fewer bands means
                // fewer content passes. The clip uses the band's widest row, and the border sprite
                // hides the at most one-pixel overhang.
                while (rowEnd < size && rowEnd - rowY < 8 && Math.max(rowMax, rowHalf(radius, rowEnd)) - Math.min(rowMin, rowHalf(radius, rowEnd)) <= 1) {
                    int half = rowHalf(radius, rowEnd);
                    rowMin = Math.min(rowMin, half);
                    rowMax = Math.max(rowMax, half);
                    rowEnd++;
                }
                // Bands with zero half-width are skipped; a zero-width clip would still run the
                // content for nothing.
                if (rowMax > 0) {
                    context.method_44379(centerX - rowMax, y + rowY, centerX + rowMax, y + rowEnd);
                    context.method_25294(centerX - rowMax, y + rowY, centerX + rowMax, y + rowEnd, 0xFF1A1A1A);
                    content.draw();
                    context.method_44380();
                }
                rowY = rowEnd;
            }
            // Border sprite covering the stepped scanline edge.
            class_2960 border = MapTextures.circleBorder(size);
            // The sprite extends 4 px beyond each side, matching the square frame's four rings.
            context.method_25290(class_10799.field_56883, border, x - 4, y - 4, 0.0F, 0.0F, size + 8, size + 8, size + 8, size + 8);
        } else {
            context.method_44379(x, y, x + size, y + size);
            context.method_25294(x, y, x + size, y + size, 0xFF1A1A1A);
            content.draw();
            context.method_44380();
            // four one-pixel rings, outermost first
            frameRing(context, x - 4, y - 4, x + size + 4, y + size + 4, 0xFF000000);
            frameRing(context, x - 3, y - 3, x + size + 3, y + size + 3, WynnUi.BORDER);
            frameRing(context, x - 2, y - 2, x + size + 2, y + size + 2, WynnUi.BORDER_DARK);
            frameRing(context, x - 1, y - 1, x + size + 1, y + size + 1, 0xFF101010);
        }
    }

    /**
     * The vertical edges stop one pixel short at each end, so every corner pixel is painted
     * exactly once.
     */
    private static void frameRing(class_332 context, int x0, int y0, int x1, int y1, int color) {
        context.method_25294(x0, y0, x1, y0 + 1, color);
        context.method_25294(x0, y1 - 1, x1, y1, color);
        context.method_25294(x0, y0 + 1, x0 + 1, y1 - 1, color);
        context.method_25294(x1 - 1, y0 + 1, x1, y1 - 1, color);
    }

    private static void renderCorner(class_332 context, class_310 client, WynnmapConfig config, float tickDelta) {
        int screenWidth = context.method_51421(), screenHeight = context.method_51443();
        int cornerX = config.corner.isLeft() ? config.offsetX
                : screenWidth - config.size - config.offsetX;
        int cornerY = config.corner.isTop() ? config.offsetY
                : screenHeight - config.size - config.offsetY;
        // Peek eased geometry: corner → centred and enlarged
        int size;
        int x; int y;
        if (peekProgress > 0.001) {
            double eased = peekProgress * peekProgress * (3 - 2 * peekProgress);
            // The peek size is capped at 70% of the shorter screen side. Example: size 100 on a
            // 480x270 screen gives min(250, 189) = 189. If the configured size is already larger
            // than that cap, the peek shrinks the map instead of enlarging it.
            int peekSize = Math.min((int) (config.size * 2.5), (int) (Math.min(screenWidth, screenHeight) * 0.7));
            double targetX = (screenWidth - peekSize) / 2.0, targetY = (screenHeight - peekSize) / 2.0;
            // Size and position ease on the same curve, so the frame stays centred on its path
            // from the corner to the screen centre.
            size = (int) Math.round(config.size + (peekSize - config.size) * eased);
            x = (int) Math.round(cornerX + (targetX - cornerX) * eased);
            y = (int) Math.round(cornerY + (targetY - cornerY) * eased);
        } else { size = config.size; x = cornerX; y = cornerY; }
        int centerX = x + size / 2, centerY = y + size / 2;
        class_243 playerPos = client.field_1724.method_30950(tickDelta);
        double frameZoom = AutoZoom.effectiveZoom(config);
        // Both camera offsets are settled once per frame, before any drawing. The map tiles,
        // territory outlines and overlays all read these statics, so they must be written before
        // renderShaped runs its content.
        stableCamPixX = stableQuantize(playerPos.field_1352 * frameZoom - centerX, stableCamPixX);
        stableCamPixZ = stableQuantize(playerPos.field_1350 * frameZoom - centerY, stableCamPixZ);
        renderShaped(context, config, x, y, size, () -> {
            drawMapContent(context, client, config, centerX, centerY, size, playerPos.field_1352, playerPos.field_1350);
            if (config.minimapTerritories && config.territoryOverlay)
                drawTerritoryBorders(context, client, config, centerX, centerY, size, playerPos.field_1352, playerPos.field_1350);
        });
        // Overlays draw unclipped on top of the frame.
        drawOverlays(context, client, config, centerX, centerY, size, playerPos.field_1352, playerPos.field_1350);
        // Readout lines stack below the frame for top corners, above it for bottom corners
        int hudY = config.corner.isTop() ? y + size + 4 : y - 11;
        int hudDir = config.corner.isTop() ? 11 : -11;
        if (config.coordinateDisplay) {
            class_2338 blockPos = client.field_1724.method_24515();
            String coords = blockPos.method_10263() + " " + blockPos.method_10264() + " " + blockPos.method_10260();
            context.method_25300(client.field_1772, coords, centerX, hudY, WynnUi.PARCHMENT);
            hudY += hudDir;
        }
        WynncraftPois pois = WynncraftPois.get();
        Poi tracked = pois.tracked();
        if (tracked != null) {
            // The +0.5 measures to the target block's centre. Height only counts when the target
            // has a Y, otherwise the distance is horizontal. The cast truncates to whole metres.
            double deltaX = tracked.x() + 0.5 - playerPos.field_1352, deltaZ = tracked.z() + 0.5 - playerPos.field_1350;
            double deltaY = tracked.hasY() ? tracked.y() - playerPos.field_1351 : 0;
            int distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            context.method_25300(client.field_1772, distance + "m", centerX, hudY, WynnUi.GOLD);
            hudY += hudDir;
        }
        if (config.territoryHud) {
            WynncraftTerritories.Territory current = WynncraftTerritories.get().territoryAt(playerPos.field_1352, playerPos.field_1350);
            if (current != null) {
                // The prefix is shown in brackets only when it is non-empty, e.g. "Name [ABC]".
                String label = current.name() + (current.prefix().isEmpty() ? "" : " [" + current.prefix() + "]");
                context.method_25300(client.field_1772, label, centerX, hudY, current.color() | 0xFF000000);
            }
        }
    }

    private static float placeholderAngle() {
        // One full turn every 36 s: milliseconds mod 36000, divided by 100, gives 0–360 degrees.
        return (System.currentTimeMillis() % 36000) / 100.0f;
    }

    private static void drawMapContent(class_332 context, class_310 client, WynnmapConfig config,
                                       float centerX, float centerY, int viewSize, double playerX, double playerZ) {
        double zoom = AutoZoom.effectiveZoom(config);
        // Only 512-block regions overlapping the visible radius (with margin) are drawn.
        double radiusBlocks = viewSize / 2.0 / zoom * 1.5 + 8;
        int minRegionX = Math.floorDiv((int) Math.floor(playerX - radiusBlocks), MapRegion.SIZE);
        int maxRegionX = Math.floorDiv((int) Math.ceil(playerX + radiusBlocks), MapRegion.SIZE);
        int minRegionZ = Math.floorDiv((int) Math.floor(playerZ - radiusBlocks), MapRegion.SIZE);
        int maxRegionZ = Math.floorDiv((int) Math.ceil(playerZ + radiusBlocks), MapRegion.SIZE);
        Matrix3x2fStack matrices = context.method_51448();
        // The snap condition must match drawOverlays and drawTerritoryBorders so overlays
        // stay aligned with the map.
        boolean snapped = !config.rotateWithPlayer && !AutoZoom.animating();
        if (snapped) {
            // Region corners go through the same quantized camera-relative mapping as
            // snapToTile, so adjacent regions meet on identical pixel rows.
            double camPixX = stableCamPixX, camPixZ = stableCamPixZ;
            for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++)
                for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
                    MapRegion region = MapManager.get().getRegionForRender(regionX, regionZ);
                    if (region == null) continue;
                    double worldX0 = regionX * MapRegion.SIZE, worldZ0 = regionZ * MapRegion.SIZE;
                    double sx0 = quantize(worldX0 * zoom) - camPixX, sx1 = quantize((worldX0 + MapRegion.SIZE) * zoom) - camPixX;
                    double sy0 = quantize(worldZ0 * zoom) - camPixZ, sy1 = quantize((worldZ0 + MapRegion.SIZE) * zoom) - camPixZ;
                    // A region whose quantized edges collapse to zero or invert on screen has
                    // nothing to draw and would give a zero or negative scale.
                    if (sx1 <= sx0 || sy1 <= sy0) continue; // degenerate on-screen size
                    matrices.pushMatrix();
                    matrices.translate((float) sx0, (float) sy0);
                    matrices.scale((float) ((sx1 - sx0) / 512.0),
                            (float) ((sy1 - sy0) / 512.0));
                    // 513x513 quad over a 512x512 source, overlapping the neighbour by one pixel
                    context.method_25302(class_10799.field_56883, RegionTextures.get(region, zoom),
                            0, 0, 0f, 0f, 513, 513, 512, 512, 512, 512);
                    matrices.popMatrix();
                }
        } else {
            matrices.pushMatrix();
            matrices.translate(centerX, centerY);
            // The map turns by the negative of the arrow's angle (yaw + 180), so the player's
            // facing points up.
            if (config.rotateWithPlayer) matrices.rotate((float) Math.toRadians(-(client.field_1724.method_36454() + 180.0F)));
            matrices.scale((float) zoom, (float) zoom);
            // Translate relative to the player's block to keep float precision near the origin
            int anchorX = (int) Math.floor(playerX), anchorZ = (int) Math.floor(playerZ);
            matrices.translate((float) -(playerX - anchorX), (float) -(playerZ - anchorZ));
            for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++)
                for (int regionX = minRegionX; regionX <= maxRegionX; regionX++) {
                    MapRegion region = MapManager.get().getRegionForRender(regionX, regionZ);
                    if (region == null) continue;
                    matrices.pushMatrix();
                    matrices.translate(regionX * MapRegion.SIZE - anchorX, regionZ * MapRegion.SIZE - anchorZ);
                    context.method_25302(class_10799.field_56883, RegionTextures.get(region, zoom),
                            0, 0, 0f, 0f, 513, 513, 512, 512, 512, 512);
                    matrices.popMatrix();
                }
            matrices.popMatrix();
        }
    }

    /**
     * Territory outlines on the minimap. Territories outside the visible radius (plus a
     * margin) are skipped. Outlines are red while under attack (within a minute of the
     * attack time), amber for HQs, otherwise the guild colour. The snap decision matches
     * drawMapContent.
     */
    private static void drawTerritoryBorders(class_332 context, class_310 client, WynnmapConfig config,
                                             int centerX, int centerY, int viewSize, double playerX, double playerZ) {
        WynncraftTerritories data = WynncraftTerritories.get();
        if (!data.isActive()) return;
        double zoom = AutoZoom.effectiveZoom(config);
        boolean rotating = config.rotateWithPlayer || AutoZoom.animating();
        float rotation = config.rotateWithPlayer ? (float) Math.toRadians(-(client.field_1724.method_36454() + 180.0F)) : 0f;
        double rotCos = Math.cos(rotation), rotSin = Math.sin(rotation);
        // The culling margin is far wider than the map's 8 blocks because a territory is tested by
        // its bounding edges. A large territory whose outline crosses the view can still have
        // corners well outside it.
        double radius = viewSize / 2.0 / zoom * 1.5 + 48;
        Matrix3x2fStack matrices = context.method_51448();
        long now = System.currentTimeMillis();
        for (WynncraftTerritories.Territory territory : data.territories()) {
            if (territory.maxX() < playerX - radius || territory.minX() > playerX + radius
                    || territory.maxZ() < playerZ - radius || territory.minZ() > playerZ + radius) continue;
            Long attackAt = AttackTimers.get().attackAt(territory.name());
            // Outlines count as under attack from any future attack time until 60 s after it.
            // Example: an attack 30 s ago gives -30000, which is greater than -60000, so the
            // outline is red.
            boolean underAttack = attackAt != null && attackAt - now > -60_000L;
            // Guild colours are forced to 0xCC alpha; attack and HQ colours are opaque.
            int color = underAttack ? 0xFFFF5252 : territory.hq() ? 0xFFFFD54F : 0xCC000000 | (territory.color() & 0x00FFFFFF);
            double x0 = territory.minX(), x1 = territory.maxX() + 1, z0 = territory.minZ(), z1 = territory.maxZ() + 1;
            // Screen corners a, b, c, d of the territory rectangle
            double ax, ay, bx, by, cx, cy, dxc, dyc;
            if (!rotating) {
                double sx0 = snapToTile(x0, zoom, stableCamPixX), sx1 = snapToTile(x1, zoom, stableCamPixX);
                double sz0 = snapToTile(z0, zoom, stableCamPixZ), sz1 = snapToTile(z1, zoom, stableCamPixZ);
                ax = sx0; ay = sz0; bx = sx1; by = sz0; cx = sx1; cy = sz1; dxc = sx0; dyc = sz1;
            } else {
                // Player-relative offsets, rotated around the frame centre.
                double e0x = (x0 - playerX) * zoom, e1x = (x1 - playerX) * zoom;
                double e0z = (z0 - playerZ) * zoom, e1z = (z1 - playerZ) * zoom;
                ax = centerX + (e0x * rotCos - e0z * rotSin); ay = centerY + (e0x * rotSin + e0z * rotCos);
                bx = centerX + (e1x * rotCos - e0z * rotSin); by = centerY + (e1x * rotSin + e0z * rotCos);
                cx = centerX + (e1x * rotCos - e1z * rotSin); cy = centerY + (e1x * rotSin + e1z * rotCos);
                dxc = centerX + (e0x * rotCos - e1z * rotSin); dyc = centerY + (e0x * rotSin + e1z * rotCos);
            }
            drawTerritoryEdge(context, matrices, ax, ay, bx, by, color);
            drawTerritoryEdge(context, matrices, bx, by, cx, cy, color);
            drawTerritoryEdge(context, matrices, cx, cy, dxc, dyc, color);
            drawTerritoryEdge(context, matrices, dxc, dyc, ax, ay, color);
        }
    }

    /** One screen-space edge as a rotated one-pixel-high fill; edges shorter than half a pixel are skipped. */
    private static void drawTerritoryEdge(class_332 context, Matrix3x2fStack matrices,
                                          double ax, double ay, double bx, double by, int color) {
        double dx = bx - ax, dy = by - ay;
        double length = Math.hypot(dx, dy);
        // Edges shorter than half a pixel would round to zero length.
        if (length < 0.5) return;
        matrices.pushMatrix();
        matrices.translate((float) ax, (float) ay);
        matrices.rotate((float) Math.atan2(dy, dx));
        // Drawn along +x in the rotated frame, so the line starts at corner a and runs toward b
        // with a rounded length.
        context.method_25294(0, 0, (int) Math.round(length), 1, color);
        matrices.popMatrix();
    }

    /** POIs, chat pins, edge-clamped tracked target, player arrow and cardinals. */
    private static void drawOverlays(class_332 context, class_310 client, WynnmapConfig config,
                                     int centerX, int centerY, int viewSize, double playerX, double playerZ) {
        Matrix3x2fStack matrices = context.method_51448();
        float rotation = config.rotateWithPlayer ? (float) Math.toRadians(-(client.field_1724.method_36454() + 180.0F)) : 0f;
        boolean circular = config.shape == WynnmapConfig.Shape.CIRCLE;
        double rotCos = Math.cos(rotation), rotSin = Math.sin(rotation);
        WynncraftPois pois = WynncraftPois.get();
        double zoom = AutoZoom.effectiveZoom(config);
        if (pois.isActive() && pois.isLoaded())
            for (Poi poi : pois.visiblePois()) {
                // Skipped by identity. The tracked target is drawn once, as the clamped marker
                // further down.
                if (poi == pois.tracked()) continue; // drawn as the clamped marker instead
                if (WynncraftTerritories.get().isOffMap(poi.x() + 0.5, poi.z() + 0.5)) continue;
                double screenX, screenY;
                // Unsnapped while rotating or mid-zoom-animation — mirrors drawMapContent.
                if (config.rotateWithPlayer || AutoZoom.animating()) {
                    double relX = (poi.x() + 0.5 - playerX) * zoom, relZ = (poi.z() + 0.5 - playerZ) * zoom;
                    screenX = relX * rotCos - relZ * rotSin;
                    screenY = relX * rotSin + relZ * rotCos;
                } else {
                    screenX = snapToTile(poi.x() + 0.5, zoom, stableCamPixX) - centerX;
                    screenY = snapToTile(poi.z() + 0.5, zoom, stableCamPixZ) - centerY;
                }
                double edgeDistance = circular ? Math.sqrt(screenX * screenX + screenY * screenY)
                        : Math.max(Math.abs(screenX), Math.abs(screenY));
                // Markers stop 6 px inside the frame edge and fade over the next 10 px. Example:
                // view 100 gives a limit of 44; a marker at distance 40 keeps 0.4 of its alpha.
                if (edgeDistance > viewSize / 2.0 - 6) continue;
                float alpha = Poi.zoomAlpha(poi.typeKey(), zoom);
                // fade out over the last 10 px before the frame edge
                alpha *= (float) Math.min(1.0, (viewSize / 2.0 - 6 - edgeDistance) / 10);
                // Nearly transparent icons are skipped instead of being drawn invisibly.
                if (alpha <= 0.03f) continue;
                int alphaByte = (int) (alpha * 255);
                matrices.pushMatrix();
                // Positions are quantized to physical pixels so icons don't shimmer as the camera
                // moves.
                matrices.translate((float) quantize(centerX + screenX), (float) quantize(centerY + screenY));
                // Waypoints use their own icon and tint; other POIs the type's icon untinted.
                Waypoints.Style wpStyle = poi.typeKey().equals("waypoint") ? Waypoints.get().styleOf(poi) : null;
                PoiIcons.Entry poiIcon = wpStyle != null ? PoiIcons.get(wpStyle.iconTexture()) : PoiIcons.forPoi(poi);
                // Alpha goes in the top byte. Waypoints keep their own RGB; other icons tint
                // white, which leaves the texture's colours as they are.
                int iconTint = (alphaByte << 24) | (wpStyle != null ? wpStyle.argb() & 0x00FFFFFF : 0xFFFFFF);
                if (poiIcon != null) {
                    int[] dims = poiIcon.drawSize(16);
                    // offset half-alpha black copy as a drop shadow
                    context.method_25293(class_10799.field_56883, poiIcon.textureId(),
                            -dims[0] / 2 + 1, -dims[1] / 2 + 2, 0f, 0f, dims[0], dims[1], poiIcon.frameWidth(), poiIcon.frameHeight(), poiIcon.imageWidth(), poiIcon.imageHeight(), (int) (alphaByte * 0.5f) << 24);
                    context.method_25293(class_10799.field_56883, poiIcon.textureId(),
                            -dims[0] / 2, -dims[1] / 2, 0f, 0f, dims[0], dims[1], poiIcon.frameWidth(), poiIcon.frameHeight(), poiIcon.imageWidth(), poiIcon.imageHeight(), iconTint);
                } else {
                    // Without an icon, a 5x5 dark square is drawn under a 3x3 coloured dot.
                    context.method_25294(-2, -2, 3, 3, alphaByte << 24);
                    int dotColor = wpStyle != null ? wpStyle.argb() : Poi.colorFor(poi.typeKey());
                    context.method_25294(-1, -1, 2, 2, (dotColor & 0x00FFFFFF) | (alphaByte << 24));
                }
                matrices.popMatrix();
            }
        // Chat pins: small dots that fade out near the frame edge.
        double inside = viewSize / 2.0 - 6;
        for (ChatPins.Pin pin : ChatPins.pins()) {
            // Compared with equals, since toPoi() produces a Poi from the pin.
            if (pin.toPoi().equals(pois.tracked())) continue; // tracked renders as the clamped marker below
            double screenX, screenY;
            if (config.rotateWithPlayer || AutoZoom.animating()) {
                double relX = (pin.x() + 0.5 - playerX) * zoom, relZ = (pin.z() + 0.5 - playerZ) * zoom;
                screenX = relX * rotCos - relZ * rotSin;
                screenY = relX * rotSin + relZ * rotCos;
            } else {
                screenX = snapToTile(pin.x() + 0.5, zoom, stableCamPixX) - centerX;
                screenY = snapToTile(pin.z() + 0.5, zoom, stableCamPixZ) - centerY;
            }
            double edgeDistance = circular ? Math.sqrt(screenX * screenX + screenY * screenY)
                : Math.max(Math.abs(screenX), Math.abs(screenY));
            if (edgeDistance > inside) continue;
            // Same 10 px edge fade as the POIs, on a 0–255 scale. Pins at alpha 8 or less are
            // skipped.
            int fadeAlpha = (int) (255 * Math.min(1.0, (inside - edgeDistance) / 10));
            if (fadeAlpha <= 8) continue;
            matrices.pushMatrix();
            matrices.translate((float) quantize(centerX + screenX), (float) quantize(centerY + screenY));
            context.method_25294(-2, -2, 3, 3, fadeAlpha << 24 | 0x063238); // teal
            context.method_25294(-1, -1, 2, 2, fadeAlpha << 24 | 0x4DD0E1);
            matrices.popMatrix();
        }
        // The tracked target always draws, clamped to the frame edge
        Poi tracked = pois.tracked();
        if (tracked != null) {
            double screenRelX, screenRelY;
            if (config.rotateWithPlayer || AutoZoom.animating()) {
                double relX = (tracked.x() + 0.5 - playerX) * zoom, relZ = (tracked.z() + 0.5 - playerZ) * zoom;
                screenRelX = relX * rotCos - relZ * rotSin;
                screenRelY = relX * rotSin + relZ * rotCos;
            } else {
                screenRelX = snapToTile(tracked.x() + 0.5, zoom, stableCamPixX) - centerX;
                screenRelY = snapToTile(tracked.z() + 0.5, zoom, stableCamPixZ) - centerY;
            }
            // The tracked marker is limited by the full half-size, not the 6 px inset used for
            // other markers, so it stays visible on the rim. A circle rescales the offset onto the
            // radius; a square clamps each axis separately, so it can sit in a corner.
            double limit = viewSize / 2.0, clampedX, clampedY;
            if (circular) {
                double length = Math.sqrt(screenRelX * screenRelX + screenRelY * screenRelY);
                if (length > limit) { screenRelX = screenRelX / length * limit; screenRelY = screenRelY / length * limit; }
                clampedX = screenRelX; clampedY = screenRelY;
            } else {
                clampedX = Math.max(-limit, Math.min(limit, screenRelX));
                clampedY = Math.max(-limit, Math.min(limit, screenRelY));
            }
            matrices.pushMatrix();
            matrices.translate((float) quantize(centerX + clampedX), (float) quantize(centerY + clampedY));
            // Diamond backdrop with the target's icon on top.
            Waypoints.Style trackedStyle = tracked.typeKey().equals("waypoint") ? Waypoints.get().styleOf(tracked) : null;
            PoiIcons.Entry icon = trackedStyle != null ? PoiIcons.get(trackedStyle.iconTexture()) : PoiIcons.forPoi(tracked);
            if (icon != null) {
                int[] dims = icon.drawSize(20);
                // 42x42 diamond centred on the marker, drawn before the icon so the icon sits on
                // top.
                context.method_25290(class_10799.field_56883, WynnUi.TRACKED_DIAMOND, -21, -21, 0f, 0f, 42, 42, 42, 42);
                context.method_25293(class_10799.field_56883, icon.textureId(),
                        -dims[0] / 2, -dims[1] / 2, 0f, 0f, dims[0], dims[1], icon.frameWidth(), icon.frameHeight(), icon.imageWidth(), icon.imageHeight(), trackedStyle != null ? trackedStyle.argb() : 0xFFFFFFFF);
            } else {
                context.method_25294(-3, -3, 4, 4, 0xFF000000);
                context.method_25294(-2, -2, 3, 3, 0xFFFFD54F); // amber
            }
            matrices.popMatrix();
        }
        // player arrow: turns with the facing unless the map rotates instead
        matrices.pushMatrix();
        matrices.translate(centerX, centerY);
        if (!config.rotateWithPlayer)
            matrices.rotate((float) Math.toRadians(client.field_1724.method_36454() + 180.0F));
        matrices.scale((float) config.pointerScale, (float) config.pointerScale);
        context.method_25291(class_10799.field_56883, MapTextures.playerArrow(),
                -8, -8, 0f, 0f, 16, 16, 16, 16, config.pointerColor.argb);
        matrices.popMatrix();
        // cardinals: on the frame edge, rotating with the view
        String[] cardinals = {"N", "E", "S", "W"};
        float edge = viewSize / 2.0f - 7;
        for (int i = 0; i < 4; i++) {
            // Each letter is 90° further round from N. sin and -cos make angle 0 point up, with E
            // toward +x.
            double cardinalAngle = rotation + i * Math.PI / 2;
            float dirX = (float) Math.sin(cardinalAngle), dirY = (float) -Math.cos(cardinalAngle);
            float letterX, letterY;
            if (circular) { letterX = centerX + dirX * edge; letterY = centerY + dirY * edge; }
            // scale out along the direction so each letter sits on the square's edge
            else {
                // On a square, the direction is scaled until its larger component reaches the
                // edge. Example: (0.6, -0.8) is scaled by edge / 0.8, so the letter lands on the
                // top side.
                float scale = edge / Math.max(Math.abs(dirX), Math.abs(dirY));
                letterX = centerX + dirX * scale; letterY = centerY + dirY * scale;
            }
            context.method_25300(client.field_1772, cardinals[i], (int) letterX, (int) letterY - 4,
                    i == 0 ? 0xFFFFFFFF : 0xFF9E9E9E);
        }
    }

}
