/*
 * Draws a tabbed list panel over the game and turns row-button clicks into actions on the
 * waypoint, marker, chest, gathering and chat-pin stores. Both render and mouse-down call
 * buildRows to rebuild the rows from live store state, so labels, active states and button
 * closures follow the current tab, sort order and confirmation key. Rendering and click handling
 * recompute layout() and place tabs, rows and buttons with the same arithmetic, so a click lands
 * on the button drawn under it. Scrolling keeps an integer target row (scroll) and an eased
 * fractional position (scrollAnim) that drives both drawing and hit-testing. Destructive buttons
 * arm on the first click and act on a second click of the same button.
 */
package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.poi.ChatPins;
import dev.welbero.wynnmap.poi.ChestAtlas;
import dev.welbero.wynnmap.poi.Poi;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.poi.Waypoints;
import dev.welbero.wynnmap.poi.WynncraftPois;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Tabbed browser for everything WynnMap knows: your waypoints (track/edit/create/sort),
 *  every marker category (show/hide/track-nearest), loot chests and the chest run mode,
 *  gathering nodes and active chat markers. */
public class AtlasScreen extends class_437 {
    /**
     * Screen shown again when this one closes.
     */
    private final class_437 parent;

    private enum Tab {
        WAYPOINTS("Waypoints"), POIS("POIs"), CHESTS("Chests"), GATHERING("Gathering"), PINS("Markers");
        final String label; Tab(String l) { label = l; }
    }

    private enum WaypointSort {
        DISTANCE("Distance"), NAME("Name"), NEWEST("Newest");
        final String label; WaypointSort(String l) { label = l; }
    }

    /**
     * Selected tab; a tab click also resets scrolling and disarms any pending confirmation.
     */
    private Tab tab = Tab.WAYPOINTS;
    private WaypointSort sort = WaypointSort.DISTANCE;
    /**
     * One row per distinct node name within a gathering type; count is how many nodes share that
     * name.
     */
    private record GatherGroup(String profType, String name, String iconKey, int level, int count) {}
    /**
     * Reused only once non-empty, so an empty result is rebuilt on each call until gathering data
     * arrives.
     */
    private List<GatherGroup> gatherGroupsCache;
    /**
     * Target index of the first visible row. The wheel can push it out of range, and render clamps
     * it to [0, maxScroll].
     */
    private int scroll;
    /**
     * Eased, fractional copy of scroll, used for row positions and the scrollbar.
     */
    private float scrollAnim;
    /**
     * Starts at 0, so the first frame's time step hits the 100 ms cap in easeScroll.
     */
    private long lastScrollMs;
    /**
     * Set by a mouse-down on the scrollbar track and cleared on any mouse release.
     */
    private boolean draggingScroll;
    /**
     * Holds "wp:x:z:name" for an armed waypoint delete or "chests" for the armed forget-all.
     */
    private String confirmKey;            // two-click confirmation for destructive buttons
    /**
     * Set by Row.render while the mouse is over a button that has a tooltip; cleared every frame
     * and drawn last so it sits above everything.
     */
    private String pendingTooltip;
    private int pendingTooltipX, pendingTooltipY;

    /**
     * Recomputed by layout() at the start of each render and click, so a window resize applies
     * straight away.
     */
    private int panelX, panelY, panelWidth, panelHeight;
    /**
     * Row pitch; the hover band and buttons use ROW_HEIGHT - 2, which leaves a 2px gap between
     * rows.
     */
    private static final int ROW_HEIGHT = 20;
    // Rows shrink by the scrollbar width so nothing draws underneath it.
    private static final int SCROLLBAR_GUTTER = 9;

    public AtlasScreen(class_437 parent) {
        super(class_2561.method_43470("Atlas"));
        this.parent = parent;
    }

    @Override
    public boolean method_25421() {
        // Never pauses the game.
        return false;
    }

    @Override
    public void method_25419() {
        // Returns to the parent screen; with no client instance there is nothing to switch.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    /**
     * Example on a 427x240 screen: width min(540, 407) = 407 and height min(340, 188) = 188, so x
     * = 10 and y = max(40, 26) = 40. The 40 floor keeps room for the title and tab strip above the
     * panel.
     */
    private void layout() {
        panelWidth = Math.min(540, this.field_22789 - 20);
        panelHeight = Math.min(340, this.field_22790 - 52);
        panelX = (this.field_22789 - panelWidth) / 2;
        panelY = Math.max(40, (this.field_22790 - panelHeight) / 2);
    }

    /**
     * Title sits 36px above the panel, above the tabs that span panelY - 21 to panelY + 1.
     */
    private int titleY() { return panelY - 36; }
    private int contentTop() { return panelY + 14; }
    private int contentBottom() { return panelY + panelHeight - 14; }
    /**
     * For the full 340px panel the content is 312px high, so 312 / 20 gives 15 whole rows. There
     * is always at least 1.
     */
    private int visibleRows() { return Math.max(1, (contentBottom() - contentTop()) / ROW_HEIGHT); }
    /**
     * 12px margin on each side plus the scrollbar gutter; a 540px panel gives 507px rows.
     */
    private int rowWidth() { return panelWidth - 24 - SCROLLBAR_GUTTER; }

    /**
     * A 6px-wide bar, 12px in from the panel's right edge, inside the gutter that rowWidth leaves
     * free.
     */
    private int scrollbarLeft() { return panelX + panelWidth - 18; }
    private int scrollbarRight() { return panelX + panelWidth - 12; }
    private int scrollTrackTop() { return contentTop(); }
    private int scrollTrackBottom() { return contentBottom(); }

    /** Smoothed row position on screen (fractional while easing between steps). */
    private int rowScreenY(int index) {
        // Example: with scrollAnim 3.5, row 5 sits 1.5 rows (30px) below the content top.
        return contentTop() + Math.round((index - scrollAnim) * ROW_HEIGHT);
    }

    /**
     * Exponential smoothing with a 50 ms time constant. At 16 ms per frame the blend is about 0.27
     * of the remaining gap. Capping dt at 100 ms limits one step to about 0.86 after a stall, and
     * the final clamp stops the animation past the end when the list shrinks.
     */
    private void easeScroll(int maxScroll) {
        long now = class_156.method_658();
        double dt = Math.min(100, now - lastScrollMs);
        lastScrollMs = now;
        double blend = 1.0 - Math.exp(-dt / 50.0);
        scrollAnim += (float) ((scroll - scrollAnim) * blend);
        // Snap when close so the position settles exactly and row offsets stop jittering by a
        // pixel.
        if (Math.abs(scroll - scrollAnim) < 0.004f) scrollAnim = scroll;
        scrollAnim = Math.max(0f, Math.min(scrollAnim, maxScroll));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        layout();
        // Dim the background behind the panel.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);
        WynnUi.panel(ctx, panelX, panelY, panelX + panelWidth, panelY + panelHeight);
        ctx.method_27534(this.field_22793, class_2561.method_43470("Atlas").method_27692(class_124.field_1067), panelX + panelWidth / 2, titleY(), WynnUi.GOLD);

        // Tabs run left to right: each is label width + 16 wide with 6px gaps. method_25402
        // repeats this arithmetic for hit-testing.
        int tx = panelX + 12;
        for (Tab t : Tab.values()) {
            int w = this.field_22793.method_1727(t.label) + 16;
            WynnUi.button(ctx, tx, panelY - 21, tx + w, panelY + 1, t == tab);
            ctx.method_25303(this.field_22793, t.label, tx + 8, panelY - 14, t == tab ? WynnUi.GOLD : WynnUi.TEXT_DIM);
            tx += w + 6;
        }

        // Rebuilt every frame, so visibility toggles, sort changes and deletions show up at once.
        List<Row> rows = buildRows();
        int maxScroll = Math.max(0, rows.size() - visibleRows());
        // Clamp the target before easing; this absorbs wheel overshoot and a list that became
        // shorter.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        easeScroll(maxScroll);
        // Cleared before the rows draw, so only a button hovered in this frame sets a tooltip.
        pendingTooltip = null;
        int clipBottom = scrollTrackBottom();
        // Clip rows to the content area so the partly scrolled top and bottom rows are cut at the
        // edges.
        ctx.method_44379(panelX + 8, contentTop(), panelX + panelWidth - 8, clipBottom);
        // Smooth scroll: rows are offset by the fractional scroll position, down to the clip edge.
        for (int i = Math.max(0, (int) Math.floor(scrollAnim)); i < rows.size(); i++) {
            int y = rowScreenY(i);
            // Rows are in ascending y order, so the first row starting at or below the clip edge
            // ends the loop.
            if (y >= clipBottom) break;
            rows.get(i).render(ctx, mouseX, mouseY, panelX + 12, y, rowWidth());
        }
        // Clipping ends here so the scrollbar, feedback line and tooltip draw unclipped.
        ctx.method_44380();
        WynnUi.scrollbar(ctx, scrollbarLeft(), scrollTrackTop(), scrollbarRight(), scrollTrackBottom(), rows.size(), visibleRows(), scrollAnim);

        if (rows.isEmpty()) ctx.method_25300(this.field_22793, emptyText(), panelX + panelWidth / 2, contentTop() + 20, WynnUi.TEXT_FAINT);

        // Feedback line at the bottom of the panel (cross-screen status toast).
        String feedback = MapFeedback.current();
        if (feedback != null) {
            // Drawn 18px above the panel bottom on its own dark strip, covering the last row while
            // a message is active.
            int fy = panelY + panelHeight - 18;
            int fw = this.field_22793.method_1727(feedback);
            ctx.method_25294(panelX + panelWidth / 2 - fw / 2 - 6, fy - 3, panelX + panelWidth / 2 + fw / 2 + 6, fy + 11, 0xE0120D07);
            ctx.method_25300(this.field_22793, feedback, panelX + panelWidth / 2, fy, WynnUi.GOLD);
        }
        // Drawn after everything else so the tooltip covers rows and the scrollbar.
        if (pendingTooltip != null) ctx.method_51438(this.field_22793, class_2561.method_43470(pendingTooltip), pendingTooltipX, pendingTooltipY);
    }

    private String emptyText() {
        return switch (tab) {
            case WAYPOINTS -> "No waypoints yet - N on the map, or the button above";
            case POIS -> "Marker data not loaded yet";
            case CHESTS -> "Open loot chests to build your atlas";
            case GATHERING -> "Gathering data not loaded yet";
            case PINS -> "No active markers (chat pins and temporary markers show here)";
        };
    }

    /** One list row: a label on the left and buttons right-aligned within the row width. */
    private final class Row {
        final String label;
        final int labelColor;
        final String iconType;   // POI type whose marker icon precedes the label (null = none)
        /**
         * Used for the icon texture, or for the colour chip when it differs from white.
         */
        int iconTint = 0xFFFFFFFF;   // ARGB tint for the icon (white = no tint)
        /**
         * Parallel lists indexed by button position. The four-argument button method appends to
         * all of them, so they always have the same length.
         */
        final List<String> buttons = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        final List<Boolean> buttonActive = new ArrayList<>();
        final List<String> buttonTooltips = new ArrayList<>();

        Row(String label, int labelColor, String iconType) {
            this.label = label;
            this.labelColor = labelColor;
            this.iconType = iconType;
        }

        /**
         * Returns this so that tint and buttons chain onto the constructor.
         */
        Row tint(int argb) { this.iconTint = argb; return this; }

        /**
         * Shorthand for an inactive button with no tooltip.
         */
        Row button(String label, Runnable action) { return button(label, false, null, action); }

        Row button(String label, boolean active, Runnable action) { return button(label, active, null, action); }

        Row button(String label, boolean active, String tooltip, Runnable action) {
            buttons.add(label);
            actions.add(action);
            buttonActive.add(active);
            buttonTooltips.add(tooltip);
            return this;
        }

        void render(class_332 ctx, int mouseX, int mouseY, int x, int y, int rowWidth) {
            // The hover band stops 2px short of the row pitch, matching the highlight drawn below
            // it.
            boolean rowHovered = mouseX >= x && mouseX < x + rowWidth && mouseY >= y && mouseY < y + ROW_HEIGHT - 2;
            if (rowHovered) ctx.method_25294(x, y, x + rowWidth, y + ROW_HEIGHT - 2, 0x18FFD54F);

            int labelX = x + 4;
            if (iconType != null) {
                // Drawn at the size given by PoiIcons.drawSize, centred in a 16px cell.
                PoiIcons.Entry icon = PoiIcons.get(iconType);
                if (icon != null) {
                    int cell = 16;
                    // drawSize returns {width, height} for the cell; the next two lines centre
                    // that box, so a 12px-wide icon is offset 2px.
                    int[] wh = icon.drawSize(cell);
                    int ix = labelX + (cell - wh[0]) / 2;
                    int iy = y + (ROW_HEIGHT - 2 - wh[1]) / 2;
                    ctx.method_25293(class_10799.field_56883, icon.textureId(),
                            ix, iy, 0f, 0f, wh[0], wh[1],
                            icon.frameWidth(), icon.frameHeight(),
                            icon.imageWidth(), icon.imageHeight(), iconTint);
                } else {
                    // No icon texture: fall back to a palette colour chip.
                    ctx.method_25294(labelX + 2, y + 5, labelX + 10, y + 13, iconTint != 0xFFFFFFFF ? iconTint : Poi.colorFor(iconType));
                }
                // The label moves 20px right whenever an icon type is set, whether a texture or a
                // colour chip was drawn.
                labelX += 20;
            }
            // The label is trimmed to the space left after the icon, the buttons and an 8px
            // margin.
            ctx.method_25303(AtlasScreen.this.field_22793,
                    AtlasScreen.this.field_22793.method_27523(label, rowWidth - (labelX - x) - buttonsWidth() - 8),
                    labelX, y + 5, labelColor);

            // Buttons are laid out right to left from the row's right edge, so the last one added
            // is rightmost. Each is text width + 10 with 4px to its right, so the rightmost ends
            // 4px inside the row.
            int bx = x + rowWidth;
            for (int i = buttons.size() - 1; i >= 0; i--) {
                int w = AtlasScreen.this.field_22793.method_1727(buttons.get(i)) + 10;
                bx -= w + 4;
                boolean hovered = mouseX >= bx && mouseX < bx + w && mouseY >= y + 1 && mouseY < y + ROW_HEIGHT - 3;
                boolean on = buttonActive.get(i);
                // Active or hovered buttons are highlighted.
                WynnUi.button(ctx, bx, y + 1, bx + w, y + ROW_HEIGHT - 3, on || hovered);
                ctx.method_25303(AtlasScreen.this.field_22793, buttons.get(i), bx + 5, y + 5, (on || hovered) ? WynnUi.GOLD : WynnUi.TEXT_DIM);
                // A button with a null tooltip sets nothing, so hovering it shows no tooltip.
                if (hovered && buttonTooltips.get(i) != null) {
                    AtlasScreen.this.pendingTooltip = buttonTooltips.get(i);
                    AtlasScreen.this.pendingTooltipX = mouseX;
                    AtlasScreen.this.pendingTooltipY = mouseY;
                }
            }
        }

        /**
         * Adds text + 14 per button, i.e. the +10 width and the 4px gap used by render and
         * buttonAt.
         */
        int buttonsWidth() {
            int total = 0;
            for (String b : buttons) total += AtlasScreen.this.field_22793.method_1727(b) + 14;
            return total;
        }

        /** Index of the button under the mouse, or -1. */
        int buttonAt(double mouseX, double mouseY, int x, int y, int rowWidth) {
            // Same vertical band as the drawn button: 1px below the row top to 3px above the next
            // row.
            if (mouseY < y + 1 || mouseY >= y + ROW_HEIGHT - 3) return -1;
            int bx = x + rowWidth;
            // Mirrors the right-to-left placement in render, so the index matches the drawn
            // button.
            for (int i = buttons.size() - 1; i >= 0; i--) {
                int w = AtlasScreen.this.field_22793.method_1727(buttons.get(i)) + 10;
                bx -= w + 4;
                if (mouseX >= bx && mouseX < bx + w) return i;
            }
            return -1;
        }
    }

    /**
     * Player x/y/z default to 0 with no player, and lambdas capture them when the rows are built.
     * Because mouse-down builds fresh rows before running an action, the positions used are those
     * at click time.
     */
    private List<Row> buildRows() {
        WynncraftPois store = WynncraftPois.get();
        List<Row> rows = new ArrayList<>();
        double px = this.field_22787 != null && this.field_22787.field_1724 != null ? this.field_22787.field_1724.method_23317() : 0;
        double pz = this.field_22787 != null && this.field_22787.field_1724 != null ? this.field_22787.field_1724.method_23321() : 0;
        double py = this.field_22787 != null && this.field_22787.field_1724 != null ? this.field_22787.field_1724.method_23318() : 0;

        switch (tab) {
            case WAYPOINTS -> {
                rows.add(new Row("+ New waypoint at your position", WynnUi.GOLD, null)
                        .button("Add", () -> this.field_22787.method_1507(new WaypointEditScreen(this,
                                "", (int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz), null)))
                        .button("Sort: " + sort.label, () -> {
                            // Cycles DISTANCE -> NAME -> NEWEST and wraps back to DISTANCE.
                            WaypointSort[] all = WaypointSort.values();
                            sort = all[(sort.ordinal() + 1) % all.length];
                        }));
                // Sorts a local list, so the order here leaves the store's own order unchanged.
                List<Poi> waypoints = new ArrayList<>(Waypoints.get().pois());
                switch (sort) {
                    // Horizontal distance from the player to the block centre (+0.5); height is
                    // ignored.
                    case DISTANCE -> waypoints.sort(Comparator.comparingDouble(p -> Math.hypot(p.x() + 0.5 - px, p.z() + 0.5 - pz)));
                    case NAME -> waypoints.sort(Comparator.comparing(Poi::name, String.CASE_INSENSITIVE_ORDER));
                    // NEWEST just reverses the order in which the store returned the waypoints.
                    case NEWEST -> Collections.reverse(waypoints);
                }
                for (Poi wp : waypoints) {
                    // Truncated to whole metres for the label.
                    int dist = (int) Math.hypot(wp.x() + 0.5 - px, wp.z() + 0.5 - pz);
                    // Identifies the waypoint by x, z and name, e.g. "wp:100:-20:Home"; two
                    // waypoints sharing all three would arm together.
                    String key = "wp:" + wp.x() + ":" + wp.z() + ":" + wp.name();
                    // Fixed when the rows are built; the click that arms and the click that
                    // confirms run closures from different builds.
                    boolean confirming = key.equals(confirmKey);
                    // Icon and tint come from the waypoint's style, if it has one.
                    Waypoints.Style style = Waypoints.get().styleOf(wp);
                    rows.add(new Row(wp.name() + "  §8(" + wp.x() + ", " + wp.z() + " - " + dist + "m)", WynnUi.PARCHMENT, style != null ? style.iconTexture() : "waypoint")
                            .tint(style != null ? style.argb() : 0xFFFFFFFF)
                            .button("Track", () -> trackAndClose(wp))
                            .button("Edit", () -> this.field_22787.method_1507(new WaypointEditScreen(this, wp)))
                            .button(confirming ? "Confirm?" : "Delete", () -> {
                                if (confirming) {
                                    Waypoints.get().remove(wp);
                                    // Deleting the tracked waypoint also stops tracking, so no
                                    // target is left pointing at a removed point.
                                    if (wp.equals(store.tracked())) store.stopTracking();
                                    confirmKey = null;
                                } else {
                                    confirmKey = key;
                                }
                            }));
                }
            }
            case POIS -> {
                for (String type : store.types()) {
                    // Chest tiers and waypoints have their own tabs.
                    if (type.startsWith("chest_t") || type.equals("waypoint")) continue;
                    // Gathering nodes have their own tab; the POI list keeps content markers.
                    if (type.startsWith("gather_")) continue;
                    // The toggle captures the state shown, so one click always flips what the
                    // button displays.
                    boolean visible = store.isTypeVisible(type);
                    int count = store.poisOfType(type).size();
                    rows.add(new Row(Poi.labelFor(type) + "  §8(" + count + ")", visible ? WynnUi.PARCHMENT : WynnUi.TEXT_FAINT, type)
                            .button(visible ? "Shown" : "Hidden", () -> store.setTypeVisible(type, !visible))
                            .button("Track closest", () -> {
                                // Closest marker of this type by x/z at click time; with none, a
                                // feedback message is shown instead.
                                Poi nearest = store.findClosest(type, px, pz);
                                if (nearest != null) {
                                    trackAndClose(nearest);
                                } else {
                                    MapFeedback.show("No " + Poi.labelFor(type) + " markers to track");
                                }
                            }));
                }
            }
            case CHESTS -> {
                WynnmapConfig.ChestChain mode = WynnmapConfig.get().chestChain;
                Row modeRow = new Row("Chest run", WynnUi.GOLD, null);
                // One button per chain mode; the current mode is drawn active and each button's
                // tooltip is its description.
                for (WynnmapConfig.ChestChain option : WynnmapConfig.ChestChain.values()) {
                    String desc = switch (option) {
                        case OFF -> "No chaining after opening a chest";
                        case SAME_TIER -> "Chain only to the same tier";
                        case SAME_OR_HIGHER -> "Chain to the same tier or higher";
                        case ANY_CHEST -> "Chain to any tier";
                    };
                    modeRow.button(option.shortLabel(), mode == option, desc,
                            () -> {
                                WynnmapConfig config = WynnmapConfig.get();
                                config.chestChain = option;
                                // OFF leaves lastChestChain alone, so the most recent non-OFF mode
                                // stays remembered.
                                if (option != WynnmapConfig.ChestChain.OFF) config.lastChestChain = option;
                                config.save();
                            });
                }
                rows.add(modeRow);
                // Counts known chests per tier; "ready" means ChestAtlas does not report the chest
                // as on cooldown.
                for (int tier = 1; tier <= 4; tier++) {
                    String type = "chest_t" + tier;
                    int total = 0, ready = 0;
                    for (Poi chest : ChestAtlas.get().pois()) {
                        if (!chest.typeKey().equals(type)) continue;
                        total++;
                        if (!ChestAtlas.get().isOnCooldown(chest)) ready++;
                    }
                    boolean visible = store.isTypeVisible(type);
                    rows.add(new Row("Chest Tier " + tier + "  §8(" + total + " known, " + ready + " ready)", visible ? WynnUi.PARCHMENT : WynnUi.TEXT_FAINT, type)
                            .button(visible ? "Shown" : "Hidden", () -> store.setTypeVisible(type, !visible))
                            .button("Track nearest ready", () -> {
                                // On no result the message text comes from ChestAtlas for that
                                // tier.
                                Poi nearest = store.findClosest(type, px, pz);
                                if (nearest != null) {
                                    trackAndClose(nearest);
                                } else {
                                    MapFeedback.show(ChestAtlas.get().noReadyMessage(type));
                                }
                            }));
                }
                // A single fixed key, because there is only one forget-all button.
                boolean confirming = "chests".equals(confirmKey);
                rows.add(new Row("Forget every logged chest", WynnUi.TEXT_FAINT, null)
                        .button(confirming ? "Confirm?" : "Forget all", () -> {
                            if (confirming) {
                                ChestAtlas.get().clearAll();
                                confirmKey = null;
                            } else {
                                confirmKey = "chests";
                            }
                        }));
            }
            case GATHERING -> {
                // Groups arrive ordered by profession, so a header row is inserted once, each time
                // the type changes.
                String lastProf = null;
                for (GatherGroup g : gatherGroups()) {
                    // Node rows take the dimmed colour from their profession's visibility, because
                    // only the header toggles it.
                    boolean vis = store.isTypeVisible(g.profType());
                    if (!g.profType().equals(lastProf)) {
                        lastProf = g.profType();
                        // One on/off switch for the whole profession.
                        final String pt = g.profType();
                        // Profession header label, e.g. "Mining Node" becomes "Mining".
                        String profName = Poi.labelFor(pt).replace(" Node", "");
                        rows.add(new Row("§l" + profName, vis ? WynnUi.GOLD : WynnUi.TEXT_FAINT, pt)
                                .button(vis ? "Shown" : "Hidden", () -> store.setTypeVisible(pt, !store.isTypeVisible(pt))));
                    }
                    final String nodeName = g.name();
                    final String pt = g.profType();
                    // The node row shows the icon of the first node seen with that name.
                    rows.add(new Row(g.name() + "  §8(" + g.count() + ")", vis ? WynnUi.PARCHMENT : WynnUi.TEXT_FAINT, g.iconKey())
                            .button("Track", () -> {
                                // Searched at click time among nodes with exactly this name and
                                // type.
                                Poi nearest = nearestNamed(pt, nodeName);
                                if (nearest != null) {
                                    trackAndClose(nearest);
                                } else {
                                    MapFeedback.show("No " + nodeName + " to track");
                                }
                            }));
                }
            }
            case PINS -> {
                // Iterates a snapshot of the pins, so changes to the pin list do not disturb this
                // loop.
                for (ChatPins.Pin pin : java.util.List.copyOf(ChatPins.pins())) {
                    // Age in whole minutes, truncated; a 90-second-old pin shows "1m old".
                    long ageMin = (System.currentTimeMillis() - pin.createdMs()) / 60000;
                    rows.add(new Row("Marker " + pin.label() + "  §8(" + ageMin + "m old)", WynnUi.PARCHMENT, "chat_pin")
                            .button("Track", () -> trackAndClose(pin.toPoi()))
                            .button("Dismiss", () -> ChatPins.remove(pin)));
                }
            }
        }
        return rows;
    }

    /** Track a POI and close this screen. */
    private void trackAndClose(Poi poi) {
        // Tracks first, then closes, which returns to the parent screen.
        WynncraftPois.get().track(poi);
        this.method_25419();
    }

    /** Gathering node names grouped by profession (typeKey "gather_<profession>"),
     *  ordered mining, woodcutting, fishing, farming, other, each sorted by level.
     *  Cached once a non-empty result has been built. */
    private List<GatherGroup> gatherGroups() {
        if (gatherGroupsCache != null && !gatherGroupsCache.isEmpty()) return gatherGroupsCache;
        WynncraftPois store = WynncraftPois.get();
        List<GatherGroup> out = new ArrayList<>();
        // The fixed profession order becomes the row order, with each profession's groups kept
        // together.
        for (String prof : new String[]{"mining", "woodcutting", "fishing", "farming", "other"}) {
            String type = "gather_" + prof;
            // The insertion-ordered map counts nodes per name; sample keeps the first node seen
            // for each name.
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            java.util.Map<String, Poi> sample = new java.util.HashMap<>();
            for (Poi p : store.poisOfType(type)) {
                counts.merge(p.name(), 1, Integer::sum);
                sample.putIfAbsent(p.name(), p);
            }
            // Levels sort ascending; names with equal levels keep the HashMap's iteration order.
            List<Poi> samples = new ArrayList<>(sample.values());
            // Ascending level: insertion order groups the list by level for free.
            samples.sort(Comparator.comparingInt(AtlasScreen::levelOf));
            for (Poi s : samples) {
                out.add(new GatherGroup(type, s.name(), s.iconKey(), levelOf(s), counts.get(s.name())));
            }
        }
        gatherGroupsCache = out;
        return out;
    }

    /** Level parsed from gathering names like "Oak Tree (Lv. 11)" (0 when absent). */
    private static int levelOf(Poi poi) {
        // Uses the last "Lv. " and reads digits until the first non-digit: "Oak Tree (Lv. 11)"
        // gives 11. "Lv. " with no digits after it gives 0.
        String name = poi.name();
        int i = name.lastIndexOf("Lv. ");
        if (i < 0) return 0;
        int value = 0;
        for (int j = i + 4; j < name.length() && Character.isDigit(name.charAt(j)); j++) {
            value = value * 10 + (name.charAt(j) - '0');
        }
        return value;
    }

    /** Track target for a gathering group: the closest node of that type and name. */
    private Poi nearestNamed(String type, String name) {
        // Compares squared horizontal distance to block centres. The strict < keeps the first of
        // equally close nodes, and the result is null when no node has this name.
        double px = this.field_22787 != null && this.field_22787.field_1724 != null
                ? this.field_22787.field_1724.method_23317() : 0;
        double pz = this.field_22787 != null && this.field_22787.field_1724 != null
                ? this.field_22787.field_1724.method_23321() : 0;
        Poi best = null;
        double bestSq = Double.MAX_VALUE;
        for (Poi p : WynncraftPois.get().poisOfType(type)) {
            if (!p.name().equals(name)) continue;
            double dx = p.x() + 0.5 - px, dz = p.z() + 0.5 - pz;
            double dSq = dx * dx + dz * dz;
            if (dSq < bestSq) {
                bestSq = dSq;
                best = p;
            }
        }
        return best;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean consumed) {
        // Layout is recomputed because a click can arrive before any frame at the current size.
        layout();
        int tx = panelX + 12;
        for (Tab t : Tab.values()) {
            int w = this.field_22793.method_1727(t.label) + 16;
            // The same widths and band (panelY - 21 to panelY + 1) as the drawn tabs.
            if (click.comp_4798() >= tx && click.comp_4798() < tx + w && click.comp_4799() >= panelY - 21 && click.comp_4799() < panelY + 1) {
                tab = t;
                // Resetting both values starts the new tab at the top without easing from the old
                // position.
                scroll = 0;
                scrollAnim = 0f;
                confirmKey = null;
                return true;
            }
            tx += w + 6;
        }

        // Fresh rows, so the closures run against current store state and confirmKey.
        List<Row> rows = buildRows();
        int maxScroll = Math.max(0, rows.size() - visibleRows());
        // Only a scrollable list reacts; the hit area extends 2px past each side of the bar.
        if (maxScroll > 0
                && click.comp_4798() >= scrollbarLeft() - 2 && click.comp_4798() < scrollbarRight() + 2
                && click.comp_4799() >= scrollTrackTop() && click.comp_4799() < scrollTrackBottom()) {
            draggingScroll = true;
            scroll = WynnUi.scrollFromDrag(click.comp_4799(), scrollTrackTop(), scrollTrackBottom(), rows.size(), visibleRows());
            return true;
        }

        int clipBottom = scrollTrackBottom();
        // Same rows and positions as render, so the button found is the one drawn under the mouse.
        for (int i = Math.max(0, (int) Math.floor(scrollAnim)); i < rows.size(); i++) {
            int y = rowScreenY(i);
            if (y >= clipBottom) break;
            int b = rows.get(i).buttonAt(click.comp_4798(), click.comp_4799(), panelX + 12, y, rowWidth());
            if (b >= 0) {
                // Arming changes confirmKey from null to a key and confirming clears it, so both
                // keep the new value. Any other button leaves it unchanged and disarms it. Arming
                // a different waypoint moves the key, and that one stays armed.
                String before = confirmKey;
                rows.get(i).actions.get(b).run();
                if (before != null && before.equals(confirmKey)) confirmKey = null;   // non-destructive click disarms
                return true;
            }
        }
        // Clicks on no tab, scrollbar or button go to the default handling.
        return super.method_25402(click, consumed);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // One row per wheel notch, whatever the amount; the next render clamps the result.
        scroll -= (int) Math.signum(verticalAmount);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (draggingScroll) {
            // Re-derives the list length on each drag event so the mapping fits the current rows.
            scroll = WynnUi.scrollFromDrag(click.comp_4799(), scrollTrackTop(), scrollTrackBottom(), buildRows().size(), visibleRows());
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends a drag, even one that started elsewhere.
        draggingScroll = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Key code 65 (A) closes the screen.
        if (input.comp_4795() == 65) {
            this.method_25419();
            return true;
        }
        return super.method_25404(input);
    }
}
