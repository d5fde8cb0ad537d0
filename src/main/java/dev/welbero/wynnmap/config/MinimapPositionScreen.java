/*
 * Lets the player place and size the minimap by dragging on a live preview, writing each change
 * straight into the shared WynnmapConfig instance. A press on a corner handle starts a resize
 * anchored on the opposite corner, and a press inside the map starts a move. Drags then update
 * size, corner and offsets, and any release ends both modes. Settings are sanitized and written to
 * disk only when the screen closes, after which the parent screen returns.
 */
package dev.welbero.wynnmap.config;

import dev.welbero.wynnmap.render.MinimapHud;
import dev.welbero.wynnmap.render.WynnUi;
import dev.welbero.wynnmap.render.WynnWidgets;

import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

public class MinimapPositionScreen extends class_437 {
    /**
     * Half-width of each drawn handle square; hit tests allow two more pixels, so a handle reacts
     * within 7 pixels of its corner.
     */
    private static final int HANDLE = 5;

    private final class_437 parent;
    private boolean moving;
    private boolean resizing;
    /**
     * Cursor offset from the map's top-left corner when a move starts, so the map keeps its place
     * under the cursor instead of jumping.
     */
    private double grabX;
    private double grabY;
    private int fixedX;
    private int fixedY;

    public MinimapPositionScreen(class_437 parent) {
        super(class_2561.method_43471("wynnmap.config.adjust_position"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(new WynnWidgets.Button(field_22789 / 2 - 60, field_22790 - 26, 120, 20,
                class_2561.method_43471("gui.done"), this::method_25419));
    }

    /**
     * Turns the corner-relative offset into a screen x; for a right corner on a 640-wide screen
     * with size 128 and offsetX 8 this gives 640 - 128 - 8 = 504.
     */
    private int mapX(WynnmapConfig config) {
        return config.corner.isLeft() ? config.offsetX : field_22789 - config.size - config.offsetX;
    }

    private int mapY(WynnmapConfig config) {
        return config.corner.isTop() ? config.offsetY : field_22790 - config.size - config.offsetY;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        WynnmapConfig config = WynnmapConfig.get();
        int x = mapX(config);
        int y = mapY(config);
        int size = config.size;

        MinimapHud.renderPreviewAt(context, x, y, size);

        // Resize handles on the four corners.
        for (int cornerY = 0; cornerY <= 1; cornerY++) {
            for (int cornerX = 0; cornerX <= 1; cornerX++) {
                int hx = x + cornerX * size;
                int hy = y + cornerY * size;
                boolean hover = Math.abs(mouseX - hx) <= HANDLE + 2 && Math.abs(mouseY - hy) <= HANDLE + 2;
                // Outer square, then a square inset by one pixel; every handle stays highlighted
                // while a resize is in progress.
                context.method_25294(hx - HANDLE, hy - HANDLE, hx + HANDLE, hy + HANDLE,
                        (hover || resizing) ? 0xFFFFF4D8 : WynnUi.GOLD);
                context.method_25294(hx - HANDLE + 1, hy - HANDLE + 1, hx + HANDLE - 1, hy + HANDLE - 1,
                        (hover || resizing) ? WynnUi.GOLD : 0xFFB08D57);
            }
        }

        // Instructions.
        int titleWidth = Math.max(144, field_22793.method_27525(field_22785) + 40);
        WynnUi.button(context, field_22789 / 2 - titleWidth / 2, 4, field_22789 / 2 + titleWidth / 2, 22, false);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 9, WynnUi.GOLD);
        context.method_27534(field_22793, class_2561.method_43471("wynnmap.config.position_hint"), field_22789 / 2, 28,
                0xFF999999);

        String readout = String.format(Locale.ROOT, "%d px   %s   %d, %d",
                config.size, class_2561.method_43471("wynnmap.config.corner." + config.corner.name().toLowerCase(Locale.ROOT)).getString(),
                config.offsetX, config.offsetY);
        context.method_25300(field_22793, readout, field_22789 / 2, field_22790 - 40, WynnUi.PARCHMENT);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) {
            return true;
        }
        WynnmapConfig config = WynnmapConfig.get();
        int x = mapX(config);
        int y = mapY(config);
        int size = config.size;

        // Corner handle -> resize, anchored on the opposite corner.
        for (int cornerY = 0; cornerY <= 1; cornerY++) {
            for (int cornerX = 0; cornerX <= 1; cornerX++) {
                int hx = x + cornerX * size;
                int hy = y + cornerY * size;
                if (Math.abs(click.comp_4798() - hx) <= HANDLE + 2 && Math.abs(click.comp_4799() - hy) <= HANDLE + 2) {
                    resizing = true;
                    // The anchor is the diagonal corner: grabbing the top-left handle (cornerX 0,
                    // cornerY 0) fixes the corner at x + size, y + size.
                    fixedX = x + (1 - cornerX) * size;
                    fixedY = y + (1 - cornerY) * size;
                    return true;
                }
            }
        }

        // Drag the minimap itself elsewhere.
        if (click.comp_4798() >= x && click.comp_4798() <= x + size && click.comp_4799() >= y && click.comp_4799() <= y + size) {
            moving = true;
            grabX = click.comp_4798() - x;
            grabY = click.comp_4799() - y;
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        WynnmapConfig config = WynnmapConfig.get();
        if (resizing) {
            // The side becomes the larger of the horizontal and vertical distances from the
            // anchor, clamped to 64..256, keeping the map square; with the anchor at (200, 200)
            // and the cursor at (100, 150) the size is 100, and since the cursor is left of and
            // above the anchor the top-left becomes (100, 100).
            double distance = Math.max(Math.abs(click.comp_4798() - fixedX), Math.abs(click.comp_4799() - fixedY));
            int size = (int) class_3532.method_15350(distance, 64.0, 256.0);
            int x = click.comp_4798() >= fixedX ? fixedX : fixedX - size;
            int y = click.comp_4799() >= fixedY ? fixedY : fixedY - size;
            config.size = size;
            // Size must be stored first because applyPosition reads config.size for the center and
            // the right or bottom offsets.
            applyPosition(config, x, y);
            return true;
        }
        if (moving) {
            applyPosition(config, (int) Math.round(click.comp_4798() - grabX), (int) Math.round(click.comp_4799() - grabY));
            return true;
        }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        moving = false;
        resizing = false;
        return super.method_25406(click);
    }

    /**
     * Picks the corner whose screen quadrant holds the map's center and stores the distance from
     * that corner's edges, clamped to 0..128; for width 640, size 128 and x 500 the center 564
     * lies right of 320, so offsetX is 640 - 128 - 500 = 12. A map dragged more than 128 pixels
     * from its edge is held at 128.
     */
    private void applyPosition(WynnmapConfig config, int x, int y) {
        int centerX = x + config.size / 2;
        int centerY = y + config.size / 2;
        boolean left = centerX < field_22789 / 2;
        boolean top = centerY < field_22790 / 2;
        config.corner = top ? (left ? WynnmapConfig.Corner.TOP_LEFT : WynnmapConfig.Corner.TOP_RIGHT)
                : (left ? WynnmapConfig.Corner.BOTTOM_LEFT : WynnmapConfig.Corner.BOTTOM_RIGHT);
        config.offsetX = class_3532.method_15340(left ? x : field_22789 - config.size - x, 0, 128);
        config.offsetY = class_3532.method_15340(top ? y : field_22790 - config.size - y, 0, 128);
    }

    @Override
    public void method_25419() {
        // Sanitizing first keeps the saved file within the ranges that loading enforces.
        WynnmapConfig config = WynnmapConfig.get();
        config.sanitize();
        config.save();
        class_310.method_1551().method_1507(parent);
    }
}
