package com.wynntils.screens.maps;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Stand-in for Wynntils' main map screen: a plain screen of that class name, which Wynnmap
 * recognises by name when it opens.
 */
public class MainMapScreen extends class_437 {
    public MainMapScreen() {
        super(class_2561.method_43470("Main Map"));
    }
}
