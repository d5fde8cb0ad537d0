package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client singleton. It
 * holds the world, player, open screen, HUD, options, run directory, text and game renderers,
 * window, keyboard (clipboard), sound, resource, texture and block render managers, the entity
 * render dispatcher and the connection. The host creates it once ({@link #class_310(File, class_1041)}), then each loop
 * turn calls {@link #runTasks()} and {@link #method_1574()} (tick) and, per drawn frame,
 * {@link #recordFrame()}.
 */
public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;   // world
    public class_746 field_1724;   // player
    public class_437 field_1755;   // currentScreen
    public class_329 field_1705;   // inGameHud
    public class_315 field_1690;   // options
    public class_327 field_1772;   // textRenderer
    public class_757 field_1773;   // gameRenderer
    public class_239 field_1765;   // crosshairTarget
    public java.io.File field_1697; // runDirectory
    public class_309 field_1774;   // keyboard (clipboard)

    private final Thread thread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int runningTasks;
    private final class_1041 window;
    private final class_3300 resourceManager;
    private final class_1060 textureManager;
    private final class_776 blockRenderManager;
    private final class_1144 soundManager = new class_1144();
    private final class_898 entityRenderDispatcher = new class_898();
    private class_642 currentServerEntry;
    private net.minecraft.server.MinecraftServer server;
    private class_634 networkHandler;
    private int currentFps;
    private int fpsCounter;
    private long nextFpsUpdateMs = System.currentTimeMillis();

    /** A client with the default 854x480 window at GUI scale 2. */
    public class_310(File runDirectory) {
        this(runDirectory, new class_1041(854, 480, 2.0));
    }

    /** Creates the client and makes it the instance; the calling thread becomes the client thread. */
    public class_310(File runDirectory, class_1041 window) {
        this.thread = Thread.currentThread();
        this.field_1697 = runDirectory;
        this.window = window;
        this.field_1690 = new class_315();
        this.field_1705 = new class_329();
        this.field_1772 = new class_327();
        this.field_1773 = new class_757();
        this.field_1774 = new class_309();
        this.resourceManager = new ClassPathResourceManager();
        this.textureManager = new class_1060(resourceManager);
        this.blockRenderManager = new class_776();
        ClientBootstrap.bootstrap();
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /**
     * setScreen: the outgoing screen is told it was removed, held key bindings are released, and
     * the new screen gets the client, the window's scaled size and its init.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /**
     * execute: runs the task at once when called on the client thread outside queued work,
     * otherwise queues it for the client loop (Minecraft's thread executor).
     */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && runningTasks == 0) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Queues the task for the next loop turn, wherever it is called from. */
    public void method_63588(Runnable task) {
        tasks.add(task);
    }

    /** Host, once a loop turn: runs the tasks queued before this call, in order. */
    public void runTasks() {
        int count = tasks.size();
        runningTasks++;
        try {
            for (int i = 0; i < count; i++) {
                Runnable task = tasks.poll();
                if (task == null) {
                    break;
                }
                task.run();
            }
        } finally {
            runningTasks--;
        }
    }

    /** tick: one client tick (20 a second): Fabric's start event, the HUD's timers, Fabric's end event. */
    public void method_1574() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (field_1724 != null) {
            field_1724.resetLastPosition();
        }
        field_1705.tick();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host, once per drawn frame: counts frames for {@link #method_47599()}. */
    public void recordFrame() {
        fpsCounter++;
        long now = System.currentTimeMillis();
        while (now >= nextFpsUpdateMs + 1000L) {
            currentFps = fpsCounter;
            fpsCounter = 0;
            nextFpsUpdateMs += 1000L;
        }
    }

    /** getCurrentFps: frames drawn in the last whole second. */
    public int method_47599() {
        return currentFps;
    }

    /** Host: joins a multiplayer server: sets the server entry, opens the connection, builds client commands. */
    public void connect(class_642 serverEntry) {
        this.currentServerEntry = serverEntry;
        this.server = null;
        this.networkHandler = new class_634(this);
        ClientCommandManager.rebuildDispatcher();
    }

    /** Host: opens a singleplayer world run by an integrated server. */
    public void connectIntegrated(net.minecraft.server.MinecraftServer server) {
        this.currentServerEntry = null;
        this.server = server;
        this.networkHandler = new class_634(this);
        ClientCommandManager.rebuildDispatcher();
    }

    /** Host: leaves the world: no world, player, connection, server entry or integrated server. */
    public void disconnect() {
        this.field_1687 = null;
        this.field_1724 = null;
        this.field_1765 = null;
        this.networkHandler = null;
        this.currentServerEntry = null;
        this.server = null;
    }

    /** Host: the game is closing: Fabric's CLIENT_STOPPING listeners run. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** getResourceManager */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getBlockRenderManager */
    public class_776 method_1541() {
        return blockRenderManager;
    }

    /** getCurrentServerEntry: the multiplayer server joined, or null. */
    public class_642 method_1558() {
        return currentServerEntry;
    }

    /** isIntegratedServerRunning */
    public boolean method_1542() {
        return server != null;
    }

    /** getServer: the integrated server, or null. */
    public net.minecraft.server.MinecraftServer method_1576() {
        return server;
    }

    /** getNetworkHandler: the connection, or null when not in a world. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }
}
