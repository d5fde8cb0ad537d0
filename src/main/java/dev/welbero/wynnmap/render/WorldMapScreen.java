/*
 * Shows a full-screen, pannable and zoomable world map and turns mouse and key input into camera
 * moves, searches, marker tracking and menu actions. The view is a world point (camX, camZ) at the
 * screen centre plus a zoom in screen pixels per block. The screenX/screenY and worldX/worldZ
 * methods convert between the two, and most drawing and hit tests go through them. Each frame, the
 * render override eases the zoom toward targetZoom while holding an anchor point still, clamps the
 * camera, and then draws in layers: terrain, markers, territories, labels, clouds, pins, addon
 * layers, the tracked marker, the player arrow, and then the UI. The marker and label positions it
 * records each frame are what later clicks test against. Zoom, target zoom, the panel toggle and
 * the perf counters are static, so they carry over when the map is reopened.
 */
package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.WynnmapClient;
import dev.welbero.wynnmap.api.WorldMapLayer;
import dev.welbero.wynnmap.api.WorldMapView;
import dev.welbero.wynnmap.api.WynnmapApi;
import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.ExplorationTracker;
import dev.welbero.wynnmap.map.MapExporter;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.map.MapRegion;
import dev.welbero.wynnmap.photos.PhotoStore;
import dev.welbero.wynnmap.poi.AttackTimers;
import dev.welbero.wynnmap.poi.ChatPins;
import dev.welbero.wynnmap.poi.ChestAtlas;
import dev.welbero.wynnmap.poi.Poi;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.poi.Waypoints;
import dev.welbero.wynnmap.poi.WynncraftCities;
import dev.welbero.wynnmap.poi.WynncraftPois;
import dev.welbero.wynnmap.poi.WynncraftTerritories;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/**
 * Full-screen map: drag to pan, scroll to zoom (cursor-anchored), Space
 * re-centres on the player, M / Escape closes.
 */
public class WorldMapScreen extends class_437 implements WorldMapView
{
    /**
     * Zoom is screen pixels per block, since the visible span is width / zoom. Both scrolling and
     * setZoomAnimated clamp targetZoom to 0.15..16. At 0.15 one pixel covers about 6.7 blocks, and
     * at 16 one block covers 16 pixels.
     */
    private static final double MIN_ZOOM = 0.15;
    private static final double MAX_ZOOM = 16.0;

    /** At and below this zoom city labels are fully shown; above it they fade out. */
    private static final double CITY_CLUSTER_ZOOM = 1.0;

    /** Zoom at which the city labels have fully faded. */
    private static final double CITY_EXPAND_ZOOM = 1.25;

    /**
     * The POI panel takes the rightmost 170 pixels (panelX = width - 170). Its type rows start 46
     * pixels down, below the header, and each row is 16 pixels tall. Drawing and click handling
     * both use these three values, so changing one moves both together.
     */
    private static final int PANEL_WIDTH = 170;
    private static final int PANEL_HEADER_HEIGHT = 46;
    private static final int PANEL_ROW_HEIGHT = 16;

    /**
     * Gives the label opacity for a zoom: 1 up to 1.0, 0 from 1.25, and a smoothstep in between.
     * For example, at zoom 1.125, t = 0.5, the smoothstep gives 0.5, and the fade is 0.5.
     * renderPois uses 1 minus this value to fade clustered markers in as the labels fade out.
     */
    private static double cityLabelFade(double zoom)
    {
        if (zoom <= CITY_CLUSTER_ZOOM) return 1.0;
        if (zoom >= CITY_EXPAND_ZOOM) return 0.0;

        double t = (zoom - CITY_CLUSTER_ZOOM) / (CITY_EXPAND_ZOOM - CITY_CLUSTER_ZOOM);
        return 1.0 - t * t * (3.0 - 2.0 * t); // smoothstep
    }

    /**
     * Scales only the alpha byte and keeps the RGB bits. The factor is clamped to 0..1 first, so a
     * negative or too-large fade can never wrap the byte. For example, 0x88101010 with factor 0.5
     * gives alpha 136 * 0.5 = 68 (0x44), so the result is 0x44101010.
     */
    private static int withAlphaFactor(int argb, double factor)
    {
        int a = (int) Math.round((argb >>> 24 & 0xFF) * Math.max(0.0, Math.min(1.0, factor)));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * The eased zoom actually used for drawing. It is static, so every instance of this screen
     * shares it and the map reopens at the last zoom.
     */
    private static double zoom = 1.0; // persists across opens

    /** The zoom level the user asked for; scrolling retargets this and {@code zoom} eases toward it. */
    private static double targetZoom = 1.0;

    /**
     * Static, so the POI panel stays open or closed across reopenings. Both the P key and the POI
     * Menu button toggle it.
     */
    private static boolean poiPanelOpen;

    /** Debug overlay with region cache stats and per-second rates. */
    public static boolean showPerf;
    /**
     * Last one-second sample time, plus snapshots of the global texture and region counters taken
     * then. The rate fields hold the difference between two samples and are what the perf overlay
     * prints.
     */
    private static long perfSampleMs;

    private static int perfFirstPaints;
    private static int perfRepaints;
    private static int perfCreates;
    private static int perfEvicts;
    private static int rateFirstPaints;
    private static int rateRepaints;
    private static int rateCreates;
    private static int rateEvicts;
    /**
     * True while zoom has not reached targetZoom. It is set once per frame right after the easing
     * step. screenX/screenY and drawRegionLayer read it to switch between the pixel-snapped and
     * unsnapped camera origin.
     */
    private boolean zoomAnimating;

    /** Cursor anchor kept pinned to its world point while the zoom eases. */
    private double zoomAnchorWorldX;
    private double zoomAnchorWorldZ;
    /**
     * Screen pixel that the anchor world point must stay under. Scrolling sets it to the cursor,
     * and setZoomAnimated sets it to the screen centre.
     */
    private double zoomAnchorScreenX;
    private double zoomAnchorScreenY;
    /**
     * Time of the previous frame, used to size the easing step. It starts at 0, so the first delta
     * is huge, but render caps it at 100 ms.
     */
    private long lastZoomFrameMs;

    /** World coordinate at the centre of the viewport. */
    private double camX;
    private double camZ;
    /**
     * Set when the camera has already been placed, either by the positioning constructor or by the
     * first setup. The setup override only centres on the player while this is false, so reopening
     * at a given point is not overridden.
     */
    private boolean centered;
    /** Which world area the view belongs to. */
    private WynncraftTerritories.Area viewArea = WynncraftTerritories.Area.MAINLAND;

    /**
     * panelScroll is the whole-row target index. panelScrollAnim eases toward it in
     * easePanelScroll and is what rows and the scrollbar are drawn from. handlePanelClick sets
     * draggingPanelScroll when the scrollbar is grabbed, and the release override clears it.
     */
    private int panelScroll; // first visible POI type row
    private float panelScrollAnim; // eased scroll position, rendered smoothly
    private long lastPanelScrollMs;
    private boolean draggingPanelScroll; // holding the scrollbar thumb

    /**
     * Time and place of the last left click, used to spot a double click by hand: within 350 ms
     * and 5 pixels. After a double-click action runs, lastClickTime is reset to 0 so a third click
     * does not count as another double.
     */
    private long lastClickTime;
    private double lastClickX;
    private double lastClickY;
    /**
     * Text last copied by copyCoordinates. The render override shows a "Copied" line near the
     * bottom while the current time is before copiedUntilMs, which is 2 seconds after the copy.
     */
    private String copiedText;
    private long copiedUntilMs;

    /** One context-menu row; a null label draws a divider. */
    private record ContextEntry(String label, Runnable action, boolean destructive)
    {
        /**
         * One shared divider. Its label and action are null, and every loop checks isDivider
         * before touching either, so a divider can never run.
         */
        static final ContextEntry DIVIDER = new ContextEntry(null, null, false);

        /**
         * Shorthand for a plain, non-destructive row that runs on the first click.
         */
        ContextEntry(String label, Runnable action)
        {
            this(label, action, false);
        }

        boolean isDivider()
        {
            return label == null;
        }
    }
    /**
     * Menu size: 10 pixels of padding above and below, 14 per entry row and 2 per divider.
     * openContextMenu sums these, the render override draws with them, and contextMenuRowAt walks
     * them. All three must agree or clicks land on the wrong row.
     */
    private static final int CONTEXT_ROW_HEIGHT = 14;
    private static final int CONTEXT_DIVIDER_HEIGHT = 2;
    private static final int CONTEXT_MENU_PAD = 10;
    /**
     * Null while no menu is open. openContextMenu fills the entries and sets position and size
     * together with them.
     */
    private List<ContextEntry> contextMenu;
    private int contextMenuX;
    private int contextMenuY;
    private int contextMenuWidth;
    private int contextMenuHeight;

    /** Row being confirmed by a second click (destructive actions), or -1. */
    private int contextMenuConfirmRow = -1;

    /** Cursor position from the last rendered frame. */
    private int lastMouseX;
    /**
     * The N key handler reads these to place a new waypoint at the block under the cursor.
     */
    private int lastMouseY;
    /**
     * At most 20 new suggestion rows are added. Each row is 14 pixels tall, and that height is
     * also the icon size.
     */
    private static final int MAX_SUGGESTIONS = 20;
    private static final int SUGGESTION_ROW_HEIGHT = 14;
    /**
     * Null when POI data is not active. Every use checks for null first.
     */
    private class_342 searchField;
    /**
     * searchQuery follows the field through its change listener. suggestionsQuery is the query the
     * list was last built for, and the render override rebuilds only when the two differ.
     */
    private String searchQuery = "";
    private final List<Suggestion> suggestions = new ArrayList<>();
    private String suggestionsQuery = "";
    /**
     * Row picked with the up and down keys. A rebuild resets it to 0, and Enter clamps it to the
     * list before use.
     */
    private int selectedSuggestion;

    /** One search match: a city or territory jumps to its point, a marker to the nearest match and tracks it. {@code count} shows clusters. */
    private record Suggestion(String display, String iconKey, boolean isPlace, String tag, String matchName, double x, double z, int count, String typeKey)
    {
    }

    /** Label drawn this frame (village or city), used for hover and clicks. */
    private record Cluster(String name, double worldX, double worldZ, double screenX, double screenY, int halfWidth, int count)
    {
    }
    /**
     * Both lists are rebuilt during drawing. Clicks and the context menu test against them, so
     * they always describe the last drawn frame.
     */
    private final List<Cluster> lastClusters = new ArrayList<>();
    private final List<DrawnPoi> lastDrawnPois = new ArrayList<>();

    /** Cluster directly under the cursor this frame. */
    private Cluster hoveredCluster;

    /** Reused per-frame buffers for POI rendering. */
    private final List<Poi> eligibleBuffer = new ArrayList<>();
    /**
     * Per-city counts of eligible markers, filled by renderPois and read by renderCityLabels for
     * the cluster counts. renderPois runs first in the frame so the counts are current when the
     * labels are built.
     */
    private final Object2IntOpenHashMap<WynncraftCities.City> cityCountBuffer = new Object2IntOpenHashMap<>();

    /**
     * Screen position recorded when the marker was drawn, so poiAt can hit-test without redoing
     * the culling and filtering.
     */
    private record DrawnPoi(double screenX, double screenY, Poi poi)
    {
    }

    public WorldMapScreen()
    {
        // The title text comes from a translation key.
        super(class_2561.method_43471("wynnmap.map.title"));
    }

    /**
     * Opens the map centred on a given world point. It sets centered so the setup override will
     * not move the camera to the player. If the point is outside every area, viewArea stays at
     * MAINLAND.
     */
    public WorldMapScreen(double worldX, double worldZ)
    {
        this();
        this.camX = worldX;
        this.camZ = worldZ;
        this.centered = true;
        this.zoom = targetZoom;

        WynncraftTerritories.Area area = WynncraftTerritories.get().areaAt(worldX, worldZ);
        if (area != null) viewArea = area;
    }

    /**
     * On the first setup, centres on the player and sets zoom straight to targetZoom so the map
     * opens without a zoom animation. The search box is created only when POI data is active. It
     * is 200 wide, centred, 12 pixels from the top, and takes at most 48 characters. It is
     * refilled with searchQuery so that rebuilding the field keeps the typed text, and its
     * listener keeps searchQuery in step with it.
     */
    @Override
    protected void method_25426()
    {
        if (!centered)
        {
            centerOnPlayer();
            centered = true;
            zoom = targetZoom;
        }

        if (WynncraftPois.get().isActive())
        {
            searchField = new class_342(this.field_22793, this.field_22789 / 2 - 100, 12, 200, 14, class_2561.method_43471("wynnmap.map.search"));
            searchField.method_47404(class_2561.method_43471("wynnmap.map.search").method_27694(s -> s.method_36139(0xFF888888)));
            searchField.method_1880(48);
            searchField.method_1858(false);
            searchField.method_1852(searchQuery);
            searchField.method_1863(text -> searchQuery = text);
            this.method_37063(searchField);
        }
        else searchField = null;
    }

    /**
     * Moves the camera to the player if the player is on a map area. Otherwise it uses the last
     * on-map position, and failing that, the centre of the chosen area's bounds. The area defaults
     * to MAINLAND when no position maps to one.
     */
    private void centerOnPlayer()
    {
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return;

        double x = this.field_22787.field_1724.method_23317();
        double z = this.field_22787.field_1724.method_23321();
        WynncraftTerritories data = WynncraftTerritories.get();
        WynncraftTerritories.Area area = data.areaAt(x, z);

        if (area == null)
        {
            // Player off every map area: fall back to the last on-map spot.
            double[] last = data.lastOnMapPosition();
            if (last != null)
            {
                x = last[0];
                z = last[1];
                area = data.areaAt(x, z);
            }
        }

        if (area == null) area = WynncraftTerritories.Area.MAINLAND;
        viewArea = area;

        // This is checked again because the fallback position can still be off the map, or may not
        // exist at all. In that case x and z are still the raw player position.
        if (data.areaAt(x, z) != null)
        {
            camX = x;
            camZ = z;
        }
        else
        {
            // No on-map position: open on the view area's centre.
            WynncraftTerritories.MapBounds b = data.boundsFor(area);

            if (b != null)
            {
                camX = (b.minX() + b.maxX()) / 2.0;
                camZ = (b.minZ() + b.maxZ()) / 2.0;
            }
            else
            {
                camX = x;
                camZ = z;
            }
        }

        // A zoom still easing keeps the new centre under the screen centre instead of the old anchor.
        setZoomAnimated(targetZoom, camX, camZ);
    }

    /** Flips the view between mainland and the void, centring on the player if they are there. */
    private void switchArea(WynncraftTerritories.Area target)
    {
        viewArea = target;
        WynncraftTerritories data = WynncraftTerritories.get();

        // The camera goes to the player only if the player stands in the target area. Otherwise it
        // goes to the area's bounds centre. With no bounds, the camera stays where it was.
        if (this.field_22787 != null && this.field_22787.field_1724 != null
            && data.areaAt(this.field_22787.field_1724.method_23317(), this.field_22787.field_1724.method_23321()) == target)
        {
            camX = this.field_22787.field_1724.method_23317();
            camZ = this.field_22787.field_1724.method_23321();
        }
        else
        {
            WynncraftTerritories.MapBounds b = data.boundsFor(target);

            if (b != null)
            {
                camX = (b.minX() + b.maxX()) / 2.0;
                camZ = (b.minZ() + b.maxZ()) / 2.0;
            }
        }

        // Stops any zoom still easing. Otherwise the next frame would recompute the camera from
        // the old anchor and undo this jump.
        targetZoom = zoom;
    }

    /** Jumping to a point retargets the view area from its coordinates. */
    private void focusArea(double x, double z)
    {
        WynncraftTerritories.Area area = WynncraftTerritories.get().areaAt(x, z);
        // A point outside every area keeps the current viewArea.
        if (area != null) viewArea = area;
    }

    @Override
    public boolean method_25421()
    {
        return false;
    }

    /**
     * Fills the whole screen with an opaque near-black colour. The render override calls it itself
     * before drawing anything else.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float tickProgress)
    {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0E0E0E);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float tickProgress)
    {
        // Saved for the N key, which places a waypoint under the cursor from outside the drawing
        // code.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        this.method_25420(context, mouseX, mouseY, tickProgress);

        MapManager manager = MapManager.get();

        // With no client, no world or an inactive map manager, only the background is drawn. The
        // recorded marker and label lists then keep the previous frame's contents.
        if (this.field_22787 == null || this.field_22787.field_1687 == null || !manager.isActive())
        {
            return;
        }

        // The zoom eases toward targetZoom; each wheel tick retargets it.
        long zoomFrameNow = class_156.method_658();
        // Milliseconds since the last frame, capped at 100 so a long pause or the first frame
        // cannot jump the zoom all the way in one step.
        double zoomFrameDelta = Math.min(100L, zoomFrameNow - this.lastZoomFrameMs);
        this.lastZoomFrameMs = zoomFrameNow;

        if (this.zoom != this.targetZoom)
        {
            // Exponential easing with a 110 ms time constant. At a 16 ms frame, step = 1 -
            // exp(-0.145) ≈ 0.135, so the zoom covers about 13.5% of the remaining gap each frame,
            // whatever the frame rate.
            double step = 1.0 - Math.exp(-zoomFrameDelta / 110.0);
            this.zoom += (this.targetZoom - this.zoom) * step;

            // Snaps to the target once within 0.2% of it. Without the snap the exponential would
            // never finish, and zoomAnimating would stay true.
            if (Math.abs(this.targetZoom - this.zoom) < 0.002 * this.targetZoom)
            {
                this.zoom = this.targetZoom;
            }

            // Keep the anchor's world point under its screen point.
            this.camX = this.zoomAnchorWorldX - (this.zoomAnchorScreenX - this.field_22789 / 2.0) / this.zoom;
            this.camZ = this.zoomAnchorWorldZ - (this.zoomAnchorScreenY - this.field_22790 / 2.0) / this.zoom;
        }

        this.zoomAnimating = this.zoom != this.targetZoom;

        WynncraftTerritories.MapBounds mapBounds = WynncraftTerritories.get().boundsFor(this.viewArea);
        // Keeps the camera within the area bounds plus one region of margin on each side. With no
        // bounds for the area there is no clamp and no exploration update request.
        if (mapBounds != null)
        {
            this.camX = class_3532.method_15350(this.camX, mapBounds.minX() - MapRegion.SIZE, mapBounds.maxX() + MapRegion.SIZE);
            this.camZ = class_3532.method_15350(this.camZ, mapBounds.minZ() - MapRegion.SIZE, mapBounds.maxZ() + MapRegion.SIZE);

            ExplorationTracker.get().requestUpdate();
        }

        // Visible span in blocks. For example, a 400-pixel-wide screen at zoom 2 shows 200 blocks
        // across.
        double blocksWide = this.field_22789 / this.zoom;
        double blocksTall = this.field_22790 / this.zoom;

        // Region window covering the visible span plus one block on each side. floorDiv rounds
        // toward negative infinity, so a block at -1 falls in region -1, not region 0.
        int minRegionX = Math.floorDiv((int) Math.floor(this.camX - blocksWide / 2.0) - 1, MapRegion.SIZE);
        int maxRegionX = Math.floorDiv((int) Math.ceil(this.camX + blocksWide / 2.0) + 1, MapRegion.SIZE);
        int minRegionZ = Math.floorDiv((int) Math.floor(this.camZ - blocksTall / 2.0) - 1, MapRegion.SIZE);
        int maxRegionZ = Math.floorDiv((int) Math.ceil(this.camZ + blocksTall / 2.0) + 1, MapRegion.SIZE);

        // Map first, markers and overlays on top, then the clouds over them.
        drawRegionLayer(context, manager, minRegionX, maxRegionX, minRegionZ, maxRegionZ, false);

        WynncraftPois pois = WynncraftPois.get();
        Poi hoveredPoi = null;
        // Markers are drawn only once the POI data is both active and loaded. The hover result is
        // the nearest drawn marker within 7 pixels.
        if (pois.isActive() && pois.isLoaded())
        {
            hoveredPoi = renderPois(context, pois, mouseX, mouseY);

            // The tracked marker is drawn separately but stays hoverable.
            Poi trackedPoi = pois.tracked();
            if (trackedPoi != null)
            {
                double sx = screenX(trackedPoi.x() + 0.5);
                double sy = screenY(trackedPoi.z() + 0.5);

                // 49 is 7 squared: the tracked marker wins the hover when the cursor is within 7
                // pixels of it, even if another marker was closer.
                if ((mouseX - sx) * (mouseX - sx) + (mouseY - sy) * (mouseY - sy) < 49.0)
                {
                    hoveredPoi = trackedPoi;
                }
            }
        }

        WynncraftTerritories.Territory hoveredTerritory = null;
        // Territories are drawn over the markers. Their fills are mostly transparent (alpha 0x22),
        // so the markers stay visible beneath them.
        if (WynnmapConfig.get().territoryOverlay && WynncraftTerritories.get().isActive())
        {
            hoveredTerritory = renderTerritories(context, mouseX, mouseY);
        }

        if (pois.isActive())
        {
            // Runs after renderPois so that cityCountBuffer already holds this frame's counts when
            // the clusters are built.
            renderCityLabels(context, mouseX, mouseY);
        }

        if (WynnmapConfig.get().worldMapClouds)
        {
            drawRegionLayer(context, manager, minRegionX, maxRegionX, minRegionZ, maxRegionZ, true);

            // Under clouds, a territory on unexplored ground shows no card.
            if (hoveredTerritory != null)
            {
                // Same cursor-to-block conversion as worldX, floored. A negative fraction such as
                // -0.3 becomes block -1.
                int mouseBlockX = (int) Math.floor(this.camX + (mouseX - this.field_22789 / 2.0) / this.zoom);
                int mouseBlockZ = (int) Math.floor(this.camZ + (mouseY - this.field_22790 / 2.0) / this.zoom);

                if (!manager.isExplored(mouseBlockX, mouseBlockZ))
                {
                    hoveredTerritory = null;
                }
            }
        }

        // Drawn over the clouds too: pinned coordinates are a deliberate reveal.
        Matrix3x2fStack matrices = context.method_51448();
        ChatPins.Pin hoveredPin = null;

        // Chat pins are drawn as an 8-pixel dark square with a 6-pixel coloured centre and are
        // culled 10 pixels past the screen edge. Hover uses a 6-pixel box around the pin, and a
        // later pin replaces an earlier one.
        for (ChatPins.Pin pin : ChatPins.pins())
        {
            double sx = screenX(pin.x() + 0.5);
            double sy = screenY(pin.z() + 0.5);

            if (sx < -10.0 || sx > this.field_22789 + 10 || sy < -10.0 || sy > this.field_22790 + 10) continue;

            matrices.pushMatrix();
            matrices.translate((float) sx, (float) sy);
            context.method_25294(-4, -4, 4, 4, 0xFF063238);
            context.method_25294(-3, -3, 3, 3, ChatPins.COLOR);
            matrices.popMatrix();

            if (Math.abs(mouseX - sx) <= 6.0 && Math.abs(mouseY - sy) <= 6.0)
            {
                hoveredPin = pin;
            }
        }

        if (hoveredPin != null)
        {
            context.method_25303(this.field_22793, "Pin " + hoveredPin.label(), mouseX + 10, mouseY - 4, 0xFF80DEEA);
        }

        // Each registered addon layer draws after the pins, getting this screen as its
        // WorldMapView for coordinate conversion and the current cursor position.
        for (WorldMapLayer layer : WynnmapApi.worldMapLayers())
        {
            WynnmapClient.guarded("maplayer", () -> layer.render(context, this, mouseX, mouseY));
        }

        // The tracked marker and the player arrow come after the addon layers, so they sit on top
        // of them.
        renderTrackedMarker(context);

        if (this.field_22787.field_1724 != null)
        {
            // Uses the position interpolated with tickProgress, so the arrow moves smoothly
            // between ticks. The rotation adds 180 degrees to method_36454, and the config scale
            // is applied before the 16x16 texture is drawn centred on the origin.
            class_243 playerPos = this.field_22787.field_1724.method_30950(tickProgress);
            double arrowX = screenX(playerPos.field_1352);
            double arrowY = screenY(playerPos.field_1350);

            matrices.pushMatrix();
            matrices.translate((float) arrowX, (float) arrowY);
            matrices.rotate((float) Math.toRadians(this.field_22787.field_1724.method_36454() + 180f));
            WynnmapConfig pointerConfig = WynnmapConfig.get();
            matrices.scale((float) pointerConfig.pointerScale, (float) pointerConfig.pointerScale);
            context.method_25291(class_10799.field_56883, MapTextures.playerArrow(), -8, -8, 0f, 0f, 16, 16, 16, 16, pointerConfig.pointerColor.argb);
            matrices.popMatrix();
        }

        int mouseBlockX = (int) Math.floor(this.camX + (mouseX - this.field_22789 / 2.0) / this.zoom);
        int mouseBlockZ = (int) Math.floor(this.camZ + (mouseY - this.field_22790 / 2.0) / this.zoom);
        // Top-left readout: cursor block coordinates and the zoom to two decimals, for example "X:
        // 120  Z: -45   1.25x".
        context.method_25303(this.field_22793, "X: " + mouseBlockX + "  Z: " + mouseBlockZ + "   " + String.format("%.2f", this.zoom) + "x", 6, 6, WynnUi.PARCHMENT);

        if (mapBounds != null)
        {
            ExplorationTracker.Progress progress = ExplorationTracker.get().progress();

            if (progress != null)
            {
                // Shown only when the area has bounds and the tracker has a progress result.
                // overall() is scaled by 100, so 0.347 prints as "Explored: 34.7%".
                context.method_25303(this.field_22793, String.format("Explored: %.1f%%", progress.overall() * 100.0), 6, 18, WynnUi.GOLD);
            }
        }

        if (WynncraftTerritories.get().isActive()
                && (!WynnmapConfig.get().worldMapClouds || manager.isExplored(mouseBlockX, mouseBlockZ)))
        {
            WynncraftTerritories.Territory under = WynncraftTerritories.get().territoryAt(mouseBlockX, mouseBlockZ);

            if (under != null)
            {
                // Appends the guild prefix in brackets only when it is not empty.
                String label = under.name() + (under.prefix().isEmpty() ? "" : " [" + under.prefix() + "]");
                context.method_25303(this.field_22793, label, 6, 30, under.color() | 0xFF000000);
            }
        }

        if (showPerf)
        {
            drawPerfOverlay(context);
        }

        // The copy notice lasts 2 seconds, measured against the time set in copyCoordinates.
        if (this.copiedText != null && System.currentTimeMillis() < this.copiedUntilMs)
        {
            context.method_25300(this.field_22793, "Copied " + this.copiedText + " to clipboard", this.field_22789 / 2, this.field_22790 - 16, WynnUi.GOLD);
        }

        if (this.contextMenu != null)
        {
            WynnUi.panel(context, this.contextMenuX, this.contextMenuY, this.contextMenuX + this.contextMenuWidth, this.contextMenuY + this.contextMenuHeight);
            // Rows start below the top padding. The height steps here must match contextMenuRowAt
            // so the highlighted row is the one a click would run.
            int rowY = this.contextMenuY + CONTEXT_MENU_PAD;

            for (int i = 0; i < this.contextMenu.size(); i++)
            {
                ContextEntry entry = this.contextMenu.get(i);

                if (entry.isDivider())
                {
                    context.method_25294(this.contextMenuX + 8, rowY, this.contextMenuX + this.contextMenuWidth - 8, rowY + 1, 0xFF5C4326);
                    rowY += CONTEXT_DIVIDER_HEIGHT;
                    continue;
                }

                boolean rowHovered = mouseX >= this.contextMenuX && mouseX < this.contextMenuX + this.contextMenuWidth
                    && mouseY >= rowY && mouseY < rowY + CONTEXT_ROW_HEIGHT;
                if (rowHovered) WynnUi.row(context, this.contextMenuX + 6, rowY, this.contextMenuX + this.contextMenuWidth - 6, rowY + CONTEXT_ROW_HEIGHT, true);

                // A destructive row that has been clicked once shows "Confirm" in red until it is
                // clicked again or the menu closes.
                boolean confirming = i == this.contextMenuConfirmRow;
                String label = confirming ? "Confirm" : entry.label();
                int color = confirming ? (rowHovered ? 0xFFFF7777 : 0xFFFF5555) : (rowHovered ? WynnUi.GOLD : WynnUi.TEXT_DIM);
                context.method_25303(this.field_22793, label, this.contextMenuX + 12, rowY + 3, color);
                rowY += CONTEXT_ROW_HEIGHT;
            }
        }

        renderHelpButton(context, mouseX, mouseY);

        String feedback = MapFeedback.current();
        if (feedback != null)
        {
            int feedbackWidth = this.field_22793.method_1727(feedback);
            int cx = this.field_22789 / 2;
            // The feedback message sits in a panel 12 pixels wider than the text on each side, 22
            // to 48 pixels above the bottom edge.
            WynnUi.panel(context, cx - feedbackWidth / 2 - 12, this.field_22790 - 48, cx + feedbackWidth / 2 + 12, this.field_22790 - 22);
            context.method_25300(this.field_22793, feedback, cx, this.field_22790 - 39, WynnUi.PARCHMENT);
        }

        if (this.searchField != null)
        {
            WynnUi.panel(context, this.searchField.method_46426() - 14, this.searchField.method_46427() - 8, this.searchField.method_46426() + this.searchField.method_25368() + 14, this.searchField.method_46427() + this.searchField.method_25364() + 7);

            Matrix3x2fStack searchMatrices = context.method_51448();
            searchMatrices.pushMatrix();
            // The panel behind the field reaches 14 pixels past it on each side. The field itself
            // is drawn 3 pixels lower inside that panel.
            searchMatrices.translate(0.0F, 3.0F); // nudge the field text 3px down inside its panel
            this.searchField.method_25394(context, mouseX, mouseY, tickProgress);
            searchMatrices.popMatrix();

            if (!this.searchQuery.isEmpty())
            {
                boolean clearHover = isOverSearchClear(mouseX, mouseY);
                context.method_25303(this.field_22793, "x", this.searchField.method_46426() + this.searchField.method_25368() - 3, this.searchField.method_46427() + 3, clearHover ? WynnUi.GOLD : WynnUi.TEXT_DIM);
            }

            // Suggestions are rebuilt lazily, only in a frame where the query differs from the one
            // they were built for.
            if (!this.searchQuery.equals(this.suggestionsQuery))
            {
                rebuildSuggestions(pois);
            }

            // The suggestion box shows only while the field is focused and the query is not empty.
            // isOverSuggestions uses the same rule, so a hidden box never takes clicks.
            if (this.searchField.method_25370() && !this.searchQuery.isEmpty())
            {
                renderSuggestions(context, mouseX, mouseY);
            }
        }

        if (pois.isActive())
        {
            boolean territoryOn = WynnmapConfig.get().territoryOverlay;

            // The bottom row sits 20 pixels above the bottom edge, at fixed x positions 24, 84,
            // 146 and 200 with widths 56, 58, 50 and 60. The click handler tests the same numbers,
            // so any change must be made in both places.
            int rowY = buttonRowY();
            int atlasX = atlasButtonX();
            WynnUi.button(context, atlasX, rowY, atlasX + 56, rowY + 14, false);
            context.method_25300(this.field_22793, "Atlas", atlasX + 28, rowY + 3, WynnUi.TEXT_DIM);

            int guildsX = guildsButtonX();
            WynnUi.button(context, guildsX, rowY, guildsX + 58, rowY + 14, territoryOn);
            context.method_25300(this.field_22793, "Guilds", guildsX + 29, rowY + 3, territoryOn ? WynnUi.GOLD : WynnUi.TEXT_DIM);

            int buttonX = poiButtonX();
            WynnUi.button(context, buttonX, rowY, buttonX + 50, rowY + 14, poiPanelOpen);
            context.method_25300(this.field_22793, "POI Menu", buttonX + 25, rowY + 3, poiPanelOpen ? WynnUi.GOLD : WynnUi.PARCHMENT);

            int areaX = areaButtonX();
            String areaLabel = viewArea == WynncraftTerritories.Area.VOID ? "Void" : "Mainland";
            WynnUi.button(context, areaX, rowY, areaX + AREA_BTN_W, rowY + 14, viewArea == WynncraftTerritories.Area.VOID);
            context.method_25300(this.field_22793, areaLabel, areaX + AREA_BTN_W / 2, rowY + 3, viewArea == WynncraftTerritories.Area.VOID ? WynnUi.GOLD : WynnUi.TEXT_DIM);

            // The chest-run button appears only while a chest marker is tracked. Its width is the
            // label width plus 12, and the click handler works it out the same way.
            if (trackedChest() != null)
            {
                WynnmapConfig.ChestChain mode = WynnmapConfig.get().chestChain;
                boolean runOn = mode != WynnmapConfig.ChestChain.OFF;
                String label = chestRunLabel();
                int crX = chestRunButtonX();
                int crW = this.field_22793.method_1727(label) + 12;
                boolean crHover = mouseX >= crX && mouseX < crX + crW && mouseY >= rowY && mouseY < rowY + 14;
                WynnUi.button(context, crX, rowY, crX + crW, rowY + 14, runOn || crHover);
                context.method_25300(this.field_22793, label, crX + crW / 2, rowY + 3, (runOn || crHover) ? WynnUi.GOLD : WynnUi.PARCHMENT);

                if (crHover)
                {
                    List<class_2561> tip = new ArrayList<>();
                    tip.add(class_2561.method_43470("Chest run"));
                    tip.add(class_2561.method_43470("Opening the tracked chest auto-tracks the nearest ready one.")
                        .method_27661().method_27694(s -> s.method_36139(0xFFAAAAAA)));

                    if (runOn)
                    {
                        tip.add(class_2561.method_43470("Mode: " + mode.fullLabel())
                            .method_27661().method_27694(s -> s.method_36139(0xFF888888)));
                        tip.add(class_2561.method_43470("Click to stop")
                            .method_27661().method_27694(s -> s.method_36139(0xFF888888)));
                    }
                    else
                    {
                        tip.add(class_2561.method_43470("Click to start (Same or higher)")
                            .method_27661().method_27694(s -> s.method_36139(0xFF888888)));
                    }

                    context.method_64038(this.field_22793, tip, Optional.empty(), mouseX, mouseY);
                }
            }

            if (poiPanelOpen)
            {
                renderPoiPanel(context, pois, mouseX, mouseY);
            }
        }

        // Hovering the open POI panel suppresses every map tooltip.
        boolean overPanel = poiPanelOpen && mouseX >= panelX();

        // Tooltip priority: a marker beats a label cluster, which beats a territory card. The
        // marker tooltip is drawn separately below.
        if (hoveredPoi == null && hoveredCluster != null && !overPanel)
        {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470(hoveredCluster.name()));

            // A count of zero, meaning no eligible markers fell in that city this frame, shows
            // only the name.
            if (hoveredCluster.count() > 0)
            {
                lines.add(class_2561.method_43470(hoveredCluster.count() + " locations")
                    .method_27661().method_27694(s -> s.method_36139(0xFF999999)));
            }

            context.method_64038(this.field_22793, lines, Optional.empty(), mouseX, mouseY);
        }
        else if (hoveredPoi == null && hoveredTerritory != null && !overPanel)
        {
            drawTerritoryCard(context, hoveredTerritory, mouseX, mouseY);
        }

        if (hoveredPoi != null && !overPanel)
        {
            List<class_2561> tooltip = new ArrayList<>();
            tooltip.add(class_2561.method_43470(hoveredPoi.name()));
            tooltip.add(class_2561.method_43470(Poi.labelFor(hoveredPoi.typeKey()))
                .method_27661().method_27694(s -> s.method_36139(0xFFAAAAAA)));
            tooltip.add(class_2561.method_43470(hoveredPoi.x() + ", " + hoveredPoi.z())
                .method_27661().method_27694(s -> s.method_36139(0xFF777777)));

            if (hoveredPoi.typeKey().equals("waypoint"))
            {
                String note = Waypoints.get().noteOf(hoveredPoi);

                if (!note.isEmpty())
                {
                    tooltip.add(class_2561.method_43470(note)
                        .method_27661().method_27694(s -> s.method_36139(WynnUi.PARCHMENT).method_10978(true)));
                }
            }

            if (hoveredPoi.typeKey().startsWith("chest_t"))
            {
                long cooldown = ChestAtlas.get().remainingCooldownMs(hoveredPoi);

                if (cooldown > 0L)
                {
                    // Splits the remaining cooldown. For example, 125,000 ms gives minutes = 2 and
                    // seconds = 125 % 60 = 5, shown as "Ready in 2m 5s". Under a minute, the
                    // minutes part is left out.
                    long minutes = cooldown / 60_000L;
                    long seconds = (cooldown / 1000L) % 60L;
                    tooltip.add(class_2561.method_43470("Ready in " + (minutes > 0 ? minutes + "m " : "") + seconds + "s")
                        .method_27661().method_27694(s -> s.method_36139(0xFFEF5350)));
                }
                else
                {
                    tooltip.add(class_2561.method_43470("Ready")
                        .method_27661().method_27694(s -> s.method_36139(0xFF66BB6A)));
                }
            }

            context.method_64038(this.field_22793, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Draws one tile layer (either the map or the cloud mask) over the
     * visible region window. Shared by the two passes of render so
     * placement stays identical.
     */
    private void drawRegionLayer(class_332 context, MapManager manager,
                                 int minRegionX, int maxRegionX, int minRegionZ, int maxRegionZ,
                                 boolean clouds)
    {
        Matrix3x2fStack matrices = context.method_51448();
        double halfW = this.field_22789 / 2.0;
        double halfH = this.field_22790 / 2.0;

        // Pixel origin of the view; snapped to whole pixels except while the zoom animates.
        double camPixX = this.zoomAnimating ? this.camX * this.zoom - halfW : MinimapHud.quantize(this.camX * this.zoom - halfW);
        double camPixZ = this.zoomAnimating ? this.camZ * this.zoom - halfH : MinimapHud.quantize(this.camZ * this.zoom - halfH);

        // Clouds in the void view are drawn darker. cloudFill is the flat colour used when a cloud
        // pass has no texture at all.
        boolean darkClouds = clouds && this.viewArea == WynncraftTerritories.Area.VOID;
        int cloudTint = darkClouds ? 0xFF33304A : 0xFFFFFFFF; // void: darkened clouds
        int cloudFill = darkClouds ? 0xFF292840 : 0xFFCFD5DD; // solid cloud colour for unexplored regions

        for (int regionZ = minRegionZ; regionZ <= maxRegionZ; regionZ++)
        {
            for (int regionX = minRegionX; regionX <= maxRegionX; regionX++)
            {
                // Generic cloud tile, the fallback wherever no region-specific mask exists.
                class_2960 genericClouds = clouds ? CloudTextures.getGenericTile(regionX, regionZ) : null;

                MapRegion region = manager.getRegionForRender(regionX, regionZ);
                MapRegion cloudRegion = null;
                class_2960 texture;

                // No loaded region to render. In the cloud pass, a region with no file but with
                // data nearby is fetched so its own mask can soften the edge. Anything else gets
                // the generic cloud tile, or no texture in the terrain pass.
                if (region == null)
                {
                    boolean hasBorderData = clouds && manager.hasDataNear(regionX, regionZ)
                        && !manager.hasRegionFile(regionX, regionZ);

                    if (hasBorderData)
                    {
                        // Region without a file next to explored data: its own cloud mask
                        // softens the edge of the explored area.
                        MapRegion border = manager.getRegion(regionX, regionZ);
                        cloudRegion = border;
                        texture = border != null ? CloudTextures.get(border) : null;
                    }
                    else
                    {
                        texture = clouds ? genericClouds : null;
                    }

                    if (clouds && texture == null)
                    {
                        texture = genericClouds;
                    }
                }
                else
                {
                    // For a loaded region, the terrain pass picks a texture for the current zoom,
                    // and the cloud pass uses the region's mask. A fully explored region with no
                    // mask gets no cloud at all.
                    cloudRegion = region;
                    // Cloud pass uses the region's mask; generic clouds stand in while it
                    // isn't ready and the region is not fully explored.
                    texture = clouds ? CloudTextures.get(region) : RegionTextures.get(region, this.zoom);

                    if (clouds && texture == null && !region.isFullyExplored())
                    {
                        texture = genericClouds;
                    }
                }

                // Cloud pass without any texture for unexplored ground: solid cloud fill instead.
                if (texture == null && clouds && (region == null || !region.isFullyExplored()))
                {
                    double wx0 = regionX * MapRegion.SIZE;
                    double wz0 = regionZ * MapRegion.SIZE;
                    int fx0 = (int) Math.round(tileEdge(wx0 * this.zoom) - camPixX);
                    int fx1 = (int) Math.round(tileEdge((wx0 + MapRegion.SIZE) * this.zoom) - camPixX);
                    int fy0 = (int) Math.round(tileEdge(wz0 * this.zoom) - camPixZ);
                    int fy1 = (int) Math.round(tileEdge((wz0 + MapRegion.SIZE) * this.zoom) - camPixZ);

                    if (fx1 > fx0 && fy1 > fy0)
                    {
                        context.method_25294(Math.max(0, fx0), Math.max(0, fy0), Math.min(this.field_22789, fx1), Math.min(this.field_22790, fy1), cloudFill);
                    }

                    continue;
                }

                if (texture != null)
                {
                    double worldX0 = regionX * MapRegion.SIZE;
                    double worldZ0 = regionZ * MapRegion.SIZE;
                    // Tile edges in screen pixels, made by scaling world edges by zoom and
                    // subtracting the same camera origin used for markers. A rectangle with no
                    // width or height, for example one rounded to a single line, is skipped.
                    double sx0 = tileEdge(worldX0 * this.zoom) - camPixX;
                    double sx1 = tileEdge((worldX0 + MapRegion.SIZE) * this.zoom) - camPixX;
                    double sy0 = tileEdge(worldZ0 * this.zoom) - camPixZ;
                    double sy1 = tileEdge((worldZ0 + MapRegion.SIZE) * this.zoom) - camPixZ;

                    if (sx1 <= sx0 || sy1 <= sy0) continue;

                    matrices.pushMatrix();
                    matrices.translate((float) sx0, (float) sy0);
                    // Maps the 512-texel texture onto the tile's screen size. For example, a tile
                    // 256 pixels wide scales by 0.5.
                    matrices.scale((float) ((sx1 - sx0) / 512.0), (float) ((sy1 - sy0) / 512.0));

                    // One unit past the 512 texel span so abutting tiles overlap by a sliver.
                    int drawSize = 513;
                    context.method_25293(class_10799.field_56883, texture, 0, 0, 0f, 0f,
                        drawSize, drawSize, 512, 512, 512, 512,
                        cloudTint);

                    // Fading cloud over the newly revealed map.
                    if (clouds && cloudRegion != null)
                    {
                        CloudTextures.Fade fade = CloudTextures.getFade(cloudRegion);

                        if (fade != null)
                        {
                            int tint = ((int) (fade.alpha() * 255.0F) << 24) | (cloudTint & 0x00FFFFFF);
                            context.method_25291(class_10799.field_56883, fade.texture(), 0, 0, 0f, 0f,
                                512, 512, 512, 512, tint);
                        }
                    }

                    matrices.popMatrix();
                }
            }
        }
    }

    /** Screen position of a tile edge; edges are used unchanged. */
    private double tileEdge(double screenEdge)
    {
        return screenEdge;
    }

    /**
     * Clamps the new target and anchors the easing at the screen centre. Callers set camX and camZ
     * to the anchor point first, so the view jumps there and the zoom then eases around it.
     */
    private void setZoomAnimated(double newTarget, double anchorWorldX, double anchorWorldZ)
    {
        this.targetZoom = class_3532.method_15350(newTarget, MIN_ZOOM, MAX_ZOOM);
        this.zoomAnchorWorldX = anchorWorldX;
        this.zoomAnchorWorldZ = anchorWorldZ;
        this.zoomAnchorScreenX = this.field_22789 / 2.0;
        this.zoomAnchorScreenY = this.field_22790 / 2.0;
    }

    @Override
    public double screenX(double worldX)
    {
        if (this.zoomAnimating)
        {
            // Smooth: position moves linearly with the animated zoom.
            return (worldX - this.camX) * this.zoom + this.field_22789 / 2.0;
        }

        return worldX * this.zoom - MinimapHud.quantize(this.camX * this.zoom - this.field_22789 / 2.0);
    }

    @Override
    public double screenY(double worldZ)
    {
        if (this.zoomAnimating)
        {
            return (worldZ - this.camZ) * this.zoom + this.field_22790 / 2.0;
        }

        return worldZ * this.zoom - MinimapHud.quantize(this.camZ * this.zoom - this.field_22790 / 2.0);
    }

    @Override
    public double worldX(double screenX)
    {
        return this.camX + (screenX - this.field_22789 / 2.0) / this.zoom;
    }

    @Override
    public double worldZ(double screenY)
    {
        return this.camZ + (screenY - this.field_22790 / 2.0) / this.zoom;
    }

    @Override
    public double zoom()
    {
        return this.zoom;
    }

    @Override
    public int screenWidth()
    {
        return this.field_22789;
    }

    @Override
    public int screenHeight()
    {
        return this.field_22790;
    }

    /** Marker is shown: clouds are off, or its spot is explored. */
    private static boolean isPoiRevealed(Poi poi)
    {
        return !WynnmapConfig.get().worldMapClouds
            || MapManager.get().isExplored(poi.x(), poi.z());
    }

    /** Gathering spots stay searchable under clouds; other markers only once revealed. */
    private static boolean isSearchable(Poi poi)
    {
        // Gathering spots are searchable before they are revealed. Searched gathering spots are
        // still not drawn on the map while clouded, because renderPois requires isPoiRevealed.
        return isPoiRevealed(poi) || poi.typeKey().startsWith("gather_");
    }

    /** Case-insensitive match on the marker's name or its type label. */
    private boolean matchesSearch(Poi poi)
    {
        // An empty query matches everything. Otherwise the marker matches on its name or its type
        // label, so "chest" can match a marker whose name never says chest.
        if (this.searchQuery.isEmpty()) return true;

        return containsIgnoreCase(poi.name(), this.searchQuery)
            || containsIgnoreCase(Poi.labelFor(poi.typeKey()), this.searchQuery);
    }

    /** Case-insensitive containment. */
    private static boolean containsIgnoreCase(String haystack, String needle)
    {
        // Tries every start offset. If the needle is longer than the haystack, max is negative,
        // the loop never runs, and the result is false. An empty needle matches at offset 0. For
        // example, haystack "Oakwood", needle "WOOD": max = 3, and the match is found at i = 3.
        int max = haystack.length() - needle.length();

        for (int i = 0; i <= max; i++)
        {
            if (haystack.regionMatches(true, i, needle, 0, needle.length())) return true;
        }

        return false;
    }

    /** Draws the eligible markers and returns the one under the cursor. */
    private Poi renderPois(class_332 context, WynncraftPois pois, int mouseX, int mouseY)
    {
        Poi hovered = null;
        this.lastDrawnPois.clear();
        double hoveredDistance = 49.0; // 7px hover radius
        // While a search is typed, markers are drawn at full alpha where they stand, whatever
        // their type's zoom fade.
        boolean searching = !this.searchQuery.isEmpty();
        double labelFade = cityLabelFade(this.zoom);
        float declusterAlpha = (float) (1.0 - labelFade);

        // No clustering while searching (matches are placed where they are) or while the
        // city labels aren't shown at all.
        boolean clustering = !searching && labelFade > 0.001;

        // The tracked marker is drawn separately by renderTrackedMarker.
        Poi tracked = pois.tracked();

        List<Poi> eligible = this.eligibleBuffer;
        eligible.clear();

        // Markers outside every map area are skipped.
        WynncraftTerritories territoriesData = WynncraftTerritories.get();

        // Searching looks at every marker, including hidden types. Otherwise only visible types
        // are used. The tracked marker, clouded markers, non-matches and off-map markers are
        // skipped.
        for (Poi poi : (searching ? pois.allPois() : pois.visiblePois()))
        {
            if (poi != tracked && isPoiRevealed(poi) && matchesSearch(poi)
                    && !territoriesData.isOffMap(poi.x() + 0.5, poi.z() + 0.5))
            {
                eligible.add(poi);
            }
        }

        Object2IntOpenHashMap<WynncraftCities.City> cityCounts = this.cityCountBuffer;
        cityCounts.clear();

        for (Poi poi : eligible)
        {
            // Markers inside a city are counted for its label. Once the label is almost fully
            // shown (declusterAlpha at or below 0.03, meaning the fade is at least 0.97), the
            // marker is not drawn at all.
            WynncraftCities.City city = clustering ? pois.cityOf(poi) : null;

            if (city != null)
            {
                cityCounts.addTo(city, 1);

                // Fully collapsed: the city label stands for this one.
                if (declusterAlpha <= 0.03F) continue;
            }

            double sx = screenX(poi.x() + 0.5);
            double sy = screenY(poi.z() + 0.5);

            // Culled 8 pixels past the screen edge, about the half-size of a 20-pixel icon, so
            // icons partly on screen still draw.
            if (sx < -8.0 || sx > this.field_22789 + 8 || sy < -8.0 || sy > this.field_22790 + 8) continue;

            float alpha = searching ? 1.0F : Poi.zoomAlpha(poi.typeKey(), this.zoom);

            // A city marker fades in as the label fades out. For example, at zoom 1.125 the
            // declusterAlpha of 0.5 halves its alpha.
            if (city != null) alpha *= declusterAlpha;
            if (alpha <= 0.03F) continue;

            // Chests on cooldown are dimmed rather than hidden.
            if (poi.typeKey().startsWith("chest_t") && ChestAtlas.get().isOnCooldown(poi))
            {
                alpha *= 0.4F;
            }

            drawPoiIcon(context, poi, sx, sy, 20, alpha);
            this.lastDrawnPois.add(new DrawnPoi(sx, sy, poi));

            // Squared distance against 49 (7 squared). The nearest marker under that radius wins,
            // so overlapping icons pick the closest centre.
            double d = (mouseX - sx) * (mouseX - sx) + (mouseY - sy) * (mouseY - sy);
            if (d < hoveredDistance)
            {
                hoveredDistance = d;
                hovered = poi;
            }
        }

        return hovered;
    }

    private void renderTrackedMarker(class_332 context)
    {
        Poi tracked = WynncraftPois.get().tracked();

        if (tracked == null) return;

        double screenX = screenX(tracked.x() + 0.5);
        double screenY = screenY(tracked.z() + 0.5);

        // Culled 20 pixels out because the diamond behind the marker is 42 pixels wide. The
        // tracked marker ignores the cloud, search and type filters applied to other markers.
        if (screenX < -20.0 || screenX > this.field_22789 + 20 || screenY < -20.0 || screenY > this.field_22790 + 20) return;

        // Diamond ring behind the tracked marker, with its name underneath.
        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.translate((float) screenX, (float) screenY);
        context.method_25290(class_10799.field_56883, WynnUi.TRACKED_DIAMOND, -21, -21, 0f, 0f, 42, 42, 42, 42);
        drawPoiIcon(context, tracked, 0.0, 0.0, 20, 1.0F);
        context.method_25300(this.field_22793, tracked.name(), 0, 14, WynnUi.GOLD);
        matrices.popMatrix();

        // Same pick radius as regular markers.
        this.lastDrawnPois.add(new DrawnPoi(screenX, screenY, tracked));
    }

    private static PoiIcons.Entry iconEntry(Poi poi)
    {
        return PoiIcons.forPoi(poi);
    }

    /** Draws a marker's icon (or colour-dot fallback) centred at a screen position. */
    private static void drawPoiIcon(class_332 context, Poi poi, double centerX, double centerY, int cap, float alpha)
    {
        // cap is the size limit handed to the icon's drawSize. alpha becomes the top byte of both
        // the tint and the shadow. For example, alpha 0.4 gives byte 102 and a shadow alpha of 51.
        Matrix3x2fStack matrices = context.method_51448();
        // Whole-pixel position keeps the icon crisp.
        matrices.pushMatrix();
        matrices.translate((float) MinimapHud.quantize(centerX), (float) MinimapHud.quantize(centerY));

        int alphaByte = (int) (alpha * 255.0F);
        PoiIcons.Entry icon = iconEntry(poi);

        if (icon != null)
        {
            // User's chosen tint on personal waypoints, white elsewhere.
            Waypoints.Style style = poi.typeKey().equals("waypoint")
                ? Waypoints.get().styleOf(poi) : null;
            // Only waypoints take their style colour, with its RGB under this marker's alpha.
            // Every other icon is tinted white, which leaves the texture unchanged.
            int tint = (alphaByte << 24) | (style != null ? (style.argb() & 0x00FFFFFF) : 0x00FFFFFF);
            int[] dims = icon.drawSize(cap);

            // Black drop shadow at half alpha, offset by (+1, +2).
            int shadow = ((int) (alphaByte * 0.5F)) << 24;
            context.method_25293(class_10799.field_56883, icon.textureId(), -dims[0] / 2 + 1, -dims[1] / 2 + 2,
                    0f, 0f, dims[0], dims[1], icon.frameWidth(), icon.frameHeight(), icon.imageWidth(), icon.imageHeight(), shadow);

            context.method_25293(class_10799.field_56883, icon.textureId(), -dims[0] / 2, -dims[1] / 2,
                    0f, 0f, dims[0], dims[1], icon.frameWidth(), icon.frameHeight(), icon.imageWidth(), icon.imageHeight(), tint);
        }
        else
        {
            // Outlined dot: black ring around the type's colour.
            context.method_25294(-2, -2, 3, 3, alphaByte << 24);
            context.method_25294(-1, -1, 2, 2, (Poi.colorFor(poi.typeKey()) & 0x00FFFFFF) | (alphaByte << 24));
        }

        matrices.popMatrix();
    }

    /**
     * Draws village and city labels while zoomed out, recording each as a
     * cluster for hover and double-click, and picks the one under the cursor.
     * Labels fade out as the zoom passes {@link #CITY_EXPAND_ZOOM} (see
     * {@link #cityLabelFade}).
     */
    private void renderCityLabels(class_332 context, int mouseX, int mouseY)
    {
        this.lastClusters.clear();
        // Cleared even when the labels are faded out, so a double click at high zoom finds no
        // cluster and falls through to markers.
        this.hoveredCluster = null;

        double labelAlpha = cityLabelFade(this.zoom);
        if (labelAlpha <= 0.01) return; // fully faded

        boolean clouds = WynnmapConfig.get().worldMapClouds;

        for (WynncraftCities.City village : WynncraftPois.get().villages())
        {
            // Under clouds, unexplored villages stay unlabelled.
            if (clouds && !MapManager.get().isExplored(village.x(), village.z())) continue;

            double sx = screenX(village.x());
            double sy = screenY(village.z());

            if (sx < -60.0 || sx > this.field_22789 + 60 || sy < -12.0 || sy > this.field_22790 + 12) continue;

            drawVillageBadge(context, village.name(), sx, sy, labelAlpha);

            // Hit half-width matches the badge drawn at 80% scale. For example, a 40-pixel-wide
            // name gives (20 + 4) * 0.8 = 19.2, rounded to 19.
            int villageHalf = (int) Math.round((this.field_22793.method_1727(village.name()) / 2 + 4) * 0.8);
            // The count is the number of eligible markers renderPois assigned to this village this
            // frame. getInt gives the map's default value for a village with none.
            Cluster cluster = new Cluster(village.name(), village.x(), village.z(), sx, sy, villageHalf, this.cityCountBuffer.getInt(village));
            this.lastClusters.add(cluster);

            // Hover matched to the scaled badge's drawn size.
            if (mouseX >= sx - villageHalf && mouseX <= sx + villageHalf
                && mouseY >= sy - 6.0 && mouseY <= sy + 6.0)
            {
                this.hoveredCluster = cluster;
            }
        }

        // Cities get the larger badge.
        for (WynncraftCities.City city : WynncraftCities.get().cities())
        {
            // Only entries flagged as cities get the large badge. The same clouded-ground rule as
            // for villages applies.
            if (!city.city() || (clouds && !MapManager.get().isExplored(city.x(), city.z()))) continue;

            double sx = screenX(city.x());
            double sy = screenY(city.z());
            int halfWidth = this.field_22793.method_1727(city.name()) / 2 + 5;

            // Culled by the badge's own half-width plus 4, so wide names stay drawn while partly
            // on screen.
            if (sx < -halfWidth - 4 || sx > this.field_22789 + halfWidth + 4 || sy < -12.0 || sy > this.field_22790 + 12) continue;

            drawCityBadge(context, city.name(), sx, sy, labelAlpha);

            Cluster cluster = new Cluster(city.name(), city.x(), city.z(), sx, sy, halfWidth, this.cityCountBuffer.getInt(city));
            this.lastClusters.add(cluster);

            if (mouseX >= sx - halfWidth && mouseX <= sx + halfWidth
                && mouseY >= sy - 8.0 && mouseY <= sy + 8.0)
            {
                this.hoveredCluster = cluster;
            }
        }
    }

    /** Small translucent village label, drawn at 80% scale. */
    private void drawVillageBadge(class_332 context, String text, double centerX, double centerY, double alpha)
    {
        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        // The position is snapped to whole pixels before scaling, so the text starts crisp. The
        // 14-pixel-tall box becomes about 11 pixels after the 0.8 scale.
        matrices.translate((float) MinimapHud.quantize(centerX), (float) MinimapHud.quantize(centerY));
        matrices.scale(0.8F, 0.8F);

        int halfWidth = this.field_22793.method_1727(text) / 2 + 4;
        context.method_25294(-halfWidth, -7, halfWidth, 7, withAlphaFactor(0x88101010, alpha));
        context.method_25300(this.field_22793, text, 0, -4, withAlphaFactor(0xFFC8C8C8, alpha));

        matrices.popMatrix();
    }

    /** Dark city label with a one-pixel border. */
    private void drawCityBadge(class_332 context, String text, double centerX, double centerY, double alpha)
    {
        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.translate((float) MinimapHud.quantize(centerX), (float) MinimapHud.quantize(centerY));

        int cx = 0;
        int cy = 0;
        // A 16-pixel-tall box, 5 pixels wider than the text on each side. The four one-pixel
        // strips that follow form the border, all faded by the same alpha.
        int halfWidth = this.field_22793.method_1727(text) / 2 + 5;

        context.method_25294(cx - halfWidth, cy - 8, cx + halfWidth, cy + 8, withAlphaFactor(0xE0141414, alpha));
        int border = withAlphaFactor(WynnUi.BORDER, alpha);
        context.method_25294(cx - halfWidth, cy - 8, cx + halfWidth, cy - 7, border);
        context.method_25294(cx - halfWidth, cy + 7, cx + halfWidth, cy + 8, border);
        context.method_25294(cx - halfWidth, cy - 8, cx - halfWidth + 1, cy + 8, border);
        context.method_25294(cx + halfWidth - 1, cy - 8, cx + halfWidth, cy + 8, border);
        context.method_25300(this.field_22793, text, cx, cy - 4, withAlphaFactor(WynnUi.PARCHMENT, alpha));

        matrices.popMatrix();
    }

    /**
     * Rebuilds the suggestion list when the query changes: cities, then
     * territories, then markers grouped by name and type with a count,
     * all prefix matches before substring matches.
     */
    private void rebuildSuggestions(WynncraftPois pois)
    {
        this.suggestions.clear();
        this.selectedSuggestion = 0;
        this.suggestionsQuery = this.searchQuery;

        // An empty query leaves the list empty after clearing it. The suggestion box is not shown
        // for an empty query in any case.
        if (this.searchQuery.isEmpty()) return;

        // Two passes: every prefix match across all sources before any substring match.
        for (int pass = 0; pass < 2 && this.suggestions.size() < MAX_SUGGESTIONS; pass++)
        {
            boolean prefixPass = pass == 0;

            for (WynncraftCities.City city : WynncraftCities.get().cities())
            {
                if (!city.city() || !containsIgnoreCase(city.name(), this.searchQuery)) continue;
                boolean isPrefix = city.name().regionMatches(true, 0, this.searchQuery, 0, this.searchQuery.length());
                // City rows are dropped when a row with the same match name already exists,
                // ignoring case.
                if (isPrefix != prefixPass || hasSuggestion(city.name())) continue;

                this.suggestions.add(new Suggestion(city.name(), null, true, "City", city.name(), city.x(), city.z(), 1, null));
                if (this.suggestions.size() >= MAX_SUGGESTIONS) return;
            }

            for (WynncraftTerritories.Territory territory : WynncraftTerritories.get().territories())
            {
                if (!containsIgnoreCase(territory.name(), this.searchQuery)) continue;
                boolean isPrefix = territory.name().regionMatches(true, 0, this.searchQuery, 0, this.searchQuery.length());
                if (isPrefix != prefixPass) continue;

                // Owning guild's prefix, or "territory" when there is none.
                String display = territory.name() + " [" + (territory.prefix().isEmpty() ? "territory" : territory.prefix()) + "]";
                if (hasSuggestion(display)) continue;

                this.suggestions.add(new Suggestion(display, null, true, "Territory", display, territory.centerX(), territory.centerZ(), 1, null));
                if (this.suggestions.size() >= MAX_SUGGESTIONS) return;
            }

            // Marker rows wait until the data is loaded. The next pass still adds cities and
            // territories.
            if (!pois.isLoaded()) continue;

            for (Poi poi : pois.allPois())
            {
                if (!isSearchable(poi) || !matchesSearch(poi)) continue;
                if (WynncraftTerritories.get().isOffMap(poi.x() + 0.5, poi.z() + 0.5)) continue;

                // The prefix test is on the marker name only. A marker matched only through its
                // type label is never a prefix, so it lands in the substring pass.
                boolean isPrefix = poi.name().regionMatches(true, 0, this.searchQuery, 0, this.searchQuery.length());
                if (isPrefix != prefixPass) continue;

                // Markers group by name and type, ignoring case for the name. A repeat adds one to
                // the existing row's count instead of adding a row. A match on a place row is left
                // alone, and the marker is not listed.
                Suggestion existing = findSuggestion(poi.name(), poi.typeKey());

                if (existing != null)
                {
                    if (!existing.isPlace())
                    {
                        this.suggestions.set(this.suggestions.indexOf(existing),
                            new Suggestion(existing.display(), existing.iconKey(), false, existing.tag(), existing.matchName(),
                                existing.x(), existing.z(), existing.count() + 1, existing.typeKey()));
                    }
                    continue;
                }

                // Clusters keep counting past the cap, but only new lines are capped.
                if (this.suggestions.size() >= MAX_SUGGESTIONS) continue;

                // Gathering rows are tagged with their profession.
                String tag = poi.typeKey().startsWith("gather_") ? professionTag(poi.typeKey()) : "";

                // The marker's own icon if it has one, else its type's icon.
                String icon = poi.iconKey() != null ? poi.iconKey() : poi.typeKey();
                // Stores the block centre (+0.5). jumpToSuggestion looks up the nearest matching
                // marker again instead of using this point.
                this.suggestions.add(new Suggestion(poi.name(), icon, false, tag, poi.name(), poi.x() + 0.5, poi.z() + 0.5, 1, poi.typeKey()));
            }
        }
    }

    /** Whether a line with this match name (case-insensitive) exists. */
    private boolean hasSuggestion(String name)
    {
        return this.findSuggestion(name) != null;
    }

    /** Line with the given match name, or null. */
    private Suggestion findSuggestion(String name)
    {
        for (Suggestion suggestion : this.suggestions)
        {
            if (suggestion.matchName().equalsIgnoreCase(name)) return suggestion;
        }

        return null;
    }

    /** Marker clusters merge by (name, type): different types with the same name stay separate lines. */
    private Suggestion findSuggestion(String name, String typeKey)
    {
        for (Suggestion suggestion : this.suggestions)
        {
            if (suggestion.matchName().equalsIgnoreCase(name) && Objects.equals(suggestion.typeKey(), typeKey))
            {
                return suggestion;
            }
        }

        return null;
    }

    /** Row tag for a gathering suggestion: the profession name, capitalised. */
    private static String professionTag(String typeKey)
    {
        // Drops the "gather_" prefix and capitalises the rest. For example, "gather_mining"
        // becomes "Mining", and "gather_other" becomes "Gathering".
        String profession = typeKey.substring("gather_".length());
        if (profession.equals("other")) return "Gathering";
        return Character.toUpperCase(profession.charAt(0)) + profession.substring(1);
    }

    private void renderSuggestions(class_332 context, int mouseX, int mouseY)
    {
        // Box geometry: 14 pixels left of the field, 9 pixels below it, 28 pixels wider, with rows
        // starting 6 pixels into the box. isOverSuggestions and suggestionRowAt repeat these
        // numbers and must stay in step.
        int x = this.searchField.method_46426() - 14;
        int y = this.searchField.method_46427() + this.searchField.method_25364() + 9;
        int w = this.searchField.method_25368() + 28;
        // An empty list still gets one row of height, for the "No matches" text.
        int rows = Math.max(1, this.suggestions.size());

        int h = rows * SUGGESTION_ROW_HEIGHT + 12;

        WynnUi.panel(context, x, y, x + w, y + h);

        if (this.suggestions.isEmpty())
        {
            context.method_25303(this.field_22793, "No matches", x + 10, y + 7, 0xFF777777);
            return;
        }

        for (int i = 0; i < this.suggestions.size(); i++)
        {
            Suggestion suggestion = this.suggestions.get(i);
            int rowY = y + 6 + i * SUGGESTION_ROW_HEIGHT;
            boolean rowHovered = mouseX >= x && mouseX < x + w && mouseY >= rowY && mouseY < rowY + SUGGESTION_ROW_HEIGHT;

            // Both the keyboard-selected row and the row under the mouse are highlighted, so two
            // rows can be lit at once.
            if (i == this.selectedSuggestion || rowHovered)
            {
                WynnUi.row(context, x + 6, rowY, x + w - 6, rowY + SUGGESTION_ROW_HEIGHT, true);
            }

            int textX = x + 10;

            if (suggestion.iconKey() != null)
            {
                PoiIcons.Entry icon = PoiIcons.get(suggestion.iconKey());

                if (icon != null)
                {
                    int[] dims = icon.drawSize(SUGGESTION_ROW_HEIGHT);
                    context.method_25302(class_10799.field_56883, icon.textureId(), textX + (SUGGESTION_ROW_HEIGHT - dims[0]) / 2, rowY + (SUGGESTION_ROW_HEIGHT - dims[1]) / 2,
                        0f, 0f, dims[0], dims[1], icon.frameWidth(), icon.frameHeight(), icon.imageWidth(), icon.imageHeight());
                }

                // Text shifts right by one icon slot plus 3 pixels whenever the row has an icon
                // key, even if that key has no icon entry.
                textX += SUGGESTION_ROW_HEIGHT + 3;
            }

            String label = suggestion.display() + (suggestion.count() > 1 ? " (" + suggestion.count() + ")" : "");
            // The name is trimmed to leave 64 pixels for the tag drawn at the right. A count above
            // 1 is appended, for example "Oak Tree (5)".
            context.method_25303(this.field_22793, this.field_22793.method_27523(label, w - (textX - x) - 64), textX, rowY + 3, 0xFFFFFFFF);
            String tag = suggestion.tag();

            if (!tag.isEmpty())
            {
                context.method_25303(this.field_22793, tag, x + w - this.field_22793.method_1727(tag) - 10, rowY + 3, 0xFFB08D57);
            }
        }
    }

    private boolean isOverSuggestions(double x, double y)
    {
        // Covers the whole box, padding included. The click handler consumes clicks anywhere in
        // it, even between rows.
        if (this.searchField == null || !this.searchField.method_25370() || this.searchQuery.isEmpty()) return false;

        int rows = Math.max(1, this.suggestions.size());

        return x >= this.searchField.method_46426() - 14 && x < this.searchField.method_46426() + this.searchField.method_25368() + 14
            && y >= this.searchField.method_46427() + this.searchField.method_25364() + 9
            && y < this.searchField.method_46427() + this.searchField.method_25364() + 9 + rows * SUGGESTION_ROW_HEIGHT + 12;
    }

    private int suggestionRowAt(double y)
    {
        // Rows start at the field's bottom plus 15 (the 9-pixel gap plus 6 pixels of padding). For
        // example, with the field at y 12 and height 14, rows start at 41, and y 60 gives floor(19
        // / 14) = row 1. Results outside the list come back as -1.
        int index = (int) Math.floor((y - (this.searchField.method_46427() + this.searchField.method_25364() + 15)) / SUGGESTION_ROW_HEIGHT);
        return index >= 0 && index < this.suggestions.size() ? index : -1;
    }

    /**
     * Centres the view on a suggestion. Marker lines jump to the nearest
     * matching marker and track it; chest lines with no ready chest show a
     * message instead.
     */
    private void jumpToSuggestion(Suggestion suggestion)
    {
        if (suggestion == null) return;

        WynncraftPois pois = WynncraftPois.get();

        // Cities and territories are both flagged isPlace and jump straight to the stored point.
        // Zoom is at least 1.25, so city labels are gone and the markers there show individually.
        if (suggestion.isPlace())
        {
            focusArea(suggestion.x(), suggestion.z());
            this.camX = suggestion.x();
            this.camZ = suggestion.z();
            // Zooming to at least 1.25 takes the city labels fully out, so the markers around the
            // point are drawn one by one.
            setZoomAnimated(Math.max(this.targetZoom, CITY_EXPAND_ZOOM), suggestion.x(), suggestion.z());
            return;
        }

        // Nearest matching marker to the view centre.
        Poi best = null;
        double bestDistance = Double.MAX_VALUE;
        String chestType = null;

        // Nearest to the camera centre, not the player, among searchable markers with the row's
        // name and type.
        for (Poi poi : pois.allPois())
        {
            if (!poi.name().equalsIgnoreCase(suggestion.matchName()) || !isSearchable(poi)) continue;

            // Only the type named on the row.
            if (suggestion.typeKey() != null && !poi.typeKey().equals(suggestion.typeKey())) continue;

            if (poi.typeKey().startsWith("chest_t"))
            {
                // chestType is recorded before the cooldown check, so a chest line whose chests
                // were all skipped can still report that none are ready.
                chestType = poi.typeKey();

                // Skip chests on cooldown or just opened.
                if (ChestAtlas.get().isOnCooldown(poi) || ChestAtlas.get().nearRecentOpen(poi)) continue;
            }

            double dx = poi.x() - this.camX;
            double dz = poi.z() - this.camZ;
            double distance = dx * dx + dz * dz;

            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = poi;
            }
        }

        if (best == null && chestType != null)
        {
            MapFeedback.show(ChestAtlas.get().noReadyMessage(chestType));
            return;
        }

        if (best != null)
        {
            focusArea(best.x() + 0.5, best.z() + 0.5);
            this.camX = best.x() + 0.5;
            this.camZ = best.z() + 0.5;
            // Zoom is raised to at least 1.0. At exactly 1.0 the city labels are still shown, but
            // the tracked marker is drawn separately and stays visible.
            setZoomAnimated(Math.max(this.targetZoom, 1.0), best.x() + 0.5, best.z() + 0.5);
            pois.track(best);
        }
    }

    private Cluster clusterAt(int mouseX, int mouseY)
    {
        // Returns the first hit in list order, and villages are added before cities. Unlike the
        // hover test, the vertical reach here is 8 pixels for both kinds.
        for (Cluster c : this.lastClusters)
        {
            if (mouseX >= c.screenX() - c.halfWidth() && mouseX <= c.screenX() + c.halfWidth()
                && mouseY >= c.screenY() - 8.0 && mouseY <= c.screenY() + 8.0)
            {
                return c;
            }
        }

        return null;
    }

    /** Draws territory links, fills, borders and labels; returns the territory under the cursor. */
    private WynncraftTerritories.Territory renderTerritories(class_332 context, int mouseX, int mouseY)
    {
        WynncraftTerritories data = WynncraftTerritories.get();
        Matrix3x2fStack matrices = context.method_51448();

        // Link lines first, under the fills.
        for (WynncraftTerritories.Territory territory : data.territories())
        {
            for (String linkName : territory.links())
            {
                // Draw each link once, from the lexically smaller name.
                if (territory.name().compareTo(linkName) >= 0) continue;

                WynncraftTerritories.Territory other = data.byName(linkName);
                if (other == null) continue;

                double x1 = screenX(territory.centerX());
                double y1 = screenY(territory.centerZ());
                double x2 = screenX(other.centerX());
                double y2 = screenY(other.centerZ());

                // Skipped only when both ends are more than 60 pixels past the same screen side. A
                // line crossing the screen from off-screen points is still drawn.
                if ((x1 < -60.0 && x2 < -60.0) || (x1 > this.field_22789 + 60 && x2 > this.field_22789 + 60)
                    || (y1 < -60.0 && y2 < -60.0) || (y1 > this.field_22790 + 60 && y2 > this.field_22790 + 60))
                {
                    continue;
                }

                double length = Math.hypot(x2 - x1, y2 - y1);

                if (length < 1.0) continue;

                matrices.pushMatrix();
                matrices.translate((float) x1, (float) y1);
                matrices.rotate((float) Math.atan2(y2 - y1, x2 - x1));
                // A line drawn as a 2-pixel-tall rectangle, rotated to point at the other centre,
                // with a length equal to the distance between them.
                context.method_25294(0, -1, (int) Math.round(length), 1, 0x82FFFFFF);
                matrices.popMatrix();
            }
        }

        WynncraftTerritories.Territory hovered = null;
        // method_4495 gives the factor between GUI and device pixels. The fill and borders are
        // drawn after scaling by its inverse, so stroke widths are whole device pixels.
        double pixelScale = this.field_22787.method_22683().method_4495();
        float inv = (float) (1.0 / pixelScale);

        // Borders are drawn in device pixels so stroke widths stay whole device
        // pixels at any zoom. Labels below use GUI-pixel coordinates.
        int physWidth = (int) Math.round(this.field_22789 * pixelScale);
        int physHeight = (int) Math.round(this.field_22790 * pixelScale);

        for (WynncraftTerritories.Territory territory : data.territories())
        {
            double left = screenX(territory.minX());
            double right = screenX(territory.maxX() + 1);
            double top = screenY(territory.minZ());
            double bottom = screenY(territory.maxZ() + 1);

            if (right < 0.0 || left > this.field_22789 || bottom < 0.0 || top > this.field_22790) continue;

            // Edges rounded in device pixels. For example, with a factor of 2, a left edge of 10.3
            // GUI pixels becomes 21.
            int l = (int) Math.round(left * pixelScale);
            int r = (int) Math.round(right * pixelScale);
            int t = (int) Math.round(top * pixelScale);
            int b = (int) Math.round(bottom * pixelScale);

            int color = territory.color();
            boolean hq = territory.hq();
            Long attackAt = AttackTimers.get().attackAt(territory.name());
            // A territory counts as under attack from the moment a timer exists until 60 seconds
            // after the scheduled time.
            boolean underAttack = attackAt != null && (attackAt - System.currentTimeMillis()) > -60_000L;
            int border = underAttack ? 0xFFFF5252 : (hq ? 0xFFFFD54F : (color & 0x00FFFFFF) | 0xCC000000);
            // One GUI pixel, or two for HQ or war, converted to device pixels and never below 1.
            // With a factor of 2, an HQ border is 4 device pixels thick.
            int thickness = Math.max(1, (int) Math.round((hq || underAttack ? 2 : 1) * pixelScale)); // HQ and war get a thicker outline

            // Clamped physical coords for drawing; the hover test stays on the true bounds above.
            int bl = class_3532.method_15340(l, 0, physWidth);
            int br = class_3532.method_15340(r, 0, physWidth);
            int bt = class_3532.method_15340(t, 0, physHeight);
            int bb = class_3532.method_15340(b, 0, physHeight);

            matrices.pushMatrix();
            matrices.scale(inv, inv);

            context.method_25294(bl, bt, br, bb, (color & 0x00FFFFFF) | 0x22000000);

            // Each border strip is drawn only when its true edge is on screen. A territory cut off
            // by the screen edge therefore shows no border along the cut.
            if (t >= 0 && t <= physHeight) context.method_25294(bl, bt, br, Math.min(bb, bt + thickness), border);
            if (b >= 0 && b <= physHeight) context.method_25294(bl, Math.max(bt, bb - thickness), br, bb, border);
            if (l >= 0 && l <= physWidth) context.method_25294(bl, bt, Math.min(br, bl + thickness), bb, border);
            if (r >= 0 && r <= physWidth) context.method_25294(Math.max(bl, br - thickness), bt, br, bb, border);

            matrices.popMatrix();

            // The "HQ" tag needs at least 24 x 14 GUI pixels, and the prefix needs 36 x 14. Their
            // centre must also be on screen.
            if (hq && right - left > 24.0 && bottom - top > 14.0)
            {
                matrices.pushMatrix();
                matrices.translate(bl * inv, bt * inv); // top-left of the (clamped) rect, back in GUI pixels for the label
                context.method_25303(this.field_22793, "HQ", 3, 3, WynnUi.GOLD);
                matrices.popMatrix();
            }

            if (!territory.prefix().isEmpty() && right - left > 36.0 && bottom - top > 14.0)
            {
                double prefixX = (l + r) / 2.0 * inv;
                double prefixY = (t + b) / 2.0 * inv;

                if (prefixX >= 0.0 && prefixX <= this.field_22789 && prefixY >= 0.0 && prefixY <= this.field_22790)
                {
                    matrices.pushMatrix();
                    matrices.translate((float) prefixX, (float) prefixY);
                    context.method_25300(this.field_22793, territory.prefix(), 0, -4, color | 0xFF000000);
                    matrices.popMatrix();
                }
            }

            if (underAttack)
            {
                long remainMs = attackAt - System.currentTimeMillis();
                // Countdown in minutes and seconds. For example, 95,000 ms gives "1:35". After the
                // scheduled time, "WAR!" shows for up to a minute.
                String timer = remainMs > 0
                    ? String.format("%d:%02d", remainMs / 60_000L, (remainMs / 1000L) % 60L)
                    : "WAR!";
                matrices.pushMatrix();
                // Centre of the rect, back in GUI pixels.
                matrices.translate((float) ((l + r) / 2.0 * inv), (float) ((t + b) / 2.0 * inv));
                context.method_25300(this.field_22793, timer, 0, 6, 0xFFFF5252);
                matrices.popMatrix();
            }

            // The hover test uses the unclamped bounds. Territories later in the list win where
            // bounds overlap.
            if (mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom)
            {
                hovered = territory;
            }
        }

        return hovered;
    }

    /** One card line: icon + label in colour, then an optional value in its own colour. */
    private record CardLine(String icon, String label, int labelColor, String value, int valueColor)
    {
        /**
         * A line with no value part. drawTerritoryCard treats a null entry in its list as a
         * 4-pixel spacer instead of a line.
         */
        static CardLine of(String icon, String text, int color)
        {
            return new CardLine(icon, text, color, "", 0);
        }
    }

    /** Icon key for a territory resource type. */
    private static String resourceIcon(String type)
    {
        // Unknown resource types get no icon, and their line is not indented.
        return switch (type)
        {
            case "EMERALD" -> "territory_emerald";
            case "ORE" -> "territory_ore";
            case "WOOD" -> "territory_wood";
            case "FISH" -> "territory_fish";
            case "CROP" -> "territory_crop";
            default -> null;
        };
    }

    private static String resourceName(String type)
    {
        return switch (type)
        {
            case "EMERALD" -> "Emeralds";
            case "ORE" -> "Ore";
            case "WOOD" -> "Wood";
            case "FISH" -> "Fish";
            case "CROP" -> "Crops";
            default -> type;
        };
    }

    private static int resourceColor(String type)
    {
        return switch (type)
        {
            case "EMERALD" -> 0xFF54FC54;
            case "ORE" -> 0xFFE8E8E8;
            case "WOOD" -> 0xFFC8E664;
            case "FISH" -> 0xFF54DCE8;
            case "CROP" -> 0xFFF0C830;
            default -> 0xFFCCCCCC;
        };
    }

    /**
     * A level string's position here picks the colour from the matching array. Unknown levels fall
     * back to grey. Treasury runs from red for "Very Low" to cyan for "Very High", and defences
     * run from green to red.
     */
    private static final List<String> LEVELS = List.of("Very Low", "Low", "Medium", "High", "Very High");
    private static final int[] TREASURY_COLORS = {0xFFFF5555, 0xFFFFAA00, 0xFFFFFF55, 0xFF55FF55, 0xFF55FFFF};
    private static final int[] DEFENCE_COLORS = {0xFF55FF55, 0xFFC8FF55, 0xFFFFFF55, 0xFFFF7755, 0xFFFF5555};

    private static int levelColor(String level, int[] scale)
    {
        int index = LEVELS.indexOf(level);
        return index >= 0 ? scale[index] : 0xFFCCCCCC;
    }

    /** Debug lines: region cache, eviction, and per-second texture work. */
    private void drawPerfOverlay(class_332 context)
    {
        long now = System.currentTimeMillis();

        // Rates are updated at most once per second, as the difference between two snapshots of
        // the global counters. They stay fixed between samples.
        if (now - perfSampleMs >= 1000)
        {
            rateFirstPaints = CloudTextures.firstPaints - perfFirstPaints;
            rateRepaints = CloudTextures.repaints - perfRepaints;
            rateCreates = RegionTextures.creates - perfCreates;
            rateEvicts = MapManager.evicts - perfEvicts;
            perfFirstPaints = CloudTextures.firstPaints;
            perfRepaints = CloudTextures.repaints;
            perfCreates = RegionTextures.creates;
            perfEvicts = MapManager.evicts;
            perfSampleMs = now;
        }

        MapManager manager = MapManager.get();
        String[] lines = {
            "fps " + this.field_22787.method_47599() + "   regions " + manager.loadedRegionCount() + "/" + manager.regionCap(),
            "cloud first-paint/s " + rateFirstPaints,
            "cloud repaint/s   " + rateRepaints,
            "terrain create/s  " + rateCreates,
            "evict/s           " + rateEvicts
        };

        // The overlay starts at y 44, below the three status lines at 6, 18 and 30.
        int y = 44;

        for (String line : lines)
        {
            context.method_25303(this.field_22793, line, 6, y, 0xFF66FF66);
            y += 11;
        }
    }

    /** Info card for the territory under the cursor. */
    private void drawTerritoryCard(class_332 context, WynncraftTerritories.Territory territory, int mouseX, int mouseY)
    {
        List<CardLine> lines = new ArrayList<>();

        lines.add(CardLine.of(null, territory.name() + (territory.hq() ? " (HQ)" : ""), 0xFFFFFFFF));
        lines.add(CardLine.of(null, territory.guild() + (territory.prefix().isEmpty() ? "" : " [" + territory.prefix() + "]"), territory.color() | 0xFF000000));

        Long attackAt = AttackTimers.get().attackAt(territory.name());
        // A war line is added only while the attack is at most 60 seconds past, the same window
        // that drives the red border.
        if (attackAt != null)
        {
            long remainMs = attackAt - System.currentTimeMillis();
            if (remainMs > -60_000L)
            {
                String warText = remainMs > 0
                    ? String.format("War in %d:%02d", remainMs / 60_000L, (remainMs / 1000L) % 60L)
                    : "War in progress";
                lines.add(CardLine.of(null, warText, 0xFFFF5252));
            }
        }
        lines.add(null);

        for (WynncraftTerritories.Resource resource : territory.resources())
        {
            String icon = resourceIcon(resource.type());
            int color = resourceColor(resource.type());

            // A producing resource shows its rate and its storage. A resource that does not
            // produce shows storage only when something is stored. A resource with neither is left
            // off.
            if (resource.generation() > 0)
            {
                lines.add(CardLine.of(icon, "+" + resource.generation() + " " + resourceName(resource.type()) + " per Hour", color));
                lines.add(CardLine.of(icon, resource.stored() + "/" + resource.limit() + " stored", color));
            }
            else if (resource.stored() > 0)
            {
                lines.add(CardLine.of(icon, resource.stored() + "/" + resource.limit() + " stored", color));
            }
        }

        lines.add(null);

        if (!territory.treasury().isEmpty())
        {
            lines.add(new CardLine("territory_treasury", "Treasury: ", 0xFFCCCCCC, territory.treasury(), levelColor(territory.treasury(), TREASURY_COLORS)));
        }

        if (!territory.defences().isEmpty())
        {
            lines.add(new CardLine(null, "Territory Defences: ", 0xFFCCCCCC, territory.defences(), levelColor(territory.defences(), DEFENCE_COLORS)));
        }

        // Explored share of this territory.
        ExplorationTracker.Progress progress = ExplorationTracker.get().progress();
        if (progress != null)
        {
            lines.add(new CardLine(null, "Explored: ", 0xFFCCCCCC,
                String.format("%.0f%%", progress.territoryFraction(territory.name()) * 100.0), WynnUi.GOLD));
        }

        String held = territory.heldFor();
        if (!held.isEmpty())
        {
            lines.add(null);
            lines.add(CardLine.of(null, "Held for " + held, 0xFF777777));
        }

        int lineHeight = 10;
        int contentWidth = 0;
        int contentHeight = 0;

        // First pass measures the card: 4 pixels per spacer, 10 per line, and width = icon slot
        // (12) + label + value.
        for (CardLine line : lines)
        {
            if (line == null)
            {
                contentHeight += 4;
                continue;
            }

            int w = (line.icon() != null ? 12 : 0) + this.field_22793.method_1727(line.label()) + this.field_22793.method_1727(line.value());
            contentWidth = Math.max(contentWidth, w);
            contentHeight += lineHeight;
        }

        int cardWidth = contentWidth + 16;
        int cardHeight = contentHeight + 12;

        int x = mouseX + 12;
        int y = mouseY - 12;

        // Flips to the cursor's left when the card would pass the right edge minus 2. The y
        // position is clamped between 2 and height - card - 2. For example, a 120-pixel card on a
        // 200-pixel screen at cursor y 150 is placed at 78.
        if (x + cardWidth > this.field_22789 - 2) x = mouseX - cardWidth - 12;
        y = class_3532.method_15340(y, 2, Math.max(2, this.field_22790 - cardHeight - 2));

        WynnUi.panel(context, x, y, x + cardWidth, y + cardHeight);

        int cursorY = y + 6;

        for (CardLine line : lines)
        {
            if (line == null)
            {
                cursorY += 4;
                continue;
            }

            int textX = x + 8;

            if (line.icon() != null)
            {
                PoiIcons.Entry icon = PoiIcons.get(line.icon());

                if (icon != null)
                {
                    context.method_25302(class_10799.field_56883, icon.textureId(), textX, cursorY - 1, 0f, 0f,
                        9, 9, icon.frameWidth(), icon.frameHeight(), icon.imageWidth(), icon.imageHeight());
                }

                textX += 12;
            }

            context.method_25303(this.field_22793, line.label(), textX, cursorY, line.labelColor());

            if (!line.value().isEmpty())
            {
                context.method_25303(this.field_22793, line.value(), textX + this.field_22793.method_1727(line.label()), cursorY, line.valueColor());
            }

            cursorY += lineHeight;
        }
    }

    private void renderPoiPanel(class_332 context, WynncraftPois pois, int mouseX, int mouseY)
    {
        int px = panelX();
        // The panel background starts 12 pixels left of panelX and runs 12 pixels past the top,
        // right and bottom edges of the screen.
        WynnUi.panel(context, px - 12, -12, this.field_22789 + 12, this.field_22790 + 12);

        context.method_25303(this.field_22793, "POI Menu", px + 6, 6, WynnUi.PARCHMENT);

        // Highlight the header action under the cursor.
        int showAllColor = mouseX >= px + 6 && mouseX < px + 6 + this.field_22793.method_1727("[Show all]") && mouseY >= 18 && mouseY < 28 ? 0xFFFFFF88 : 0xFF88CC88;
        int hideAllX = px + 12 + this.field_22793.method_1727("[Show all]");
        int hideAllColor = mouseX >= hideAllX && mouseX < hideAllX + this.field_22793.method_1727("[Hide all]") && mouseY >= 18 && mouseY < 28 ? 0xFFFFFF88 : 0xFFCC8888;
        context.method_25303(this.field_22793, "[Show all]", px + 6, 18, showAllColor);
        context.method_25303(this.field_22793, "[Hide all]", hideAllX, 18, hideAllColor);

        Poi tracked = pois.tracked();
        if (tracked != null)
        {
            String stop = this.field_22793.method_27523("[x] " + tracked.name(), PANEL_WIDTH - 12);
            context.method_25303(this.field_22793, stop, px + 6, 32, WynnUi.GOLD);
        }
        else
        {
            context.method_25303(this.field_22793, "> tracks closest", px + 6, 32, WynnUi.TEXT_FAINT);
        }

        if (!pois.isLoaded())
        {
            context.method_25303(this.field_22793, "Loading markers...", px + 6, 50, 0xFFAAAAAA);
            return;
        }

        List<String> types = pois.types();
        int visibleRows = visiblePanelRows();
        // Clamped every frame, so a shorter type list pulls the scroll back into range.
        this.panelScroll = class_3532.method_15340(this.panelScroll, 0, Math.max(0, types.size() - visibleRows));
        easePanelScroll(Math.max(0, types.size() - visibleRows));

        // Rows are drawn inside the list rectangle below the header between this call and
        // method_44380, so a row sliding up while scrolling cannot draw over the header.
        context.method_44379(px, PANEL_HEADER_HEIGHT, this.field_22789, this.field_22790);

        // Starts at the first partly visible row. For example, with panelScrollAnim at 2.5, row 2
        // is placed at 46 - 8 = 38 (clipped) and row 3 at 54.
        for (int i = Math.max(0, (int) Math.floor(this.panelScrollAnim)); i < types.size(); i++)
        {
            int rowY = PANEL_HEADER_HEIGHT + Math.round((i - this.panelScrollAnim) * PANEL_ROW_HEIGHT);

            if (rowY >= this.field_22790) break;

            String type = types.get(i);
            boolean visible = pois.isTypeVisible(type);
            // Row hover spans the whole row width, the find column included.
            boolean rowHovered = mouseX >= px && mouseY >= rowY && mouseY < rowY + PANEL_ROW_HEIGHT;

            if (rowHovered)
            {
                context.method_25294(px, rowY, this.field_22789, rowY + PANEL_ROW_HEIGHT, WynnUi.ROW_HOVER);
            }

            PoiIcons.Entry icon = PoiIcons.get(type);

            if (icon != null)
            {
                int[] dims = icon.drawSize(15);
                int iconX = px + 4 + (PANEL_ROW_HEIGHT - dims[0]) / 2;
                int iconY = rowY + (PANEL_ROW_HEIGHT - dims[1]) / 2;
                context.method_25302(class_10799.field_56883, icon.textureId(), iconX, iconY,
                        0f, 0f, dims[0], dims[1], icon.frameWidth(), icon.frameHeight(), icon.imageWidth(), icon.imageHeight());

                // Darken the icon of a hidden type.
                if (!visible)
                {
                    context.method_25294(iconX, iconY, iconX + dims[0], iconY + dims[1], 0xB0101010);
                }
            }
            else
            {
                context.method_25294(px + 6, rowY + 4, px + 14, rowY + 12, visible ? Poi.colorFor(type) : 0xFF333333);
            }

            // The label includes every marker of the type, revealed or not. It is trimmed to leave
            // room for the icon and the ">" column.
            String label = Poi.labelFor(type) + " (" + pois.poisOfType(type).size() + ")";
            label = this.field_22793.method_27523(label, PANEL_WIDTH - 54);
            context.method_25303(this.field_22793, label, px + 22, rowY + 4, visible ? 0xFFFFFFFF : 0xFF777777);

            // ">" marks the find column; highlighted when the cursor is on it.
            int findColor = (mouseX >= this.field_22789 - 22 && mouseX < this.field_22789 - 10 && rowHovered) ? WynnUi.GOLD : 0xFFAAAAAA;
            context.method_25303(this.field_22793, ">", this.field_22789 - 19, rowY + 4, findColor);
        }

        context.method_44380();
        WynnUi.scrollbar(context, this.field_22789 - 7, PANEL_HEADER_HEIGHT, this.field_22789 - 2, this.field_22790, types.size(), visibleRows, this.panelScrollAnim);
    }

    private void easePanelScroll(int maxScroll)
    {
        long now = class_156.method_658();
        double dt = Math.min(100L, now - this.lastPanelScrollMs);
        this.lastPanelScrollMs = now;

        // Eases with a 50 ms time constant, using the same 100 ms frame cap as the zoom easing.
        this.panelScrollAnim += (float) ((this.panelScroll - this.panelScrollAnim) * (1.0 - Math.exp(-dt / 50.0)));

        // Snaps once within 0.004 rows. It is then clamped to 0..max, so the list never scrolls
        // past its end.
        if (Math.abs(this.panelScroll - this.panelScrollAnim) < 0.004F) this.panelScrollAnim = this.panelScroll;

        this.panelScrollAnim = Math.max(0.0F, Math.min(this.panelScrollAnim, maxScroll));
    }

    private int panelX()
    {
        return this.field_22789 - PANEL_WIDTH;
    }

    /** Bottom-row controls, left to right: atlas, guilds, POI menu, area. */
    private int buttonRowY()
    {
        // All bottom buttons share this row, 14 pixels tall.
        return this.field_22790 - 20;
    }

    private int atlasButtonX()
    {
        return 24;
    }

    private int guildsButtonX()
    {
        return 84;
    }

    private int poiButtonX()
    {
        return 146;
    }

    private static final int AREA_BTN_W = 60;

    private int areaButtonX()
    {
        return 200;
    }

    /** Chest-run toggle, right of the area button; shown only while a chest is tracked. */
    private int chestRunButtonX()
    {
        return areaButtonX() + AREA_BTN_W + 4;
    }

    /** Tracked chest the button applies to, or null while anything else is tracked. */
    private Poi trackedChest()
    {
        Poi tracked = WynncraftPois.get().tracked();
        // Only chest markers count. Tracking any other kind hides the chest-run button.
        return tracked != null && tracked.typeKey().startsWith("chest_t") ? tracked : null;
    }

    private String chestRunLabel()
    {
        WynnmapConfig.ChestChain mode = WynnmapConfig.get().chestChain;
        return mode != WynnmapConfig.ChestChain.OFF ? "Chest run: " + mode.shortLabel() : "Start chest run";
    }

    private int visiblePanelRows()
    {
        // Whole rows that fit below the header, never fewer than 1. For example, a 240-pixel
        // screen gives (240 - 46) / 16 = 12.
        return Math.max(1, (this.field_22790 - PANEL_HEADER_HEIGHT) / PANEL_ROW_HEIGHT);
    }

    private boolean isOverSearchField(double x, double y)
    {
        return this.searchField != null
            && x >= this.searchField.method_46426() && x < this.searchField.method_46426() + this.searchField.method_25368()
            && y >= this.searchField.method_46427() && y < this.searchField.method_46427() + this.searchField.method_25364();
    }

    /** The in-box "x" that clears the search. */
    private boolean isOverSearchClear(double x, double y)
    {
        // The clear zone runs from 7 pixels inside the field's right edge to 8 pixels past it,
        // slightly taller than the field, around the "x" drawn 3 pixels in from the edge.
        return this.searchField != null && !this.searchQuery.isEmpty()
            && x >= this.searchField.method_46426() + this.searchField.method_25368() - 7
            && x < this.searchField.method_46426() + this.searchField.method_25368() + 8
            && y >= this.searchField.method_46427() - 2
            && y < this.searchField.method_46427() + this.searchField.method_25364() + 2;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled)
    {
        WynncraftPois pois = WynncraftPois.get();

        // An open context menu owns the click: an entry runs, anything else closes it.
        if (this.contextMenu != null)
        {
            int row = contextMenuRowAt(click.comp_4798(), click.comp_4799());

            // Only a left click on an entry row runs it. Any other click, including one on a
            // divider, closes the menu and is consumed.
            if (click.method_74245() == 0 && row >= 0)
            {
                ContextEntry entry = this.contextMenu.get(row);

                // Destructive rows take a second click to confirm.
                if (entry.destructive() && this.contextMenuConfirmRow != row)
                {
                    this.contextMenuConfirmRow = row;
                    return true;
                }

                // The menu is cleared before the action runs, so an action that opens another
                // screen or menu is not closed straight afterwards.
                this.contextMenu = null;
                entry.action().run();
                return true;
            }

            this.contextMenu = null;
            return true;
        }

        int mouseX = (int) click.comp_4798();
        int mouseY = (int) click.comp_4799();

        // The whole suggestion box owns the click; a row picks that suggestion.
        if (click.method_74245() == 0 && isOverSuggestions(click.comp_4798(), click.comp_4799()))
        {
            int row = suggestionRowAt(click.comp_4799());

            if (row >= 0)
            {
                // Picking a row jumps to it, then takes focus off both the field and the screen so
                // map keys work again.
                jumpToSuggestion(this.suggestions.get(row));
                this.searchField.method_25365(false);
                this.method_25395(null);
            }

            return true;
        }

        if (click.method_74245() == 0 && isOverSearchClear(click.comp_4798(), click.comp_4799()))
        {
            this.searchField.method_1852("");
            this.searchField.method_25365(false);
            this.method_25395(null);
            return true;
        }

        // Clicks on the field get the default handling; the map code below would take focus away.
        // Where the open POI panel is drawn over the field, the click belongs to the panel.
        if (isOverSearchField(click.comp_4798(), click.comp_4799())
            && !(poiPanelOpen && pois.isActive() && mouseX >= panelX()))
        {
            return super.method_25402(click, doubled); // focuses the field
        }

        // A click anywhere else drops focus from the search field before the map handles it.
        if (this.searchField != null && this.searchField.method_25370())
        {
            this.searchField.method_25365(false);
            this.method_25395(null);
        }

        // Map-layer addons get the click before the map's own handling.
        for (WorldMapLayer layer : WynnmapApi.worldMapLayers())
        {
            if (WynnmapClient.guardedGet("maplayer",
                () -> layer.mouseClicked(this, click.comp_4798(), click.comp_4799(), click.method_74245(), doubled)))
            {
                return true;
            }
        }

        // Middle click copies the cursor's block coordinates.
        if (click.method_74245() == 2)
        {
            // Copies the floored block under the cursor, without Y.
            int blockX = (int) Math.floor(this.camX + (click.comp_4798() - this.field_22789 / 2.0) / this.zoom);
            int blockZ = (int) Math.floor(this.camZ + (click.comp_4799() - this.field_22790 / 2.0) / this.zoom);
            copyCoordinates(blockX, null, blockZ);
            return true;
        }

        // Double-click detection for the left button.
        boolean isDouble = false;

        if (click.method_74245() == 0)
        {
            long now = System.currentTimeMillis();
            // A double click is either one flagged as doubled by the caller or a second left click
            // within 350 ms and 5 pixels of the last.
            isDouble = doubled || (now - this.lastClickTime < 350L
                && Math.abs(click.comp_4798() - this.lastClickX) <= 5.0
                && Math.abs(click.comp_4799() - this.lastClickY) <= 5.0);
            this.lastClickTime = now;
            this.lastClickX = click.comp_4798();
            this.lastClickY = click.comp_4799();
        }

        // Below the top bar and outside the open POI panel.
        if (mouseY >= 22 && (!poiPanelOpen || mouseX < panelX()))
        {
            ChatPins.Pin pin = chatPinAt(mouseX, mouseY);

            if (click.method_74245() == 1)
            {
                openContextMenu(mouseX, mouseY);
                return true;
            }

            // Double-click on a chat pin toggles tracking it.
            if (pin != null && click.method_74245() == 0 && isDouble)
            {
                Poi asPoi = pin.toPoi();

                // Pins are compared with equals, through their marker form.
                if (asPoi.equals(pois.tracked()))
                {
                    pois.stopTracking();
                }
                else
                {
                    pois.track(asPoi);
                }

                // Reset so the next click cannot pair with this one.
                this.lastClickTime = 0L;
                return true;
            }
        }

        if (pois.isActive() && click.method_74245() == 0)
        {
            int rowY = buttonRowY();

            if (mouseX >= atlasButtonX() && mouseX < atlasButtonX() + 56 && mouseY >= rowY && mouseY < rowY + 14)
            {
                this.field_22787.method_1507(new AtlasScreen(this));
                return true;
            }

            if (mouseX >= guildsButtonX() && mouseX < guildsButtonX() + 58 && mouseY >= rowY && mouseY < rowY + 14)
            {
                WynnmapConfig config = WynnmapConfig.get();
                // Flips the territory overlay and saves the config right away, the same as the G
                // key.
                config.territoryOverlay = !config.territoryOverlay;
                config.save();
                return true;
            }

            if (mouseX >= poiButtonX() && mouseX < poiButtonX() + 50 && mouseY >= rowY && mouseY < rowY + 14)
            {
                poiPanelOpen = !poiPanelOpen;
                return true;
            }

            if (mouseX >= areaButtonX() && mouseX < areaButtonX() + AREA_BTN_W && mouseY >= rowY && mouseY < rowY + 14)
            {
                switchArea(viewArea == WynncraftTerritories.Area.VOID
                    ? WynncraftTerritories.Area.MAINLAND
                    : WynncraftTerritories.Area.VOID);
                return true;
            }

            if (trackedChest() != null)
            {
                int crX = chestRunButtonX();
                int crW = this.field_22793.method_1727(chestRunLabel()) + 12;

                if (mouseX >= crX && mouseX < crX + crW && mouseY >= rowY && mouseY < rowY + 14)
                {
                    WynnmapConfig config = WynnmapConfig.get();

                    // Off <-> last used mode.
                    if (config.chestChain == WynnmapConfig.ChestChain.OFF)
                    {
                        config.chestChain = config.lastChestChain;
                        MapFeedback.show("Chest run on - " + config.chestChain.fullLabel());
                    }
                    else
                    {
                        config.lastChestChain = config.chestChain;
                        config.chestChain = WynnmapConfig.ChestChain.OFF;
                        MapFeedback.show("Chest run off");
                    }

                    config.save();
                    return true;
                }
            }

            // Any other left click on the open panel goes to it and is consumed, so it never
            // reaches the map.
            if (poiPanelOpen && mouseX >= panelX())
            {
                handlePanelClick(pois, mouseX, mouseY);
                return true;
            }

            // Double-click zooms into a cluster or toggles tracking of a marker.
            if (isDouble && pois.isLoaded())
            {
                Cluster cluster = clusterAt(mouseX, mouseY);

                if (cluster != null)
                {
                    this.camX = cluster.worldX();
                    this.camZ = cluster.worldZ();
                    // Double-clicking a label centres on it and zooms to at least 1.25, where the
                    // label fades away and its markers show.
                    setZoomAnimated(Math.max(this.targetZoom, CITY_EXPAND_ZOOM), cluster.worldX(), cluster.worldZ());
                    this.lastClickTime = 0L;
                    return true;
                }

                Poi target = poiAt(pois, mouseX, mouseY);

                if (target != null)
                {
                    // Markers are compared by identity here. Double-clicking the tracked marker
                    // stops tracking it, and any other marker becomes the tracked one.
                    if (target == pois.tracked())
                    {
                        pois.stopTracking();
                    }
                    else
                    {
                        pois.track(target);
                    }

                    this.lastClickTime = 0L;
                    return true;
                }
            }
        }

        return super.method_25402(click, doubled);
    }

    /** "?" button in the bottom-left corner; hovering shows a keybind reference above it. */
    private void renderHelpButton(class_332 context, int mouseX, int mouseY)
    {
        // A 14-pixel "?" button 6 pixels from the bottom-left corner. The key list is built only
        // while it is hovered.
        int size = 14;
        int x = 6;
        int y = this.field_22790 - size - 6;
        boolean hovered = mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
        WynnUi.button(context, x, y, x + size, y + size, hovered);
        context.method_25300(this.field_22793, "?", x + size / 2, y + 4, hovered ? WynnUi.GOLD : WynnUi.TEXT_DIM);

        if (!hovered) return;

        boolean pois = WynncraftPois.get().isActive();
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Drag", "Pan the map"});
        rows.add(new String[]{"Scroll", "Zoom in / out"});
        rows.add(new String[]{"Middle-click", "Copy coordinates"});
        rows.add(new String[]{"Right-click", "Options menu"});

        // Keys that need POI data are listed only while that data is active, matching the checks
        // in the key handler.
        if (pois) rows.add(new String[]{"Double-click", "Track a marker"});

        rows.add(new String[]{"Space", "Center on player"});

        if (pois)
        {
            rows.add(new String[]{"Enter", "Focus search"});
            rows.add(new String[]{"Up / Down", "Pick suggestion"});
            rows.add(new String[]{"N", "New waypoint at cursor"});
            rows.add(new String[]{"A", "Atlas"});
            rows.add(new String[]{"P", "POI filters"});
            rows.add(new String[]{"G", "Guild territories"});
        }

        rows.add(new String[]{"M / Esc", "Close map"});

        int lineHeight = 11;
        int columnGap = 12;
        int keyColumn = 0;
        int actionColumn = 0;

        for (String[] row : rows)
        {
            keyColumn = Math.max(keyColumn, this.field_22793.method_1727(row[0]));
            actionColumn = Math.max(actionColumn, this.field_22793.method_1727(row[1]));
        }

        // Panel width is the widest key plus a 12-pixel gap plus the widest action, with 11 pixels
        // of padding on each side. The panel sits 2 pixels above the button.
        int panelWidth = 11 + keyColumn + columnGap + actionColumn + 11;
        int panelHeight = rows.size() * lineHeight + 15;
        int panelY = y - 2 - panelHeight;
        WynnUi.panel(context, x, panelY, x + panelWidth, panelY + panelHeight);

        int keyX = x + 11;
        int actionX = keyX + keyColumn + columnGap;
        int textY = panelY + 8;

        for (String[] row : rows)
        {
            context.method_25303(this.field_22793, row[0], keyX, textY, WynnUi.GOLD);
            context.method_25303(this.field_22793, row[1], actionX, textY, WynnUi.TEXT_DIM);
            textY += lineHeight;
        }
    }

    /** Cursor is within 9px of the player arrow. */
    private boolean overPlayerArrow(int mouseX, int mouseY)
    {
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return false;

        // Uses the current position, not the tick-interpolated one the arrow is drawn at. The test
        // is a 9-pixel box, not a circle.
        double ax = screenX(this.field_22787.field_1724.method_23317());
        double ay = screenY(this.field_22787.field_1724.method_23321());

        return Math.abs(mouseX - ax) <= 9.0 && Math.abs(mouseY - ay) <= 9.0;
    }

    private void shareLocation(String command, Poi waypoint)
    {
        shareLocation(command, waypoint.name(), waypoint.x(), waypoint.z());
    }

    /** Shares a location through the party ("p") or guild ("g") chat command. */
    private void shareLocation(String command, String name, int x, int z)
    {
        if (this.field_22787 == null || this.field_22787.field_1724 == null || this.field_22787.method_1562() == null) return;

        // The message is "name [x, z]", sent as command text through method_45730. Any command
        // other than "p" is reported as guild in the feedback.
        String message = name + " [" + x + ", " + z + "]";
        this.field_22787.method_1562().method_45730(command + " " + message);
        MapFeedback.show("Shared " + name + " to " + ("p".equals(command) ? "party" : "guild"));
    }

    /** Copies the coordinates to the clipboard as "X Y Z", or "X Z" when Y is unknown. */
    private void copyCoordinates(int x, Integer y, int z)
    {
        // For example, (10, 64, -3) gives "10 64 -3", and a null Y gives "10 -3". The notice runs
        // even without a client, but the copy itself needs one.
        this.copiedText = y != null ? x + " " + y + " " + z : x + " " + z;
        this.copiedUntilMs = System.currentTimeMillis() + 2000L;

        if (this.field_22787 != null)
        {
            this.field_22787.field_1774.method_1455(this.copiedText);
        }
    }

    /** Builds the context menu for what's under the cursor. */
    private void openContextMenu(int mouseX, int mouseY)
    {
        WynncraftPois pois = WynncraftPois.get();
        this.contextMenuConfirmRow = -1;
        List<ContextEntry> entries = new ArrayList<>();
        Poi target = poiAt(pois, mouseX, mouseY);
        // Priority: marker, then the player arrow, a chat pin, a photo, else empty ground.
        ChatPins.Pin pin = target == null ? chatPinAt(mouseX, mouseY) : null;
        PhotoStore.Photo photo = target == null && pin == null ? photoAt(mouseX, mouseY) : null;

        if (target != null)
        {
            // The tracked state is captured when the menu opens, so the entry does what its label
            // said even if tracking changes before the click.
            boolean isTracked = target.equals(pois.tracked());
            // Y is boxed, and null when the marker has none, so the copy falls back to "X Z".
            Integer targetY = target.hasY() ? target.y() : null;
            entries.add(new ContextEntry(isTracked ? "Stop tracking" : "Track this", () ->
            {
                if (isTracked) pois.stopTracking();
                else pois.track(target);
            }));
            entries.add(ContextEntry.DIVIDER);

            if (target.typeKey().equals("waypoint"))
            {
                entries.add(new ContextEntry("Edit waypoint...", () -> this.field_22787.method_1507(new WaypointEditScreen(this, target))));
                entries.add(ContextEntry.DIVIDER);
                entries.add(new ContextEntry("Copy coordinates", () -> copyCoordinates(target.x(), targetY, target.z())));
                entries.add(new ContextEntry("Share to party", () -> shareLocation("p", target)));
                entries.add(new ContextEntry("Share to guild", () -> shareLocation("g", target)));
                entries.add(ContextEntry.DIVIDER);
                // Marked destructive, so it needs the confirm click. It also stops tracking if the
                // deleted waypoint was tracked.
                entries.add(new ContextEntry("Delete waypoint", () ->
                {
                    Waypoints.get().remove(target);
                    if (target.equals(pois.tracked())) pois.stopTracking();
                }, true));
            }
            else
            {
                entries.add(new ContextEntry("Copy coordinates", () -> copyCoordinates(target.x(), targetY, target.z())));
                entries.add(ContextEntry.DIVIDER);
                // Hide just this marker, or the whole type.
                entries.add(new ContextEntry("Hide this marker", () ->
                {
                    pois.hidePoi(target);
                    MapFeedback.show("Marker hidden - restore from the map's right-click menu");
                }));
                entries.add(new ContextEntry("Hide all: " + Poi.labelFor(target.typeKey()), () -> pois.setTypeVisible(target.typeKey(), false)));

                // Chest markers can be deleted from the atlas.
                if (target.typeKey().startsWith("chest_t"))
                {
                    entries.add(ContextEntry.DIVIDER);
                    entries.add(new ContextEntry("Delete chest marker", () ->
                    {
                        ChestAtlas.get().remove(target);
                        if (target.equals(pois.tracked())) pois.stopTracking();
                    }, true));
                }
            }
        }
        else if (this.field_22787 != null && this.field_22787.field_1724 != null && overPlayerArrow(mouseX, mouseY))
        {
            // Player block coordinates are floored once at open time. The entries then use that
            // spot even if the player moves before clicking.
            int px = (int) Math.floor(this.field_22787.field_1724.method_23317());
            int py = (int) Math.floor(this.field_22787.field_1724.method_23318());
            int pz = (int) Math.floor(this.field_22787.field_1724.method_23321());
            entries.add(new ContextEntry("New waypoint here...", () -> this.field_22787.method_1507(
                new WaypointEditScreen(this, "", px, py, pz, null))));
            entries.add(ContextEntry.DIVIDER);
            entries.add(new ContextEntry("Copy coordinates", () -> copyCoordinates(px, null, pz)));
            entries.add(new ContextEntry("Share to party", () -> shareLocation("p", "My location", px, pz)));
            entries.add(new ContextEntry("Share to guild", () -> shareLocation("g", "My location", px, pz)));
        }
        else if (pin != null)
        {
            ChatPins.Pin picked = pin;
            boolean pinTracked = picked.toPoi().equals(pois.tracked());
            entries.add(new ContextEntry(pinTracked ? "Stop tracking" : "Track marker", () ->
            {
                if (pinTracked) pois.stopTracking();
                else pois.track(picked.toPoi());
            }));
            entries.add(ContextEntry.DIVIDER);
            entries.add(new ContextEntry("Save as waypoint...", () ->
            {
                Integer wy = picked.hasY() ? picked.y() : null;
                this.field_22787.method_1507(new WaypointEditScreen(this, picked.label(), picked.x(), wy, picked.z(),
                    () ->
                    {
                        if (picked.toPoi().equals(pois.tracked())) pois.stopTracking();
                        ChatPins.remove(picked);
                    }));
            }));
            entries.add(ContextEntry.DIVIDER);
            entries.add(new ContextEntry("Copy coordinates", () -> copyCoordinates(picked.x(), picked.hasY() ? picked.y() : null, picked.z())));
            entries.add(ContextEntry.DIVIDER);
            entries.add(new ContextEntry("Dismiss marker", () -> ChatPins.remove(picked)));
        }
        else if (photo != null)
        {
            PhotoStore.Photo picked = photo;
            entries.add(new ContextEntry("New waypoint here...", () -> openWaypointEditor(picked.x(), picked.z())));
            entries.add(ContextEntry.DIVIDER);
            entries.add(new ContextEntry("Copy coordinates", () -> copyCoordinates(picked.x(), null, picked.z())));
            entries.add(ContextEntry.DIVIDER);
            entries.add(new ContextEntry("Remove photo", () -> PhotoStore.remove(picked), true));
        }
        else
        {
            // Empty ground uses the floored block under the cursor, captured now for every entry.
            int blockX = (int) Math.floor(worldX(mouseX));
            int blockZ = (int) Math.floor(worldZ(mouseY));
            entries.add(new ContextEntry("New waypoint here...", () -> openWaypointEditor(blockX, blockZ)));
            entries.add(new ContextEntry("Temporary marker here", () -> ChatPins.addManual(blockX, blockZ)));
            entries.add(ContextEntry.DIVIDER);
            entries.add(new ContextEntry("Copy coordinates", () -> copyCoordinates(blockX, null, blockZ)));
            entries.add(ContextEntry.DIVIDER);

            int hiddenCount = pois.sessionHiddenCount();
            // The restore entry appears only when markers were hidden this session. The label
            // reads "marker" or "markers" depending on the count.
            if (hiddenCount > 0)
            {
                entries.add(new ContextEntry("Restore " + hiddenCount + " hidden marker" + (hiddenCount == 1 ? "" : "s"),
                    () ->
                    {
                        pois.clearSessionHidden();
                        MapFeedback.show("Hidden markers restored");
                    }));
            }

            String areaName = this.viewArea == WynncraftTerritories.Area.VOID ? "void" : "mainland";
            // Exports the area currently viewed, using its bounds. The exporter's return value is
            // shown as feedback.
            entries.add(new ContextEntry("Export " + areaName + " map (PNG)", () ->
                MapFeedback.show(MapExporter.export(this.field_22787, WynncraftTerritories.get().boundsFor(this.viewArea), areaName))));
        }

        int widest = 0;
        // Height is the padding plus each entry's row or divider height, and width is the widest
        // label plus 24. For example, a widest label of 80 gives a width of 104.
        this.contextMenuHeight = CONTEXT_MENU_PAD * 2;

        for (ContextEntry entry : entries)
        {
            if (entry.isDivider())
            {
                this.contextMenuHeight += CONTEXT_DIVIDER_HEIGHT;
                continue;
            }

            widest = Math.max(widest, this.field_22793.method_1727(entry.label()));
            this.contextMenuHeight += CONTEXT_ROW_HEIGHT;
        }

        this.contextMenuWidth = widest + 24;
        // Pulled left or up so the menu stays 4 pixels inside the screen when opened near the
        // right or bottom edge.
        this.contextMenuX = Math.min(mouseX, this.field_22789 - this.contextMenuWidth - 4);
        this.contextMenuY = Math.min(mouseY, this.field_22790 - this.contextMenuHeight - 4);
        this.contextMenu = entries;
    }

    /** Row index under the cursor among the open menu's entries, -1 for dividers/outside. */
    private int contextMenuRowAt(double x, double y)
    {
        if (this.contextMenu == null) return -1;
        if (x < this.contextMenuX || x >= this.contextMenuX + this.contextMenuWidth) return -1;

        int rowY = this.contextMenuY + CONTEXT_MENU_PAD;

        for (int i = 0; i < this.contextMenu.size(); i++)
        {
            boolean divider = this.contextMenu.get(i).isDivider();
            int rowHeight = divider ? CONTEXT_DIVIDER_HEIGHT : CONTEXT_ROW_HEIGHT;
            // Walks the same heights the menu was sized with. A divider or a point outside every
            // row returns -1.
            if (y >= rowY && y < rowY + rowHeight) return divider ? -1 : i;
            rowY += rowHeight;
        }

        return -1;
    }

    private void openWaypointEditor(int worldX, int worldZ)
    {
        if (this.field_22787 != null)
        {
            this.field_22787.method_1507(new WaypointEditScreen(this, worldX, worldZ));
        }
    }

    /** Chat pin under the cursor within the 7px pick radius; nearest on overlap. */
    private ChatPins.Pin chatPinAt(int mouseX, int mouseY)
    {
        ChatPins.Pin best = null;
        // Nearest pin with a squared distance under 49, that is, within 7 pixels.
        double bestDistance = 49.0;

        for (ChatPins.Pin pin : ChatPins.pins())
        {
            double dx = mouseX - screenX(pin.x() + 0.5);
            double dy = mouseY - screenY(pin.z() + 0.5);
            double distance = dx * dx + dy * dy;

            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = pin;
            }
        }

        return best;
    }

    /** First photo within 7px of the cursor. */
    private PhotoStore.Photo photoAt(int mouseX, int mouseY)
    {
        for (PhotoStore.Photo photo : PhotoStore.photos())
        {
            double dx = mouseX - screenX(photo.x() + 0.5);
            double dy = mouseY - screenY(photo.z() + 0.5);

            // The first photo at or within 7 pixels, in list order, not the nearest.
            if (dx * dx + dy * dy <= 49.0) return photo;
        }

        return null;
    }

    /** POI under the cursor, nearest on overlaps; the tracked marker stays reachable past the filter. */
    private Poi poiAt(WynncraftPois pois, int mouseX, int mouseY)
    {
        // Tests the drawn markers first, then the tracked marker if it is revealed. The tracked
        // marker replaces the current best only when it is strictly closer.
        Poi best = null;
        double bestDistance = 49.0;

        for (DrawnPoi drawn : this.lastDrawnPois)
        {
            double dx = mouseX - drawn.screenX();
            double dy = mouseY - drawn.screenY();
            double distance = dx * dx + dy * dy;

            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = drawn.poi();
            }
        }

        // The tracked marker counts only where it's revealed.
        Poi tracked = pois.tracked();

        if (tracked != null && isPoiRevealed(tracked))
        {
            double sx = screenX(tracked.x() + 0.5);
            double sy = screenY(tracked.z() + 0.5);
            double distance = (mouseX - sx) * (mouseX - sx) + (mouseY - sy) * (mouseY - sy);

            if (distance < bestDistance)
            {
                best = tracked;
            }
        }

        return best;
    }

    /**
     * Panel clicks: Show/Hide all in the header, the tracked row at y 30-42
     * stops tracking, the scrollbar starts a drag, the ">" column tracks the
     * type's closest marker, and anywhere else on a row toggles the type.
     */
    private void handlePanelClick(WynncraftPois pois, int mouseX, int mouseY)
    {
        int px = panelX();

        // The header band from 18 to 28 holds Show all and Hide all. A click between them does
        // nothing but is still consumed.
        if (mouseY >= 18 && mouseY < 28)
        {
            int showAllWidth = this.field_22793.method_1727("[Show all]");
            int hideAllX = px + 12 + showAllWidth;

            if (mouseX >= px + 6 && mouseX < px + 6 + showAllWidth)
            {
                pois.showAll();
            }
            else if (mouseX >= hideAllX && mouseX < hideAllX + this.field_22793.method_1727("[Hide all]"))
            {
                pois.hideAll();
            }

            return;
        }

        // The tracked line at 30 to 42 stops tracking. Without a tracked marker, the band falls
        // through to the checks below.
        if (mouseY >= 30 && mouseY < 42 && pois.tracked() != null)
        {
            pois.stopTracking();
            return;
        }

        if (!pois.isLoaded() || mouseY < PANEL_HEADER_HEIGHT) return;

        List<String> types = pois.types();
        int visRows = visiblePanelRows();

        // Grab the list's scrollbar; the drag handler keeps scrolling until release.
        if (types.size() > visRows && mouseX >= this.field_22789 - 9 && mouseY < this.field_22790)
        {
            this.draggingPanelScroll = true;
            this.panelScroll = WynnUi.scrollFromDrag(mouseY, PANEL_HEADER_HEIGHT, this.field_22790, types.size(), visRows);
            return;
        }

        // Uses the eased scroll, so the click hits the row as drawn. For example, a click 40
        // pixels below the header with panelScrollAnim at 3 gives floor(2.5 + 3) = row 5.
        int row = (int) Math.floor((mouseY - PANEL_HEADER_HEIGHT) / (double) PANEL_ROW_HEIGHT + this.panelScrollAnim);

        if (row < 0 || row >= types.size()) return;

        String type = types.get(row);

        // The ">" column tracks the closest marker of the type; elsewhere toggles visibility.
        if (mouseX >= this.field_22789 - 22 && mouseX < this.field_22789 - 10 && this.field_22787 != null && this.field_22787.field_1724 != null)
        {
            Poi closest = pois.findClosest(type, this.field_22787.field_1724.method_23317(), this.field_22787.field_1724.method_23321());

            if (closest != null)
            {
                pois.track(closest);
            }
            else if (type.startsWith("chest_t"))
            {
                MapFeedback.show(ChestAtlas.get().noReadyMessage(type));
            }
            else
            {
                MapFeedback.show("No " + Poi.labelFor(type) + " markers to track");
            }
        }
        else
        {
            pois.setTypeVisible(type, !pois.isTypeVisible(type));
        }
    }

    @Override
    public boolean method_25406(class_11909 click)
    {
        // Releasing any button ends a scrollbar drag.
        this.draggingPanelScroll = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY)
    {
        // A held scrollbar thumb scrolls the list; any other drag inside the open
        // POI panel is swallowed so it doesn't pan the map.
        if (this.draggingPanelScroll)
        {
            List<String> types = WynncraftPois.get().types();
            this.panelScroll = WynnUi.scrollFromDrag(click.comp_4799(), PANEL_HEADER_HEIGHT, this.field_22790, types.size(), visiblePanelRows());
            return true;
        }

        // Drags on the open panel are consumed, so they never pan the map.
        if (poiPanelOpen && click.comp_4798() >= panelX()) return true;

        if (this.searchField != null && this.searchField.method_25370() && isOverSearchField(click.comp_4798(), click.comp_4799()))
        {
            return super.method_25403(click, deltaX, deltaY); // drag-select text
        }

        if (click.method_74245() == 0)
        {
            // Pans by the drag divided by zoom. For example, 10 pixels at zoom 2 moves 5 blocks.
            // The anchor moves with the camera, so easing that is still running keeps the pan
            // instead of snapping back.
            this.camX -= deltaX / this.zoom;
            this.camZ -= deltaY / this.zoom;
            this.zoomAnchorWorldX -= deltaX / this.zoom;
            this.zoomAnchorWorldZ -= deltaY / this.zoom;
            return true;
        }

        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount)
    {
        // Any scroll closes the context menu, since its target may move.
        this.contextMenu = null; // the world underneath moves
        if (verticalAmount == 0.0)
        {
            // Horizontal-only scrolls go to the default handling.
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        if (poiPanelOpen && mouseX >= panelX() && WynncraftPois.get().isActive())
        {
            // Over the panel, each scroll step moves one row, clamped to the list.
            this.panelScroll -= (int) Math.signum(verticalAmount);
            int max = Math.max(0, WynncraftPois.get().types().size() - visiblePanelRows());
            this.panelScroll = class_3532.method_15340(this.panelScroll, 0, max);
            return true;
        }

        // Either shift key gives a finer zoom step.
        boolean fine = class_3675.method_15987(this.field_22787.method_22683(), 340) || class_3675.method_15987(this.field_22787.method_22683(), 344);
        // Each step multiplies the target by 1.25 or 0.8, or by 1.08 and its inverse with shift
        // held. Steps compound on the target, not the eased zoom, so two quick steps from 1 aim at
        // 1.5625.
        double factor = fine ? (verticalAmount > 0 ? 1.08 : 1.0 / 1.08) : (verticalAmount > 0 ? 1.25 : 0.8);
        // Eased toward instead of jumped to.
        this.targetZoom = class_3532.method_15350(this.targetZoom * factor, MIN_ZOOM, MAX_ZOOM);

        // The anchor is the world point under the cursor at the current eased zoom. The render
        // override then keeps that point under the cursor while the zoom eases.
        this.zoomAnchorWorldX = this.camX + (mouseX - this.field_22789 / 2.0) / this.zoom;
        this.zoomAnchorWorldZ = this.camZ + (mouseY - this.field_22790 / 2.0) / this.zoom;
        this.zoomAnchorScreenX = mouseX;
        this.zoomAnchorScreenY = mouseY;

        return true;
    }

    @Override
    public boolean method_25404(class_11908 input)
    {
        // Escape closes the context menu; with nothing open it falls through
        // to closing the map itself.
        if (this.contextMenu != null && input.comp_4795() == 256)
        {
            this.contextMenu = null;
            return true;
        }

        // N opens a new waypoint editor at the block under the cursor.
        if (input.comp_4795() == 78 && (this.searchField == null || !this.searchField.method_25370()) && WynncraftPois.get().isActive())
        {
            // Uses the cursor position from the last frame and floors it to a block.
            openWaypointEditor((int) Math.floor(worldX(this.lastMouseX)), (int) Math.floor(worldZ(this.lastMouseY)));
            return true;
        }

        if (this.searchField != null && this.searchField.method_25370())
        {
            if (input.comp_4795() == 257 || input.comp_4795() == 335) // enter jumps to the highlighted match
            {
                // Enter jumps to the selected row, clamped into the list, then drops focus. With
                // no suggestions it only drops focus.
                if (!this.suggestions.isEmpty()) jumpToSuggestion(this.suggestions.get(class_3532.method_15340(this.selectedSuggestion, 0, this.suggestions.size() - 1)));
                this.searchField.method_25365(false);
                this.method_25395(null);
                return true;
            }

            if (input.comp_4795() == 264 && !this.suggestions.isEmpty()) // down cycles suggestions
            {
                // Up and down wrap around. For example, with 5 rows, down from row 4 goes to 0,
                // and up from row 0 goes to 4.
                this.selectedSuggestion = (this.selectedSuggestion + 1) % this.suggestions.size();
                return true;
            }

            if (input.comp_4795() == 265 && !this.suggestions.isEmpty()) // up cycles suggestions
            {
                this.selectedSuggestion = (this.selectedSuggestion - 1 + this.suggestions.size()) % this.suggestions.size();
                return true;
            }

            // Escape backs out of the field first; with nothing focused the next
            // escape closes the map.
            if (input.comp_4795() == 256)
            {
                this.searchField.method_25365(false);
                this.method_25395(null);
                return true;
            }

            // Other keys go to the default handling, which passes them to the focused field, so
            // letters like N or P type instead of acting.
            return super.method_25404(input); // typing goes to the field
        }

        if (input.comp_4795() == 257 || input.comp_4795() == 335) // enter opens the search
        {
            if (this.searchField != null)
            {
                // Enter on the map moves the screen's focus to the field and marks the field
                // focused.
                this.method_25395(this.searchField); // the screen's focus moves to the field
                this.searchField.method_25365(true);
                return true;
            }
        }

        // The map key closes the screen through method_25419.
        if (WynnmapClient.openMapKey.method_1417(input))
        {
            method_25419();
            return true;
        }

        if (input.comp_4795() == 32) // Space centres on the player
        {
            centerOnPlayer();
            return true;
        }

        // This key opens the atlas screen. Like the P and G keys below, it works only while POI
        // data is active.
        if (input.comp_4795() == 65 && WynncraftPois.get().isActive())
        {
            this.field_22787.method_1507(new AtlasScreen(this));
            return true;
        }

        if (input.comp_4795() == 80 && WynncraftPois.get().isActive()) // P opens the POI menu
        {
            poiPanelOpen = !poiPanelOpen;
            return true;
        }

        if (input.comp_4795() == 71 && WynncraftPois.get().isActive())
        {
            WynnmapConfig config = WynnmapConfig.get(); // G toggles guild territories
            config.territoryOverlay = !config.territoryOverlay;
            config.save();
            return true;
        }

        return super.method_25404(input);
    }

}
