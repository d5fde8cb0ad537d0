package net.minecraft;

/**
 * Stand-in for Minecraft's ScoreboardEntry (intermediary class_9011): one score of an objective,
 * as its owner (score holder name), value and optional display text. (The real record also
 * carries a number format, which the mod does not read.)
 */
public record class_9011(String comp_2127, int comp_2128, class_2561 comp_2129) {

    /** hidden: owners starting with '#' are hidden from the sidebar, as in Minecraft. */
    public boolean method_55385() {
        return comp_2127.startsWith("#");
    }
}
