package com.terraformersmc.modmenu.api;

/**
 * Stand-in for Mod Menu's ModMenuApi: the "modmenu" entrypoint a mod implements to give its
 * settings screen factory.
 */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
