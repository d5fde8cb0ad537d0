package net.minecraft;

/**
 * Stand-in for Minecraft's Frustum (intermediary class_4604): the camera's view volume handed to
 * the entity render check. The mod only passes it along, so this stand-in holds nothing.
 */
public class class_4604 {
}
