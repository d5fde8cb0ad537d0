package net.minecraft;

/**
 * Stand-in for Minecraft's ClickEvent (intermediary class_2558): since 1.21.5 an interface whose
 * variants are records; only the RunCommand variant is built by the mod.
 */
public interface class_2558 {

    /** RunCommand: clicking runs {@code comp_3506} (the command line, with its leading '/'). */
    record class_10609(String comp_3506) implements class_2558 {
    }
}
