package net.minecraft;

/**
 * Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player. Messages
 * sent to it are shown as the game does: overlay messages above the hotbar, the rest in the chat
 * HUD.
 */
public class class_746 extends class_742 {
    private final class_310 client;

    public class_746(class_310 client) {
        this.client = client;
    }

    /** sendMessage */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (client.field_1705 != null) {
            if (overlay) {
                client.field_1705.setOverlayMessage(message);
            } else {
                client.field_1705.method_1743().method_1812(message);
            }
        }
    }
}
