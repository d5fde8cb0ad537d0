package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Stand-in for Fabric API's ClientCommandManager: builder shortcuts, the active client dispatcher,
 * and (the host's part, done by Fabric internally) building the dispatcher by firing
 * {@link ClientCommandRegistrationCallback#EVENT} and running a typed command line.
 */
public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /** Host: builds a fresh dispatcher, lets every registration listener add to it, and makes it active. */
    public static CommandDispatcher<FabricClientCommandSource> rebuildDispatcher() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new Object());
        activeDispatcher = dispatcher;
        return dispatcher;
    }

    /**
     * Host: runs a command line typed without its slash, as Fabric does. Returns false when the
     * client dispatcher does not know the command (unknown command or argument), so the line would
     * go to the server; any other failure is reported through the source's sendError and counts
     * as handled.
     */
    public static boolean executeCommand(String command) {
        if (activeDispatcher == null) {
            return false;
        }
        FabricClientCommandSource source = new FabricClientCommandSource(class_310.method_1551());
        try {
            activeDispatcher.execute(command, source);
            return true;
        } catch (CommandSyntaxException e) {
            if (e.isUnknownCommand()) {
                return false;
            }
            source.sendError(class_2561.method_43470(e.getMessage()));
            return true;
        } catch (RuntimeException e) {
            source.sendError(class_2561.method_43470(String.valueOf(e.getMessage())));
            return true;
        }
    }
}
