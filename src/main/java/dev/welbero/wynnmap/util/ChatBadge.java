/*
 * Builds chat text that starts with a badge: one Unicode private-use glyph styled with the FONT
 * identifier and class_124.field_1065, so how the badge looks comes from that font's resources
 * rather than from the text.
 */
package dev.welbero.wynnmap.util;

import net.minecraft.class_11719;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public final class ChatBadge {
    private static final class_2960 FONT = class_2960.method_60655("wynnmap", "badge");
    private static final String PILL = "\uE000";

    private ChatBadge() {}

    public static class_5250 badge() {
        class_5250 pill = class_2561.method_43470(PILL)
                .method_27694(s -> s.method_27704(new class_11719.class_11721(FONT)).method_10977(class_124.field_1065));
        return class_2561.method_43473().method_10852(pill);
    }

    public static class_5250 message(String body) {
        return badge().method_10852(class_2561.method_43470(" " + body));
    }

    /**
     * One space separates the badge from the body, and only the body component gets the colour, so
     * the badge keeps its own style.
     */
    public static class_5250 message(String body, class_124 color) {
        return badge().method_10852(class_2561.method_43470(" " + body).method_27692(color));
    }
}
