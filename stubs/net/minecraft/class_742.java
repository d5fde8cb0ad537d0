package net.minecraft;

/** Stand-in for Minecraft's AbstractClientPlayerEntity (intermediary class_742): a player as the client sees it. */
public class class_742 extends class_1657 {
}
