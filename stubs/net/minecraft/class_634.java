package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/**
 * Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the connection to
 * the server. Commands typed by the player run as client commands first (Fabric's hook); the ones
 * the client does not know, and chat lines, are kept as "sent to the server". Game messages
 * arriving from the server pass through Fabric's receive events into the HUD.
 */
public class class_634 {
    private final class_310 client;
    private final List<String> sentToServer = new ArrayList<>();

    public class_634(class_310 client) {
        this.client = client;
    }

    /** sendChatCommand: {@code command} is typed without its slash. */
    public void method_45730(String command) {
        if (!ClientCommandManager.executeCommand(command)) {
            sentToServer.add("/" + command);
        }
    }

    /** Every command and chat line that went to the server, oldest first. */
    public List<String> sentToServer() {
        return Collections.unmodifiableList(sentToServer);
    }

    /**
     * Host: a game message arrives from the server. ALLOW_GAME may drop it, MODIFY_GAME rewrites
     * it, GAME sees it, then it is shown above the hotbar (overlay) or in chat.
     */
    public void receiveGameMessage(class_2561 message, boolean overlay) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) {
            return;
        }
        message = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, overlay);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        if (overlay) {
            client.field_1705.setOverlayMessage(message);
        } else {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}
