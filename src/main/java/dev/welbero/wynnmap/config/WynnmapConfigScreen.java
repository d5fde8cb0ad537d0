/*
 * Builds a tabbed settings screen: the left side holds one control row per option of the active
 * tab, and the right side draws a live preview of that tab's settings. method_25426 computes the
 * layout from the tab's option count, adds the tab buttons, then calls buildRows, which routes
 * each option through addRow to place its control and record a Row; method_25420 and method_25394
 * draw the recorded rows' backing panels and labels. Each control writes straight into the shared
 * WynnmapConfig instance through its lambda, so the preview reflects changes on the next frame.
 * method_25419 sanitizes and saves that config, rescans chunks if hidePlants changed, and returns
 * to the parent screen. The static activeTab outlives each instance; TabButton sets it before
 * calling method_41843 so the next layout uses the new tab.
 */
package dev.welbero.wynnmap.config;

import dev.welbero.wynnmap.WynnmapClient;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.render.MapTextures;
import dev.welbero.wynnmap.render.MinimapHud;
import dev.welbero.wynnmap.render.WynnUi;
import dev.welbero.wynnmap.render.WynnWidgets;
import dev.welbero.wynnmap.scan.ChunkScanner;
import dev.welbero.wynnmap.util.CloudPainter;
import dev.welbero.wynnmap.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/**
 * Two-column settings menu: an option list on the left and a live preview pane
 * on the right. Sub-pages are reached via tabs / buttons; movable HUDs use
 * dedicated drag-positioning screens.
 */
public class WynnmapConfigScreen extends class_437 {
    /**
     * Each constant carries the translation key shown on its tab button. The option count switch,
     * buildRows and drawPreviewPane each switch over this enum, so a new constant needs a case in
     * all three.
     */
    private enum Tab {
        MINIMAP("wynnmap.config.section.minimap"),
        WORLD_MAP("wynnmap.config.section.worldmap"),
        MARKERS("wynnmap.config.section.markers"),
        EXTRAS("wynnmap.config.section.extras");

        final String key;

        Tab(String key) {
            this.key = key;
        }
    }

    // The active tab survives reopening the menu.
    private static Tab activeTab = Tab.MINIMAP;

    /**
     * Layout sizes in GUI pixels. Each row is ROW_W wide and ROW_H tall, with its control
     * CONTROL_W wide and right-aligned, which leaves 236 - 88 = 148 px for the label. Once a tab
     * has more than ROWS_PER_COLUMN options, its rows split into two columns.
     */
    private static final int ROW_W = 236;
    private static final int ROW_H = 22;
    private static final int CONTROL_W = 88;
    private static final int PANE_W = 150;
    private static final int PANE_H = 164;
    private static final int GAP = 12;
    private static final int ROWS_PER_COLUMN = 7;

    /**
     * Screen shown again when this one closes in method_25419.
     */
    private final class_437 parent;
    private boolean initialHidePlants;

    /**
     * Label text and top-left corner of one option row, kept apart from the widget so label panels
     * and text can be drawn separately from the controls.
     */
    private record Row(class_2561 label, int x, int y) {}

    private final List<Row> rows = new ArrayList<>();
    /**
     * Number of grid slots filled in the current layout; addRow and addButtonRow both advance it,
     * so a button row also takes a slot.
     */
    private int rowIndex;
    private int columns;
    private int optionsLeft;
    private int contentTop;
    private int paneLeft;
    private int paneTop;

    public WynnmapConfigScreen(class_437 parent) {
        super(class_2561.method_43471("wynnmap.config.title"));
        this.parent = parent;
        // Snapshot compared in method_25419 to decide on a chunk rescan; taken once per opening, so
        // a tab switch or a return from the position screen does not lose a change.
        initialHidePlants = WynnmapConfig.get().hidePlants;
    }

    @Override
    protected void method_25426() {
        WynnmapConfig config = WynnmapConfig.get();
        // Both are reset so a repeated layout starts the grid from the top and drops the previous
        // tab's labels.
        rows.clear();
        rowIndex = 0;

        // This count must equal the number of add calls buildRows makes for the tab. MINIMAP makes
        // ten, including the position button, plus the yield toggle when Wynntils is loaded.
        int optionCount = switch (activeTab) {
            case MINIMAP -> 10 + (WynnmapClient.WYNNTILS_LOADED ? 1 : 0);
            case WORLD_MAP -> 2;
            case MARKERS -> 4;
            case EXTRAS -> 3;
        };
        // Worked example for MINIMAP, which has more than seven rows and so gets two columns:
        // optionsW = 2*236 + 12 = 484 and total = 484 + 12 + 150 = 646. With field_22789 at 854,
        // optionsLeft = 427 - 323 = 104 and paneLeft = 104 + 484 + 12 = 600.
        columns = optionCount > ROWS_PER_COLUMN ? 2 : 1;
        int optionsW = columns * ROW_W + (columns - 1) * GAP;
        int total = optionsW + GAP + PANE_W;
        optionsLeft = field_22789 / 2 - total / 2;
        contentTop = 56;
        paneLeft = optionsLeft + optionsW + GAP;
        paneTop = contentTop;

        // One tab per feature area, stacked below the title.
        int tabW = 86;
        // Four tabs of 86 px with 4 px gaps span 356 px, centred on the screen.
        int tabsW = Tab.values().length * tabW + (Tab.values().length - 1) * 4;
        int tabX = field_22789 / 2 - tabsW / 2;
        for (Tab tab : Tab.values()) {
            method_37063(new TabButton(tabX, 28, tabW, 20, tab));
            tabX += tabW + 4;
        }

        buildRows(config);

        // Centred 200 px wide, 26 px above the bottom edge; pressing it runs method_25419, the
        // same close path that saves the config.
        method_37063(new WynnWidgets.Button(field_22789 / 2 - 100, field_22790 - 26, 200, 20,
                class_2561.method_43471("gui.done"), this::method_25419));
    }

    /**
     * Call order sets the grid order, filling column 0 top to bottom before column 1, and each
     * branch's call count must match optionCount.
     */
    private void buildRows(WynnmapConfig config) {
        switch (activeTab) {
            case MINIMAP -> {
                addToggle("wynnmap.config.visible", config.visible, v -> config.visible = v);
                addCycle("wynnmap.config.shape", WynnmapConfig.Shape.values(),
                        s -> class_2561.method_43471("wynnmap.config.shape." + s.name().toLowerCase(Locale.ROOT)),
                        config.shape, v -> config.shape = v);
                addCycle("wynnmap.config.rotation", new Boolean[]{true, false},
                        v -> class_2561.method_43471(v ? "wynnmap.config.rotation.player"
                                : "wynnmap.config.rotation.north"),
                        config.rotateWithPlayer, v -> config.rotateWithPlayer = v);
                addDoubleSlider("wynnmap.config.zoom", 0.5, 4.0, 0.25, config.zoom, v -> config.zoom = v);
                addButtonRow("wynnmap.config.adjust_position",
                        () -> class_310.method_1551().method_1507(new MinimapPositionScreen(this)));
                addToggle("wynnmap.config.auto_zoom", config.autoZoom, v -> config.autoZoom = v);
                addToggle("wynnmap.config.immersion", config.immersionMode, v -> config.immersionMode = v);
                addToggle("wynnmap.config.coordinate_display", config.coordinateDisplay,
                        v -> config.coordinateDisplay = v);
                addToggle("wynnmap.config.territory_hud", config.territoryHud,
                        v -> config.territoryHud = v);
                addToggle("wynnmap.config.minimap_territories", config.minimapTerritories,
                        v -> config.minimapTerritories = v);
                // Offered only with Wynntils present, matching the extra slot counted in
                // optionCount.
                if (WynnmapClient.WYNNTILS_LOADED) {
                    addToggle("wynnmap.config.yield_wynntils", config.yieldToWynntils,
                            v -> config.yieldToWynntils = v);
                }
            }
            case WORLD_MAP -> {
                addToggle("wynnmap.config.clouds", config.worldMapClouds,
                        v -> config.worldMapClouds = v);
                addToggle("wynnmap.config.cloud_fade", config.cloudRevealFade,
                        v -> config.cloudRevealFade = v);
            }
            case MARKERS -> {
                addDoubleSlider("wynnmap.config.marker_scale", 0.5, 3.0, 0.25, config.worldMarkerScale,
                        v -> config.worldMarkerScale = v);
                addCycle("wynnmap.config.pointer_color", WynnmapConfig.PointerColor.values(),
                        c -> class_2561.method_43471("wynnmap.config.pointer_color." + c.name().toLowerCase(Locale.ROOT)),
                        config.pointerColor, v -> config.pointerColor = v);
                addDoubleSlider("wynnmap.config.pointer_scale", 0.5, 2.0, 0.25, config.pointerScale,
                        v -> config.pointerScale = v);
                addToggle("wynnmap.config.track_deaths", config.trackDeaths,
                        v -> config.trackDeaths = v);
            }
            case EXTRAS -> {
                // hidePlants is the only option compared with the snapshot at close; changing it
                // triggers a chunk rescan.
                addToggle("wynnmap.config.hide_plants", config.hidePlants,
                        v -> config.hidePlants = v);
                addToggle("wynnmap.config.afk_screensaver", config.afkScreensaver,
                        v -> config.afkScreensaver = v);
                addToggle("wynnmap.config.photo_high_res", config.photoHighRes,
                        v -> config.photoHighRes = v);
            }
        }
    }

    /**
     * Controls are created at 0,0 and moved here. Example with two columns: rowIndex 9 gives
     * column 9/7 = 1 and row 9%7 = 2, so x = optionsLeft + 248 and y = contentTop + 44, and the
     * control's left edge sits at x + 148.
     */
    private void addRow(String labelKey, class_339 control) {
        int column = columns == 2 ? rowIndex / ROWS_PER_COLUMN : 0;
        int row = columns == 2 ? rowIndex % ROWS_PER_COLUMN : rowIndex;
        int x = optionsLeft + column * (ROW_W + GAP);
        int y = contentTop + row * ROW_H;
        control.method_48229(x + ROW_W - CONTROL_W, y);
        rows.add(new Row(class_2561.method_43471(labelKey), x, y));
        method_37063(control);
        rowIndex++;
    }

    /** ON/OFF button: the whole button reads ON or OFF. */
    private void addToggle(String labelKey, boolean initial, Consumer<Boolean> onChange) {
        addRow(labelKey, WynnWidgets.onOff(0, 0, CONTROL_W, 20, class_2561.method_43473(), initial, onChange));
    }

    /** Full-width button opening a sub-screen. */
    private void addButtonRow(String labelKey, Runnable action) {
        // Uses the same slot arithmetic as addRow but records no Row, so no label or backing panel
        // is drawn. The button starts 4 px left to line up with the label panels, which also begin
        // at x - 4.
        int column = columns == 2 ? rowIndex / ROWS_PER_COLUMN : 0;
        int row = columns == 2 ? rowIndex % ROWS_PER_COLUMN : rowIndex;
        int x = optionsLeft + column * (ROW_W + GAP);
        int y = contentTop + row * ROW_H;
        method_37063(new WynnWidgets.Button(x - 4, y, ROW_W, 20,
                class_2561.method_43471(labelKey), action));
        rowIndex++;
    }

    private <T> void addCycle(String labelKey, T[] values, Function<T, class_2561> valueText, T initial, Consumer<T> onChange) {
        addRow(labelKey, new WynnWidgets.Cycle<>(0, 0, CONTROL_W, 20, class_2561.method_43473(), values, valueText, initial, onChange));
    }

    /**
     * Integer counterpart of addDoubleSlider; the IntSlider snaps to step and clamps to min..max.
     */
    private void addIntSlider(String labelKey, int min, int max, int step, int current, IntConsumer setter) {
        addRow(labelKey, new IntSlider(CONTROL_W, 20, min, max, step, current, setter));
    }

    private void addDoubleSlider(String labelKey, double min, double max, double step, double current, DoubleConsumer setter) {
        addRow(labelKey, new DoubleSlider(CONTROL_W, 20, min, max, step, current, setter));
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Translucent backing panel behind each row label.
        for (Row row : rows) {
            // The panel covers the label area only: from 4 px left of the row to 4 px left of the
            // control, and from 1 px above the row down the full ROW_H. The colour is black at
            // alpha 0x28.
            context.method_25294(row.x() - 4, row.y() - 1, row.x() + ROW_W - CONTROL_W - 4,
                    row.y() + ROW_H - 1, 0x28000000);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // The title plate is at least 144 px wide, otherwise the text width plus 40 px of padding.
        int titleWidth = Math.max(144, field_22793.method_27525(field_22785) + 40);
        WynnUi.button(context, field_22789 / 2 - titleWidth / 2, 4,
                field_22789 / 2 + titleWidth / 2, 22, false);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 9, WynnUi.GOLD);
        for (Row row : rows) {
            // Labels are trimmed to 236 - 88 - 12 = 136 px so long translations stop short of the
            // control.
            context.method_25303(field_22793, field_22793.method_27523(row.label().getString(), ROW_W - CONTROL_W - 12),
                    row.x() + 2, row.y() + 6, WynnUi.PARCHMENT);
        }
        drawPreviewPane(context);
        if (activeTab == Tab.MINIMAP) {
            // Notes stack upward from 38 px above the bottom. When both show, the immersion hint
            // takes the lower line and the yield note sits 11 px higher.
            int noteY = field_22790 - 38;
            if (WynnmapConfig.get().immersionMode) {
                context.method_27534(field_22793, class_2561.method_43471("wynnmap.config.immersion_hint"),
                        field_22789 / 2, noteY, 0xFF999999);
                noteY -= 11;
            }
            if (MinimapHud.minimapYielded()) {
                context.method_27534(field_22793, class_2561.method_43471("wynnmap.config.yield_note"),
                        field_22789 / 2, noteY, 0xFF999999);
            }
        }
    }

    /** Preview box showing the active tab's settings. */
    private void drawPreviewPane(class_332 context) {
        WynnUi.panel(context, paneLeft, paneTop, paneLeft + PANE_W, paneTop + PANE_H);
        context.method_27534(field_22793, class_2561.method_43471("wynnmap.config.preview"),
                paneLeft + PANE_W / 2, paneTop + 11, WynnUi.GOLD);

        int innerTop = paneTop + 24;
        // Drawing is clipped to the pane interior so oversized previews cannot spill past the
        // panel; method_44380 after the switch ends the clip.
        context.method_44379(paneLeft + 4, innerTop, paneLeft + PANE_W - 4, paneTop + PANE_H - 4);
        switch (activeTab) {
            case MINIMAP -> drawMinimapPreview(context, innerTop);
            case WORLD_MAP -> drawCloudPreview(context, innerTop);
            case MARKERS -> drawMarkerPreview(context, innerTop);
            case EXTRAS -> drawModCard(context, innerTop);
        }
        context.method_44380();
    }

    /** Minimap tab: shows the configured size in an empty map so the look is
     *  judgeable without walking around. */
    private void drawMinimapPreview(class_332 context, int innerTop) {
        WynnmapConfig config = WynnmapConfig.get();
        // The inner height is 164 - 4 - 24 = 136, so size is capped at min(122, 106) = 106.
        // Example: a configured size of 150 draws at 106, and blockY = innerTop + max(2, (136 -
        // 106 - 24) / 2) = innerTop + 3. A top corner puts the map at blockY; otherwise it sits 24
        // px lower.
        int innerHeight = paneTop + PANE_H - 4 - innerTop;
        // Clamp into the pane.
        int size = Math.min(config.size, Math.min(PANE_W - 28, innerHeight - 30));
        int blockY = innerTop + Math.max(2, (innerHeight - size - 24) / 2);
        int mapY = config.corner.isTop() ? blockY : blockY + 24;
        MinimapHud.renderPreviewAt(context, paneLeft + (PANE_W - size) / 2, mapY, size);
    }

    /** Synthetic cloud sample — drawn with the real painter so the preview shows
     *  the actual fog, not a placeholder. */
    private static class_2960 cloudPreviewId;

    private static class_2960 cloudPreview() {
        if (cloudPreviewId == null) {
            int size = 128; // preview width 126 stays inside the 128-wide map art
            int pad = CloudPainter.PAD;
            // The explored grid has CloudPainter.PAD extra cells on each side of the 128 px
            // output, so each side is size + 2*pad long.
            int n = size + 2 * pad;
            boolean[] explored = new boolean[n * n];
            for (int z = 0; z < n; z++) {
                for (int x = 0; x < n; x++) {
                    // A believable explored patch: the western ~40%.
                    explored[z * n + x] = x < pad + size * 2 / 5;
                }
            }
            int[] argb = new int[size * size];
            CloudPainter.paint(explored, size, 6400, -1024, argb);
            // The painted ARGB buffer is copied pixel by pixel into a native image. The texture
            // gets method_4524 before it is registered under cloudPreviewId, so draws by that id
            // find it.
            class_1011 image = new class_1011(size, size, true);
            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    ColorUtil.imageSet(image, x, z, argb[z * size + x]);
                }
            }
            cloudPreviewId = class_2960.method_60655("wynnmap", "cloud_preview");
            class_1043 texture = new class_1043(cloudPreviewId::toString, image);
            texture.method_4524();
            class_310.method_1551().method_1531().method_4616(cloudPreviewId, texture);
        }
        return cloudPreviewId;
    }

    /** World-map tab: cropped map art with the fog overlay, so the cloud layer
     *  can be seen before touching it in-game. */
    private void drawCloudPreview(class_332 context, int innerTop) {
        WynnmapConfig config = WynnmapConfig.get();
        // Here w = min(126, 128) = 126 and h = min(124, 128) = 124. The map art is sampled from
        // offset 24,64 of its 256x256 sheet, and the cloud layer uses the same w and h from its
        // 0,0 corner.
        int w = Math.min(PANE_W - 24, 128); // the cloud sample is 128px square
        int h = Math.min(PANE_H - 40, 128);
        int x = paneLeft + (PANE_W - w) / 2;
        int y = innerTop + 2;
        // Crop from the cached map art.
        context.method_25290(class_10799.field_56883,
                MapTextures.previewMap(), x, y, 24f, 64f, w, h, 256, 256);
        // The config is read each frame, so flipping the clouds toggle shows or hides the overlay
        // immediately.
        if (config.worldMapClouds) {
            context.method_25290(class_10799.field_56883,
                    cloudPreview(), x, y, 0f, 0f, w, h, 128, 128);
        }
    }

    /** Markers tab: a real marker icon at the configured marker scale above the
     *  player pointer. */
    private void drawMarkerPreview(class_332 context, int innerTop) {
        WynnmapConfig config = WynnmapConfig.get();

        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        // The origin is set to the pane centre 66 px below innerTop and scaled by twice the marker
        // scale, so a scale of 1.5 draws everything at 3x.
        matrices.translate(paneLeft + PANE_W / 2f, innerTop + 66f);
        matrices.scale(2.0f * (float) config.worldMarkerScale);
        PoiIcons.Entry icon = PoiIcons.get("Content_BossAltar");
        if (icon != null) {
            // Fits the icon's longer side to 20 units. Example: a 32x16 frame gives scaleTo 0.625
            // and draws at 20x10, centred, with its bottom 14 units above the origin so it clears
            // the name text at -12. Without the icon, only the two text lines are drawn.
            float scaleTo = 20f / Math.max(icon.frameWidth(), icon.frameHeight());
            int w = Math.round(icon.frameWidth() * scaleTo);
            int h = Math.round(icon.frameHeight() * scaleTo);
            context.method_25302(class_10799.field_56883, icon.textureId(),
                    -w / 2, -14 - h, 0f, 0f, w, h, icon.frameWidth(), icon.frameHeight(),
                    icon.imageWidth(), icon.imageHeight());
        }
        context.method_25300(field_22793, "Boss Altar", 0, -12, WynnUi.GOLD);
        context.method_25300(field_22793, "476m", 0, 0, 0xFFFFFFFF);
        // The transform is restored before the pointer is drawn, so the pointer gets its own scale
        // rather than the marker scale.
        matrices.popMatrix();

        // Player pointer at the configured scale and color.
        matrices.pushMatrix();
        // The pointer sits 22 px above the pane bottom, scaled only by pointerScale; the 16x16
        // arrow is centred on that point and tinted with the chosen pointer colour's argb.
        matrices.translate(paneLeft + PANE_W / 2f, paneTop + PANE_H - 22f);
        matrices.scale((float) config.pointerScale);
        context.method_25293(class_10799.field_56883,
                MapTextures.playerArrow(), -8, -8, 0f, 0f, 16, 16, 16, 16, 16, 16,
                config.pointerColor.argb);
        matrices.popMatrix();
    }

    /** Extras tab: wynnmap's branding card. */
    private void drawModCard(class_332 context, int innerTop) {
        // A 48 px icon is centred horizontally 22 px below innerTop, with the name centred below
        // it at innerTop + 80.
        int iconSize = 48;
        context.method_25290(class_10799.field_56883,
                class_2960.method_60655("wynnmap", "icon.png"),
                paneLeft + (PANE_W - iconSize) / 2, innerTop + 22, 0f, 0f,
                iconSize, iconSize, iconSize, iconSize);
        context.method_25300(field_22793, "Wynnmap", paneLeft + PANE_W / 2, innerTop + 80, WynnUi.GOLD);
    }

    @Override
    public void method_25419() {
        WynnmapConfig config = WynnmapConfig.get();
        // Sanitizing runs before saving, so the stored file holds the sanitized values rather than
        // whatever the controls last set.
        config.sanitize();
        config.save();
        class_310 minecraftClient = class_310.method_1551();
        // The rescan happens only when hidePlants differs from the snapshot taken at construction
        // and field_1687 is non-null.
        if (config.hidePlants != initialHidePlants && minecraftClient.field_1687 != null) {
            ChunkScanner.get().onWorldChanged(minecraftClient);
        }
        minecraftClient.method_1507(parent);
    }

    private class TabButton extends WynnWidgets.Button {
        private final Tab tab;

        TabButton(int x, int y, int width, int height, Tab tab) {
            // No action is passed because press is overridden to switch tabs.
            super(x, y, width, height, class_2561.method_43471(tab.key), null);
            this.tab = tab;
        }

        @Override
        protected void press() {
            // The static field is set first, so the layout recomputed by method_41843 on the outer
            // screen builds the new tab's rows and preview.
            activeTab = tab;
            WynnmapConfigScreen.this.method_41843();
        }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partial) {
            // The button frame is highlighted when the tab is current or hovered, and the text is
            // gold in either case. Only the current tab gets a 1 px gold underline, inset 4 px,
            // two pixels above the bottom edge.
            boolean current = activeTab == tab;
            WynnUi.button(graphics, method_46426(), method_46427(), method_46426() + method_25368(),
                    method_46427() + method_25364(), current || method_25367());
            int color = current ? WynnUi.GOLD : (method_25367() ? WynnUi.GOLD : WynnUi.PARCHMENT);
            graphics.method_27534(class_310.method_1551().field_1772, method_25369(),
                    method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, color);
            if (current) {
                graphics.method_25294(method_46426() + 4, method_46427() + method_25364() - 2,
                        method_46426() + method_25368() - 4, method_46427() + method_25364() - 1, WynnUi.GOLD);
            }
        }
    }

    private static class IntSlider extends WynnWidgets.Slider {
        private final int min;
        private final int max;
        private final int step;
        private final IntConsumer setter;

        IntSlider(int width, int height, int min, int max, int step, int current, IntConsumer setter) {
            // The starting value is mapped onto the slider's 0..1 range. Example: min 0, max 10,
            // current 5 gives 0.5.
            super(0, 0, width, height, class_2561.method_43473(), (double) (current - min) / (max - min));
            this.min = min;
            this.max = max;
            this.step = step;
            this.setter = setter;
            // Called here so the slider shows its number before the first drag.
            this.method_25346();
        }

        private int intValue() {
            // Example: min 0, max 100, step 5 and a slider position of 0.437 give raw 44; 44/5 =
            // 8.8 rounds to 9, giving 45, which is then clamped into min..max.
            int raw = (int) Math.round(min + field_22753 * (max - min));
            return class_3532.method_15340(Math.round((float) raw / step) * step, min, max);
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470(String.valueOf(intValue())));
        }

        @Override
        protected void method_25344() {
            // The config receives the snapped value, never the raw slider position.
            this.setter.accept(intValue());
        }
    }

    private static class DoubleSlider extends WynnWidgets.Slider {
        private final double min;
        private final double max;
        private final double step;
        private final DoubleConsumer setter;

        DoubleSlider(int width, int height, double min, double max, double step, double current, DoubleConsumer setter) {
            // The starting value is mapped onto 0..1 the same way. Example: zoom 1.5 on 0.5..4.0
            // gives 1/3.5 ≈ 0.286.
            super(0, 0, width, height, class_2561.method_43473(), (current - min) / (max - min));
            this.min = min;
            this.max = max;
            this.step = step;
            this.setter = setter;
            this.method_25346();
        }

        private double doubleValue() {
            double raw = min + field_22753 * (max - min);
            // Example: zoom with min 0.5, max 4.0, step 0.25 and a slider position of 0.3 gives
            // raw 1.55; 1.55/0.25 = 6.2 rounds to 6, giving 1.5, which shows as "1.50x".
            return class_3532.method_15350(Math.round(raw / step) * step, min, max);
        }

        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470(String.format(Locale.ROOT, "%.2fx", doubleValue())));
        }

        @Override
        protected void method_25344() {
            // The setter gets the same snapped value the label shows, so display and stored
            // setting agree.
            this.setter.accept(doubleValue());
        }
    }
}
