package net.fabricmc.api;

/** Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint's interface. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
