/*
 * Client entry point that wires every Wynnmap subsystem into Fabric and game events: key bindings,
 * chunk-load queueing, the world-change reset, one end-of-tick loop, chat hooks, client commands,
 * HUD layers, world-marker rendering and a resource-reload hook. The config is loaded first, and
 * the five key fields are assigned before any handler that reads them is registered, so the tick
 * loop and isMapKeyHeld never see them unset once events fire. Per-tick and per-frame work runs
 * through guarded, which shares one set of failed subsystem names for the whole session.
 * Subsystems talk to each other only through their own singletons; this class just decides when
 * each one runs.
 */
package dev.welbero.wynnmap;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.welbero.wynnmap.config.WynnmapConfig;
import dev.welbero.wynnmap.map.MapManager;
import dev.welbero.wynnmap.poi.ChatCoords;
import dev.welbero.wynnmap.poi.ChestAtlas;
import dev.welbero.wynnmap.poi.DeathTracker;
import dev.welbero.wynnmap.poi.WynncraftCities;
import dev.welbero.wynnmap.poi.WynncraftPois;
import dev.welbero.wynnmap.poi.WynncraftTerritories;
import dev.welbero.wynnmap.render.AfkScreensaver;
import dev.welbero.wynnmap.render.AutoZoom;
import dev.welbero.wynnmap.render.MinimapHud;
import dev.welbero.wynnmap.render.OffscreenMarkerHud;
import dev.welbero.wynnmap.render.WorldMapScreen;
import dev.welbero.wynnmap.render.WorldMarkerRenderer;
import dev.welbero.wynnmap.scan.BlockColorCache;
import dev.welbero.wynnmap.scan.ChunkScanner;
import dev.welbero.wynnmap.util.ChatBadge;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;

/**
 * Fabric runs onInitializeClient once at client start; all other members here are static and
 * shared with the callbacks it registers.
 */
public class WynnmapClient implements ClientModInitializer {
    public static final String MOD_ID = "wynnmap";
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MOD_ID);

    // Per-tick and per-frame subsystems run through this guard so one failing
    // subsystem can't take the whole mod down; each distinct failure is logged
    // once per session instead of once per tick.
    private static final java.util.Set<String> FAILED_SUBSYSTEMS = new java.util.HashSet<>();

    // Whether Wynntils is installed; enables the Wynntils compat paths.
    public static final boolean WYNNTILS_LOADED =
            FabricLoader.getInstance().isModLoaded("wynntils");

    /**
     * This reads openMapKey, so it only works after onInitializeClient has registered that
     * binding. It is called from the Wynntils screen hook to decide whether a freshly opened
     * Wynntils map should be swapped for ours.
     */
    private static boolean isMapKeyHeld(net.minecraft.class_310 client) {
        // getBoundKeyOf returns the key actually in effect, so a rebind in
        // Controls is honoured; only a bound keyboard key that is currently
        // pressed counts.
        net.minecraft.class_3675.class_306 key =
                net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.getBoundKeyOf(openMapKey);
        return key.method_1442() == net.minecraft.class_3675.class_307.field_1668
                && key.method_1444() != net.minecraft.class_3675.field_16237.method_1444()
                && net.minecraft.class_3675.method_15987(client.method_22683(), key.method_1444());
    }

    /**
     * Only Exception is caught, so an Error still propagates. A name that has already failed stays
     * in the set for the rest of the session, so later failures under it are swallowed without a
     * log line. Names are plain strings: "warchat" and "attacks" both reach AttackTimers but are
     * logged separately.
     */
    public static void guarded(String name, Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            // Set.add returns true only the first time a name is inserted, so the stack trace is
            // logged once per name.
            if (FAILED_SUBSYSTEMS.add(name)) {
                LOGGER.error("Wynnmap subsystem '{}' threw (further failures logged once per session)", name, e);
            }
        }
    }

    /**
     * Same as guarded, but for a check that yields a boolean: a throw is logged once per name and
     * the caller gets false.
     */
    public static boolean guardedGet(String name, java.util.function.BooleanSupplier task) {
        try {
            return task.getAsBoolean();
        } catch (Exception e) {
            if (FAILED_SUBSYSTEMS.add(name)) {
                LOGGER.error("Wynnmap subsystem '{}' threw (further failures logged once per session)", name, e);
            }
            return false;
        }
    }

    /**
     * These stay null until onInitializeClient assigns them; the tick handler and isMapKeyHeld
     * dereference them.
     */
    public static net.minecraft.class_304 openMapKey;
    public static net.minecraft.class_304 toggleMinimapKey;
    public static net.minecraft.class_304 peekMapKey;
    public static net.minecraft.class_304 zoomInKey;
    public static net.minecraft.class_304 zoomOutKey;

    @Override
    public void onInitializeClient() {
        // load the config before anything else reads it
        WynnmapConfig.get();
        // One category, id "wynnmap:main", is shared by all five bindings below.
        net.minecraft.class_304.class_11900 category = net.minecraft.class_304.class_11900.method_74698(
                net.minecraft.class_2960.method_60655(MOD_ID, "main"));
        // Defaults are M, H, Z, keypad plus and keypad minus. The user can rebind them, which is
        // why isMapKeyHeld asks for the bound key rather than assuming M.
        openMapKey = net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(
                new net.minecraft.class_304("key.wynnmap.open_map", net.minecraft.class_3675.class_307.field_1668, GLFW.GLFW_KEY_M, category));
        toggleMinimapKey = net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(
                new net.minecraft.class_304("key.wynnmap.toggle_minimap", net.minecraft.class_3675.class_307.field_1668, GLFW.GLFW_KEY_H, category));
        peekMapKey = net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(
                new net.minecraft.class_304("key.wynnmap.peek_map", net.minecraft.class_3675.class_307.field_1668, GLFW.GLFW_KEY_Z, category));
        zoomInKey = net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(
                new net.minecraft.class_304("key.wynnmap.zoom_in", net.minecraft.class_3675.class_307.field_1668, GLFW.GLFW_KEY_KP_ADD, category));
        zoomOutKey = net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(
                new net.minecraft.class_304("key.wynnmap.zoom_out", net.minecraft.class_3675.class_307.field_1668, GLFW.GLFW_KEY_KP_SUBTRACT, category));

        // photos layer on the world map
        dev.welbero.wynnmap.api.WynnmapApi.registerWorldMapLayer(new dev.welbero.wynnmap.photos.PhotoLayer());

        // Chunks are only queued here; ChunkScanner does the actual work later, inside its guarded
        // tick.
        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) -> ChunkScanner.get().enqueue(chunk.method_12004()));

        // On a world change, chat pins, tracking, session-hidden markers, attack timers and
        // content tracking are all reset, so nothing from the previous world shows in the new one.
        dev.welbero.wynnmap.map.MapManager.onWorldChanged(() -> {
            dev.welbero.wynnmap.poi.ChatPins.clear();
            WynncraftPois.get().stopTracking();
            WynncraftPois.get().clearSessionHidden();
            // world change: drop the per-world tracked state
            dev.welbero.wynnmap.poi.AttackTimers.get().clear();
            dev.welbero.wynnmap.poi.ContentTracker.get().clear();
        });

        // When Wynntils' main map opens while our map key is held, swap it
        // for our world map on the next tick.
        if (WYNNTILS_LOADED) {
            // AFTER_INIT fires for every screen. The match is by class name, so no Wynntils type
            // is referenced at compile time.
            ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
                if (!screen.getClass().getName().equals("com.wynntils.screens.maps.MainMapScreen")
                        || client.field_1687 == null
                        || !isMapKeyHeld(client)) {
                    return;
                }
                // The swap is deferred instead of done inside the init callback.
                client.execute(() -> {
                    // The queued task replaces only the exact screen instance that was opened; if
                    // it has already been closed or replaced, the task does nothing.
                    if (client.field_1755 == screen) {
                        client.method_1507(new WorldMapScreen());
                    }
                });
            });
        }

        // Each tick drains key presses first and then runs the subsystems in a fixed order;
        // Onboarding runs last, after the map and markers it checks have already ticked.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Looping until method_1436 returns false handles every press that was queued, not
            // just one.
            while (openMapKey.method_1436()) {
                if (client.field_1687 != null && client.field_1755 == null) {
                    client.method_1507(new WorldMapScreen());
                }
            }
            // Each press flips visible and saves, so two presses in one tick cancel each other out
            // but still write the config twice.
            while (toggleMinimapKey.method_1436()) {
                WynnmapConfig config = WynnmapConfig.get();
                config.visible = !config.visible;
                config.save();
            }

            while (zoomInKey.method_1436()) adjustMinimapZoom(0.25);
            while (zoomOutKey.method_1436()) adjustMinimapZoom(-0.25);

            // Each subsystem has its own guard name, so one that throws does not stop the ones
            // after it in the same tick.
            guarded("photos", () -> dev.welbero.wynnmap.photos.ScreenshotWatcher.tick(client));
            guarded("map", () -> MapManager.get().tick(client));
            guarded("scanner", () -> ChunkScanner.get().tick(client));
            guarded("pois", () -> WynncraftPois.get().tick(client));
            guarded("deaths", () -> DeathTracker.tick(client));
            guarded("chests", () -> ChestAtlas.get().tick(client));
            guarded("attacks", () -> dev.welbero.wynnmap.poi.AttackTimers.get().tick(client));
            guarded("content", () -> dev.welbero.wynnmap.poi.ContentTracker.get().tick(client));
            guarded("cities", () -> WynncraftCities.get().tick(client));
            guarded("territories", () -> WynncraftTerritories.get().tick(client));
            guarded("autozoom", () -> AutoZoom.tick(client));
            guarded("preloader", () -> dev.welbero.wynnmap.map.MapPreloader.get().tick(client));
            guarded("backups", () -> dev.welbero.wynnmap.map.BackupManager.tick(client));
            guarded("chatpins", () -> dev.welbero.wynnmap.poi.ChatPins.tick(client));
            guarded("onboarding", () -> Onboarding.tick(client));
        });

        // Coordinates in game chat become click-to-pin links; overlay messages are left alone.
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) ->
                overlay ? message : ChatCoords.linkCoordinates(message));
        // Overlay messages are skipped here too, so only regular game chat reaches the war-chat
        // parser.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (overlay) return;
            guarded("warchat", () -> dev.welbero.wynnmap.poi.AttackTimers.get().onChatMessage(message));
        });
        // The coordinate and screenshot commands register themselves; the three commands below are
        // defined inline.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            ChatCoords.registerCommand(dispatcher);
            dev.welbero.wynnmap.photos.ScreenshotWatcher.registerCommand(dispatcher);

            // Integer block coordinates are centred with +0.5, so "/wynnmapview 100 -20" opens the
            // map centred at 100.5, -19.5.
            dispatcher.register(ClientCommandManager.literal("wynnmapview")
                    .then(ClientCommandManager.argument("x", IntegerArgumentType.integer())
                            .then(ClientCommandManager.argument("z", IntegerArgumentType.integer())
                                    .executes(ctx -> {
                                        int x = IntegerArgumentType.getInteger(ctx, "x");
                                        int z = IntegerArgumentType.getInteger(ctx, "z");
                                        net.minecraft.class_310 client = ctx.getSource().getClient();
                                        // Opening the screen is queued through method_63588, and
                                        // field_1687 is checked again when the task runs, not when
                                        // the command is parsed.
                                        client.method_63588(() -> {
                                            if (client.field_1687 != null) {
                                                client.method_1507(new WorldMapScreen(x + 0.5, z + 0.5));
                                            }
                                        });
                                        // Brigadier treats a positive return as success; 1 is
                                        // returned even if the queued screen is never opened.
                                        return 1;
                                    })
                            )
                    )
            );

            // Feedback is sent before the reload starts, and every progress text from
            // WynncraftPois.reload is posted to chat with the same badge.
            dispatcher.register(ClientCommandManager.literal("wynnmapreload")
                    .executes(ctx -> {
                        ctx.getSource().sendFeedback(ChatBadge.message("Redownloading markers..."));
                        net.minecraft.class_310 client = ctx.getSource().getClient();
                        WynncraftPois.get().reload(client,
                                text -> client.field_1705.method_1743().method_1812(ChatBadge.message(text)));
                        return 1;
                    })
            );

            // toggles the world map's perf overlay
            dispatcher.register(ClientCommandManager.literal("wynnmapperf")
                    .executes(ctx -> {
                        // showPerf is a static flag on WorldMapScreen, so the toggle lasts for the
                        // session and applies to the next map that opens.
                        WorldMapScreen.showPerf = !WorldMapScreen.showPerf;
                        ctx.getSource().sendFeedback(ChatBadge.message(
                                "Map perf overlay: " + (WorldMapScreen.showPerf ? "ON" : "OFF")
                                        + " (open the map with M)"));
                        return 1;
                    })
            );
        });

        // shut the map manager down on quit
        ClientLifecycleEvents.CLIENT_STOPPING.register(client ->
                dev.welbero.wynnmap.map.MapManager.get().shutdown());

        // The minimap is drawn on top of the vanilla layers; method_60637(false) supplies the
        // partial-tick value that MinimapHud.render receives.
        HudElementRegistry.addLast(net.minecraft.class_2960.method_60655(MOD_ID, "minimap"), (drawContext, tickCounter) ->
                guarded("minimap", () -> MinimapHud.render(drawContext, tickCounter.method_60637(false)))
        );
        // the AFK screensaver is drawn right after the vanilla title layer
        HudElementRegistry.attachElementAfter(VanillaHudElements.TITLE_AND_SUBTITLE,
                net.minecraft.class_2960.method_60655(MOD_ID, "afk_screensaver"), (drawContext, tickCounter) ->
                guarded("screensaver", () -> AfkScreensaver.render(drawContext))
        );
        // added after the minimap, so it draws above it
        HudElementRegistry.addLast(net.minecraft.class_2960.method_60655(MOD_ID, "offscreen_marker"), (drawContext, tickCounter) ->
                guarded("offmarker", () -> OffscreenMarkerHud.render(drawContext))
        );

        // world-anchored markers
        net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents.END_MAIN.register(context ->
                guarded("markers", () -> WorldMarkerRenderer.render(context)));

        // This listener runs on every client resource reload, not only at start-up.
        ResourceManagerHelper.get(net.minecraft.class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public net.minecraft.class_2960 getFabricId() {
                // This id names the listener within Fabric's reload system.
                return net.minecraft.class_2960.method_60655(MOD_ID, "block_color_cache");
            }

            // Cached block colours and POI icons are cleared before the scanner is told anything,
            // so any work it starts sees empty caches.
            @Override
            public void method_14491(net.minecraft.class_3300 resourceManager) {
                BlockColorCache.get().clear();
                dev.welbero.wynnmap.poi.PoiIcons.clear();

                // The callback receives only the resource manager, so the client is fetched here;
                // with no world loaded, the scanner is left alone.
                net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
                if (client != null && client.field_1687 != null) {
                    ChunkScanner.get().onWorldChanged(client);
                }
            }
        });
    }

    /**
     * The new zoom passes through method_15350 with bounds 0.5 and 4.0, and is saved only if it
     * changed. For example, 3.9 plus 0.25 gives 4.0, which is saved; a second press gives 4.0
     * again, so nothing is written.
     */
    private static void adjustMinimapZoom(double delta) {
        WynnmapConfig config = WynnmapConfig.get();
        double adjusted = net.minecraft.class_3532.method_15350(config.zoom + delta, 0.5, 4.0);
        if (adjusted != config.zoom) {
            config.zoom = adjusted;
            config.save();
        }
    }
}
