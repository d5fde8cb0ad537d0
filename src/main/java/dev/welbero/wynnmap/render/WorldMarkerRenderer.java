/*
 * Draws the world-space guides for Wynncraft POIs on each frame from a render context. render
 * reads the shared WynncraftPois state and the camera, and draws the fading arrival ring first. If
 * a POI is tracked, it then draws a camera-facing label with the name, the distance and an
 * optional icon, and hands off to renderBeam for a vertical strip. Each drawing step opens its own
 * matrix-stack entry, translates to a camera-relative position and closes the entry when done.
 * addBeamQuad writes one four-vertex quad, and every vertex uses MAX_LIGHT.
 */
package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.poi.Poi;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.poi.Waypoints;
import dev.welbero.wynnmap.poi.WynncraftPois;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Renders the tracked POI marker into the world: a label with the distance and an icon above
 * the target, a coloured beam column, and a ring at the most recently reached POI.
 */
public final class WorldMarkerRenderer {
    /**
     * Packed light value given to every vertex in this class, so the label, icon, beam and ring
     * all render at full brightness.
     */
    private static final int MAX_LIGHT = 0x00F000F0;

    private WorldMarkerRenderer() {
    }

    public static void render(WorldRenderContext ctx) {
        WynncraftPois pois = WynncraftPois.get();
        class_310 mc = class_310.method_1551();
        // Nothing is drawn without a player, because the label distance and the fallback heights
        // read the player's position.
        if (mc.field_1724 == null) {
            return;
        }
        class_4184 camera = mc.field_1773.method_19418();
        class_243 cam = camera.method_71156();

        // The ring is drawn before the tracked check, so it still appears when no POI is tracked.
        renderArrivalRing(ctx, pois, cam);

        Poi tracked = pois.tracked();
        if (tracked == null) {
            return;
        }

        /*
         * Marker floats two blocks above the target. If it is farther away than three quarters
         * of the view distance, it is pulled in to that distance so it stays in front of the fog.
         */
        double tx = tracked.x() + 0.5;
        // A POI without a Y takes the player's current Y, so its marker rides two blocks above the
        // player's height.
        double ty = (tracked.hasY() ? tracked.y() : mc.field_1724.method_23318()) + 2.0D;
        double tz = tracked.z() + 0.5;
        double dx = tx - cam.field_1352;
        double dy = ty - cam.field_1351;
        double dz = tz - cam.field_1350;
        double rawDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // When the camera is practically at the marker, nothing more is drawn; the arrival ring
        // above has already been drawn.
        if (rawDistance < 0.01D) {
            return;
        }

        // This is three quarters of the view distance in blocks, with a floor of 32. For example,
        // 12 chunks gives 12*16*0.75 = 144, while 2 chunks gives 24, which is raised to 32.
        double renderDist = Math.max(32.0D,
                mc.field_1690.method_42503().method_41753().intValue() * 16.0D * 0.75D);
        double distance = rawDistance;
        // The offset is pulled in along the same direction. A POI 288 blocks away with a 144 limit
        // gets scale 0.5, so it sits 144 blocks out, while the shown metres still come from the
        // unscaled coordinates.
        if (rawDistance > renderDist) {
            double scale = renderDist / rawDistance;
            dx *= scale;
            dy *= scale;
            dz *= scale;
            distance = renderDist;
        }

        // The beam gets the unclamped camera distance, so its 15-block cutoff uses the true range.
        renderBeam(ctx, cam, tracked, mc, rawDistance);

        /* shown distance is measured from the player, not the camera */
        double labelDx = tx - mc.field_1724.method_23317();
        double labelDz = tz - mc.field_1724.method_23321();
        double labelDy = tracked.hasY() ? tracked.y() - mc.field_1724.method_23318() : 0.0D;
        // The cast truncates, so 12.9 blocks shows as 12m. Without a Y, only the horizontal
        // distance counts.
        int blocks = (int) Math.sqrt(labelDx * labelDx + labelDy * labelDy + labelDz * labelDz);

        class_4587 matrices = ctx.matrices();
        // Opens the stack entry that is closed at the end of the method; all label and icon
        // vertices use the transform built inside it.
        matrices.method_22903();
        matrices.method_46416((float) dx, (float) dy, (float) dz);
        // Rotating by the camera orientation makes the label face the viewer.
        matrices.method_22907(camera.method_23767());
        // Scale grows linearly past 5 blocks. At distance 50 it is 0.025*10 = 0.25 before the
        // config factor, and under 5 blocks it stays 0.025. Because distance is clamped, a far
        // marker keeps the size it has at the clamp.
        float s = 0.025F * (float) Math.max(1.0D, distance / 5.0D) * (float) WynnmapConfig.get().worldMarkerScale;
        // Negating Y flips the text coordinates, which grow downward, so the name at -12 ends up
        // above the distance line at 0.
        matrices.method_22905(s, -s, s);

        var consumers = ctx.consumers();
        class_327 textRenderer = mc.field_1772;
        Matrix4f matrix = matrices.method_23760().method_23761();

        // Only POIs with typeKey "waypoint" look up a style. When ws is null, the accent falls
        // back to 0xFFFFD54F, the same value as WynnUi.GOLD.
        Waypoints.Style ws = tracked.typeKey().equals("waypoint") ? Waypoints.get().styleOf(tracked) : null;
        int accent = ws != null ? ws.argb() : 0xFFFFD54F;

        class_2561 name = class_2561.method_43470(tracked.name());
        class_2561 dist = class_2561.method_43470(blocks + "m");
        // Each line is centred by shifting it left by half its width; 0x66000000 is the background
        // colour passed for the text.
        textRenderer.method_27522(name, -textRenderer.method_27525(name) / 2.0F, -12.0F, accent,
                false, matrix, consumers, class_327.class_6415.field_33994,
                0x66000000, MAX_LIGHT);
        textRenderer.method_27522(dist, -textRenderer.method_27525(dist) / 2.0F, 0.0F, 0xFFFFFFFF,
                false, matrix, consumers, class_327.class_6415.field_33994,
                0x66000000, MAX_LIGHT);

        /* POI-type icon above the name */
        PoiIcons.Entry icon = ws != null ? PoiIcons.get(ws.iconTexture()) : PoiIcons.forPoi(tracked);
        int iconTint = ws != null ? ws.argb() : 0xFFFFFFFF;
        if (icon != null) {
            class_4588 vc = consumers.method_73477(class_12249.method_76028(icon.textureId()));
            float iconSize = 20.0F;
            // The larger frame side is fitted to 20 units, keeping the aspect ratio. A 16x32 frame
            // gives scale 0.625, hx 5, hy 10 and iy = -14 - 20 = -34, so the icon spans -34 to
            // -14, just above the name.
            float isc = iconSize / Math.max(icon.frameWidth(), icon.frameHeight());
            float hx = icon.frameWidth() * isc / 2.0F;
            float hy = icon.frameHeight() * isc / 2.0F;
            float iy = -14.0F - hy * 2.0F;
            /* sample only the first frame of the sprite sheet */
            float u1 = (float) icon.frameWidth() / icon.imageWidth();
            float v1 = (float) icon.frameHeight() / icon.imageHeight();
            vc.method_22918(matrix, -hx, iy, 0.0F).method_39415(iconTint)
                    .method_22913(0.0F, 0.0F).method_60803(MAX_LIGHT);
            vc.method_22918(matrix, -hx, iy + hy * 2.0F, 0.0F).method_39415(iconTint)
                    .method_22913(0.0F, v1).method_60803(MAX_LIGHT);
            vc.method_22918(matrix, hx, iy + hy * 2.0F, 0.0F).method_39415(iconTint)
                    .method_22913(u1, v1).method_60803(MAX_LIGHT);
            vc.method_22918(matrix, hx, iy, 0.0F).method_39415(iconTint)
                    .method_22913(u1, 0.0F).method_60803(MAX_LIGHT);
        }
        // Closes the entry opened before the label, so the stack is back as it was for later
        // drawing.
        matrices.method_22909();
    }

    /**
     * Vertical light column at the tracked POI, drawn as one camera-facing strip coloured by the
     * waypoint style.
     */
    private static void renderBeam(WorldRenderContext ctx, class_243 cam, Poi tracked, class_310 mc,
                                    double distance) {
        /* no projected beam while you're close */
        if (distance < 15.0D) {
            return;
        }
        /* horizontal offset to the beam, used to turn the strip towards the camera */
        double bx = tracked.x() + 0.5 - cam.field_1352;
        double bz = tracked.z() + 0.5 - cam.field_1350;
        double horizontal = Math.sqrt(bx * bx + bz * bz);
        // When the camera is directly over the beam axis there is no horizontal direction to face,
        // and the normalising division below needs a non-zero length.
        if (horizontal < 0.01D) {
            return;
        }

        class_4588 vc = ctx.consumers().method_73477(class_12249.method_76022(MapTextures.beamTexture()));
        class_4587 matrices = ctx.matrices();
        matrices.method_22903();
        /* anchor below the marker to start the beam, offset drops it into the ground so the
         * base reads as planted */
        double baseY = tracked.hasY() ? tracked.y() - 4.0D : mc.field_1724.method_23318() - 20.0D;
        matrices.method_46416((float) bx, (float) (baseY - cam.field_1351), (float) bz);
        Matrix4f matrix = matrices.method_23760().method_23761();

        float half = 0.75F;
        // The horizontal direction to the beam is turned 90 degrees and scaled to half width,
        // which gives a 1.5-block strip facing the camera. For example, an offset of (3, 4) has
        // length 5 and gives ox -0.6 and oz 0.45.
        float ox = (float) (-bz / horizontal) * half;
        float oz = (float) (bx / horizontal) * half;
        float height = 260.0F;
        /* beam colour is derived from the POI's waypoint style */
        Waypoints.Style bws = tracked.typeKey().equals("waypoint") ? Waypoints.get().styleOf(tracked) : null;
        // The style's alpha is masked off; the beam always uses the alpha of 140 passed below.
        int bc = bws != null ? (bws.argb() & 0x00FFFFFF) : 0x00FFD54F;

        int r = (bc >> 16) & 0xFF;
        int g = (bc >> 8) & 0xFF;
        int b = bc & 0xFF;

        // Corners a and b sit at the base and c and d at the top of the strip, in order around it.
        addBeamQuad(vc, matrix, -ox, 0.0F, -oz, ox, 0.0F, oz, ox, height, oz, -ox, height, -oz,
                r, g, b, 140);
        matrices.method_22909();
    }

    /**
     * Writes the four vertices in the given order with one RGBA colour. The first two get v = 1
     * and the last two v = 0, so the texture's top row lands on the c-d edge.
     */
    private static void addBeamQuad(class_4588 vc, Matrix4f m,
                                    float ax, float ay, float az, float bx, float by, float bz,
                                    float cx, float cy, float cz, float dx, float dy, float dz,
                                    int r, int g, int b, int a) {
        vc.method_22918(m, ax, ay, az).method_1336(r, g, b, a).method_22913(0.0F, 1.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, bx, by, bz).method_1336(r, g, b, a).method_22913(1.0F, 1.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, cx, cy, cz).method_1336(r, g, b, a).method_22913(1.0F, 0.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, dx, dy, dz).method_1336(r, g, b, a).method_22913(0.0F, 0.0F).method_60803(MAX_LIGHT);
    }

    /** Expanding ground ring at the most recently reached POI, fading over time. */
    private static void renderArrivalRing(WorldRenderContext ctx, WynncraftPois pois, class_243 cam) {
        Poi p = pois.lastArrived();
        // Age is wall-clock milliseconds since arrival, and the ring lasts 1500 ms.
        long age = System.currentTimeMillis() - pois.arrivedMs();
        if (p == null || age >= 1500L) {
            return;
        }
        float frac = age / 1500.0F;
        // Ease-out curve: at 750 ms, frac is 0.5 and eased is 0.75, so the radius is 0.6 +
        // 5.4*0.75 = 4.65 and alpha is 100. The ring grows quickly and then slows, while alpha
        // falls linearly to 0.
        float eased = 1.0F - (1.0F - frac) * (1.0F - frac);
        float radius = 0.6F + 5.4F * eased;
        int alpha = (int) (200.0F * (1.0F - frac));
        class_4588 vc = ctx.consumers().method_73477(class_12249.method_76022(MapTextures.ringTexture()));
        class_4587 ms = ctx.matrices();
        ms.method_22903();
        // The ring is centred on the POI block at the stored arrival height, not at the POI's own
        // Y.
        ms.method_46416((float) (p.x() + 0.5 - cam.field_1352), (float) (pois.arrivedY() - cam.field_1351),
                (float) (p.z() + 0.5 - cam.field_1350));
        Matrix4f m = ms.method_23760().method_23761();
        /* two quads (flat, Y up) so the ring is visible from both sides */
        vc.method_22918(m, -radius, 0.0F, -radius).method_1336(255, 213, 79, alpha).method_22913(0.0F, 0.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, -radius, 0.0F, radius).method_1336(255, 213, 79, alpha).method_22913(0.0F, 1.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, radius, 0.0F, radius).method_1336(255, 213, 79, alpha).method_22913(1.0F, 1.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, radius, 0.0F, -radius).method_1336(255, 213, 79, alpha).method_22913(1.0F, 0.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, radius, 0.0F, -radius).method_1336(255, 213, 79, alpha).method_22913(1.0F, 0.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, radius, 0.0F, radius).method_1336(255, 213, 79, alpha).method_22913(1.0F, 1.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, -radius, 0.0F, radius).method_1336(255, 213, 79, alpha).method_22913(0.0F, 1.0F).method_60803(MAX_LIGHT);
        vc.method_22918(m, -radius, 0.0F, -radius).method_1336(255, 213, 79, alpha).method_22913(0.0F, 0.0F).method_60803(MAX_LIGHT);
        ms.method_22909();
    }
}
