package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Stand-in for Fabric API's FabricClientCommandSource: the source of a client command; feedback
 * and errors go to the chat HUD (errors in red), as in Fabric.
 */
public class FabricClientCommandSource {
    private final class_310 client;

    public FabricClientCommandSource(class_310 client) {
        this.client = client;
    }

    public class_310 getClient() {
        return client;
    }

    public void sendFeedback(class_2561 message) {
        client.field_1705.method_1743().method_1812(message);
    }

    public void sendError(class_2561 message) {
        client.field_1705.method_1743().method_1812(
                class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
