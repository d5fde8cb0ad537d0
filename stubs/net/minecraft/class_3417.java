package net.minecraft;

/** Stand-in for Minecraft's SoundEvents (intermediary class_3417): the sounds the mod plays. */
public class class_3417 {
    /** ENTITY_PLAYER_LEVELUP */
    public static final class_3414 field_14709 = new class_3414(class_2960.method_60656("entity.player.levelup"));
    /** UI_BUTTON_CLICK */
    public static final class_3414 field_15015 = new class_3414(class_2960.method_60656("ui.button.click"));
}
