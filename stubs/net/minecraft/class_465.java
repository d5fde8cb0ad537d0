package net.minecraft;

/**
 * Stand-in for Minecraft's HandledScreen (intermediary class_465): a container screen, here just
 * its title (the container contents are not modelled). The type parameter stands for the screen
 * handler.
 */
public class class_465<T> extends class_437 {

    public class_465(class_2561 title) {
        super(title);
    }
}
