package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.poi.Poi;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.poi.Waypoints;
import dev.welbero.wynnmap.poi.WynncraftPois;

import net.minecraft.class_10799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Marker at the screen edge pointing towards the tracked POI when it is off-screen.
 * Projects the target into camera space; draws only when it is behind the camera or
 * outside the view.
 */
public final class OffscreenMarkerHud {
    private OffscreenMarkerHud() {}

    /** Distance from the screen edge in GUI pixels. */
    private static final int MARGIN = 28;

    public static void render(class_332 context) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842 || AfkScreensaver.showing())
            return;
        Poi poi = WynncraftPois.get().tracked();
        if (poi == null) return;

        class_4184 camera = mc.field_1773.method_19418();
        class_243 cam = camera.method_71156();
        // POIs without a Y use the player's level
        double targetY = poi.hasY() ? poi.y() + 1.0 : mc.field_1724.method_23318();
        // world-to-camera: rotate by the inverse of the camera quaternion
        Vector3f rel = new Vector3f(
                (float) (poi.x() + 0.5 - cam.field_1352),
                (float) (targetY - cam.field_1351),
                (float) (poi.z() + 0.5 - cam.field_1350));
        // The conjugate of a unit quaternion is its inverse.
        new Quaternionf(camera.method_23767()).conjugate().transform(rel);

        int w = context.method_51421(), h = context.method_51443();
        // on screen: in front of the camera (-z forward) and inside the half-angle of the FOV
        boolean inFront = rel.z < 0;
        if (inFront) {
            // The value is used as a vertical field of view: only ndcX is divided by the aspect
            // ratio.
            double half = Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0;
            // project into normalized NDC-like units: x' = (x/-z)/tan(half)
            double f = 1.0 / Math.tan(half);
            double ndcX = rel.x * f / ((double) w / h) / -rel.z;
            double ndcY = rel.y * f / -rel.z;
            // Within 95 % of the half-extent counts as visible, so a target right at the screen
            // edge still gets a marker.
            if (Math.abs(ndcX) <= 0.95 && Math.abs(ndcY) <= 0.95)
                return; // on screen, no marker
        }

        // screen-space direction towards the target
        double dx = rel.x, dy = -rel.y;
        double len = Math.hypot(dx, dy);
        // A target straight ahead or behind has no sideways direction, so the marker falls back to
        // pointing down.
        if (len < 0.001) { dx = 0; dy = 1; len = 1; }
        dx /= len; dy /= len;
        double cx = w / 2.0, cy = h / 2.0;
        double halfW = w / 2.0 - MARGIN, halfH = h / 2.0 - MARGIN;
        // ray from centre to the rectangle edge, scaled in one direction at a time
        double t = Math.min(halfW / Math.max(1e-6, Math.abs(dx)),
                halfH / Math.max(1e-6, Math.abs(dy)));
        int ax = (int) Math.round(cx + dx * t);
        int ay = (int) Math.round(cy + dy * t);

        // own waypoints use their style's icon and tint, other POIs their type icon
        Waypoints.Style st = poi.typeKey().equals("waypoint") ? Waypoints.get().styleOf(poi) : null;
        PoiIcons.Entry icon = st != null ? PoiIcons.get(st.iconTexture()) : PoiIcons.forPoi(poi);
        if (icon != null) {
            // icon drawn just above the distance label
            int[] sz = icon.drawSize(16);
            context.method_25293(class_10799.field_56883, icon.textureId(),
                    ax - sz[0] / 2, ay - 6 - sz[1] / 2, 0f, 0f, sz[0], sz[1],
                    icon.frameWidth(), icon.frameHeight(), icon.imageWidth(), icon.imageHeight(),
                    st != null ? st.argb() : 0xFFFFFFFF);
        } else {
            // POI without an icon: a small square pin
            int color = st != null ? st.argb() : 0xFFFFD54F;
            context.method_25294(ax - 3, ay - 9, ax + 3, ay - 3, 0xFF000000);
            context.method_25294(ax - 2, ay - 8, ax + 2, ay - 4, color);
        }
        double ddx = poi.x() + 0.5 - mc.field_1724.method_23317();
        double ddz = poi.z() + 0.5 - mc.field_1724.method_23321();
        double ddy = poi.hasY() ? poi.y() - mc.field_1724.method_23318() : 0;
        // Distance is from the player's position, not the camera. The vertical term is 0 for POIs
        // without a Y.
        int dist = (int) Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
        context.method_25300(mc.field_1772, dist + "m", ax, ay + 3,
                0xFFFFD54F);
    }
}
