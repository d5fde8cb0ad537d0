package net.minecraft;

import java.io.IOException;

/** Stand-in for Minecraft's InputSupplier (intermediary class_7367): opens a fresh stream. */
@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;
}
