/*
 * Draws a top-down minimap onto the face of a held map item. shouldRender decides whether to draw
 * at all, and renderMapFace is only safe to call when it returns true, because it reads the player
 * without a null check. renderMapFace first sets the vanilla map pose so that one unit equals one
 * map pixel on a 128-unit square. It then draws five layers: background, clipped region terrain,
 * POI icons, the rotated player arrow and the clamped tracked marker. Each layer is stacked by a
 * more negative z, and every quad goes through submitQuad.
 */
package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.map.MapRegion;
import dev.welbero.wynnmap.poi.Poi;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.poi.WynncraftPois;
import dev.welbero.wynnmap.poi.WynncraftTerritories;

import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Draws the minimap as a flat face on the held map item, in the same model space
 * as the vanilla filled map.
 */
public final class ImmersiveMapRenderer {
    private static final class_2960 MAP_BACKGROUND = class_2960.method_60655("minecraft", "textures/map/map_background.png");

    /**
     * Side length of the map face in pose units; the 0.0078125 scale below is 1/128, so the face
     * spans one model unit.
     */
    private static final int MAP_SIZE = 128;

    private ImmersiveMapRenderer() {}

    /**
     * All five conditions must hold; a player standing in an area the territory data marks as
     * off-map gets no immersive map.
     */
    public static boolean shouldRender() {
        WynnmapConfig cfg = WynnmapConfig.get();
        class_310 mc = class_310.method_1551();

        return cfg.immersionMode
                && cfg.visible
                && mc.field_1724 != null
                && MapManager.get().isActive()
                && !WynncraftTerritories.get().isOffMap(mc.field_1724.method_23317(), mc.field_1724.method_23321());
    }

    /**
     * Draws the map into the current pose stack. The caller sets up the item transform
     * beforehand; every quad is submitted to the given queue.
     */
    public static void renderMapFace(class_4587 matrices, class_11659 queue, int light, float tickDelta) {
        class_310 mc = class_310.method_1551();
        WynnmapConfig cfg = WynnmapConfig.get();
        // Player position interpolated to this frame so the map glides instead of
        // jumping from tick to tick.
        class_243 playerPos = mc.field_1724.method_30950(tickDelta);


        // --- Vanilla map pose -----
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0f));
        matrices.method_22905(0.38f, 0.38f, 0.38f);
        // Shifts the square so the model origin lands on its centre before the 1/128 scale turns
        // pixels into model units.
        matrices.method_46416(-0.5f, -0.5f, 0.0f);
        matrices.method_22905(0.0078125f, 0.0078125f, 0.0078125f);

        // 1. Vanilla blank map background, bottom layer plus a border.
        submitQuad(queue, matrices, class_12249.method_76022(MAP_BACKGROUND),
                -7f, -7f, MAP_SIZE + 7f, MAP_SIZE + 7f, 0f, 0f, 1f, 1f, 0.0f, light);

        // 2. Region terrain, clipped to the square around the player.
        double cx = playerPos.field_1352, cz = playerPos.field_1350;
        // World blocks across the face; for example zoom 2 shows 64 blocks, so each block spans
        // two map units.
        double blocksShown = MAP_SIZE / cfg.zoom;
        double worldMinX = cx - blocksShown / 2.0, worldMinZ = cz - blocksShown / 2.0;
        double worldMaxX = worldMinX + blocksShown, worldMaxZ = worldMinZ + blocksShown;
        // floorDiv rounds towards negative infinity, so worldMinX -10 falls in region -1 rather
        // than 0.
        int rxMin = Math.floorDiv((int) Math.floor(worldMinX), MapRegion.SIZE);
        int rxMax = Math.floorDiv((int) Math.ceil(worldMaxX), MapRegion.SIZE);
        int rzMin = Math.floorDiv((int) Math.floor(worldMinZ), MapRegion.SIZE);
        int rzMax = Math.floorDiv((int) Math.ceil(worldMaxZ), MapRegion.SIZE);
        for (int rz = rzMin; rz <= rzMax; rz++) {
            for (int rx = rxMin; rx <= rxMax; rx++) {
                double rMinX = rx * MapRegion.SIZE;
                double rMinZ = rz * MapRegion.SIZE;
                double dMinX = Math.max(worldMinX, rMinX);
                double dMinZ = Math.max(worldMinZ, rMinZ);
                double dMaxX = Math.min(worldMaxX, rMinX + MapRegion.SIZE);
                double dMaxZ = Math.min(worldMaxZ, rMinZ + MapRegion.SIZE);
                // ceil on the max edge can reach a region that only touches the view, giving zero
                // overlap; such regions are skipped.
                if (dMaxX <= dMinX || dMaxZ <= dMinZ) continue;
                MapRegion region = MapManager.get().getRegionForRender(rx, rz);
                // Regions that are not loaded leave the background visible in their place.
                if (region == null) continue;
                class_2960 tex = RegionTextures.get(region);
                // Screen span is the overlap's offset in the view scaled to 128; with worldMinX
                // 100, blocksShown 64 and overlap 100..132, px0 is 0 and px1 is 64.
                float px0 = (float) ((dMinX - worldMinX) / blocksShown * MAP_SIZE);
                float px1 = (float) ((dMaxX - worldMinX) / blocksShown * MAP_SIZE);
                float py0 = (float) ((dMinZ - worldMinZ) / blocksShown * MAP_SIZE);
                float py1 = (float) ((dMaxZ - worldMinZ) / blocksShown * MAP_SIZE);
                // UVs are the overlap's fraction of the region, so only the visible part of the
                // region texture is sampled.
                float u0 = (float) ((dMinX - rMinX) / MapRegion.SIZE);
                float u1 = (float) ((dMaxX - rMinX) / MapRegion.SIZE);
                float v0 = (float) ((dMinZ - rMinZ) / MapRegion.SIZE);
                float v1 = (float) ((dMaxZ - rMinZ) / MapRegion.SIZE);
                submitQuad(queue, matrices, class_12249.method_76022(tex), px0, py0, px1, py1, u0, v0, u1, v1, -0.1f, light);
            }
        }

        // 3. POI icons (bottom middle layer).
        WynncraftPois pois = WynncraftPois.get();
        if (pois.isActive() && pois.isLoaded()) {
            for (Poi poi : pois.visiblePois()) {
                // The +0.5 centres the icon on its block.
                double mx = (poi.x() + 0.5 - worldMinX) / blocksShown * MAP_SIZE;
                double mz = (poi.z() + 0.5 - worldMinZ) / blocksShown * MAP_SIZE;
                // Icons are 8 units wide, so a centre within 5 units of an edge would overhang the
                // face and is dropped.
                if (mx < 5 || mx > MAP_SIZE - 5 || mz < 5 || mz > MAP_SIZE - 5) continue;
                PoiIcons.Entry icon = PoiIcons.forPoi(poi);
                if (icon == null) continue;
                submitQuad(queue, matrices, class_12249.method_76022(icon.textureId()),
                        (float) mx - 4f, (float) mz - 4f, (float) mx + 4f, (float) mz + 4f,
                        0f, 0f, icon.frameWidth() / (float) icon.imageWidth(),
                        icon.frameHeight() / (float) icon.imageHeight(), -0.15f, light);
            }
        }

        // 4. Player arrow (top layer), pivoted on the map centre.
        matrices.method_22903();
        // Pivots on the face centre, MAP_SIZE / 2, and lifts the arrow to z -0.2 above the icons.
        matrices.method_46416(64f, 64f, -0.2f);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(mc.field_1724.method_36454() + 180.0f));
        submitQuad(queue, matrices, class_12249.method_76022(MapTextures.playerArrow()), -5f, -5f, 5f, 5f, 0f, 0f, 1f, 1f, 0.0f, light);
        // Pops the arrow's translation and rotation so the tracked marker uses the plain map pose.
        matrices.method_22909();

        // 5. Tracked POI marker, clamped to the map edge when off-map.
        Poi tracked = pois.tracked();
        // Unlike the icon layer, this needs only isActive, not isLoaded.
        if (tracked != null && pois.isActive()) {
            // The offset is measured from the map centre so it can be clamped symmetrically.
            double tx = (tracked.x() + 0.5 - cx) / blocksShown * MAP_SIZE;
            double tz = (tracked.z() + 0.5 - cz) / blocksShown * MAP_SIZE;
            // 64 - 7 = 57 keeps a 12-unit icon one unit inside the edge; a target 1000 blocks east
            // at zoom 1 clamps to tx 57, so mx is 121.
            double limit = MAP_SIZE / 2.0 - 7;
            tx = Math.max(-limit, Math.min(limit, tx));
            tz = Math.max(-limit, Math.min(limit, tz));
            PoiIcons.Entry icon = PoiIcons.forPoi(tracked);
            float mx = (float) (MAP_SIZE / 2.0 + tx), mz = (float) (MAP_SIZE / 2.0 + tz);
            if (icon != null) {
                // icon centred on the marker position
                float v1 = icon.frameHeight() / (float) icon.imageHeight();
                submitQuad(queue, matrices, class_12249.method_76022(icon.textureId()),
                        mx - 6f, mz - 6f, mx + 6f, mz + 6f,
                        0f, 0f, icon.frameWidth() / (float) icon.imageWidth(), v1, -0.3f, light);
            } else {
                // With no icon, a smaller unrotated arrow stands in as the marker.
                submitQuad(queue, matrices, class_12249.method_76022(MapTextures.playerArrow()),
                        mx - 4f, mz - 4f, mx + 4f, mz + 4f, 0f, 0f, 1f, 1f, -0.3f, light);
            }
        }
    }

    /**
     * Emits one quad whose corner (x0,y0) gets (u0,v0) and whose corner (x1,y1) gets (u1,v1). The
     * colour is -1, which is opaque white, so the texture is untinted, and the given light is
     * applied to every vertex.
     */
    private static void submitQuad(class_11659 queue, class_4587 matrices, class_1921 rt,
                                   float x0, float y0, float x1, float y1,
                                   float u0, float v0, float u1, float v1, float z, int light) {
        // The vertices are written inside the callback that the queue invokes with the pose and a
        // vertex consumer, using the matrices state captured at submission.
        queue.method_73483(matrices, rt, (pose, vc) -> {
            vc.method_56824(pose, x0, y1, z).method_39415(-1).method_22913(u0, v1).method_60803(light);
            vc.method_56824(pose, x1, y1, z).method_39415(-1).method_22913(u1, v1).method_60803(light);
            vc.method_56824(pose, x1, y0, z).method_39415(-1).method_22913(u1, v0).method_60803(light);
            vc.method_56824(pose, x0, y0, z).method_39415(-1).method_22913(u0, v0).method_60803(light);
        });
    }
}
