package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Minecraft's ChatHud (intermediary class_338): keeps the messages added to chat, oldest first. */
public class class_338 {
    private final List<class_2561> messages = new ArrayList<>();

    /** addMessage */
    public void method_1812(class_2561 message) {
        messages.add(message);
    }

    /** Every message added so far, oldest first. */
    public List<class_2561> messages() {
        return Collections.unmodifiableList(messages);
    }
}
