package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the local player. Messages
 * sent to it are kept in order (with their overlay flag) and shown as the game does: overlay
 * messages above the hotbar, the rest in the chat HUD.
 */
public class class_746 extends class_742 {
    /** One message sent to the player. */
    public record Message(class_2561 text, boolean overlay) {
    }

    private final class_310 client;
    private final List<Message> messages = new ArrayList<>();

    public class_746(class_310 client) {
        this.client = client;
    }

    /** sendMessage */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(new Message(message, overlay));
        if (client.field_1705 != null) {
            if (overlay) {
                client.field_1705.setOverlayMessage(message);
            } else {
                client.field_1705.method_1743().method_1812(message);
            }
        }
    }

    /** Every message sent to this player, oldest first. */
    public List<Message> messages() {
        return Collections.unmodifiableList(messages);
    }
}
