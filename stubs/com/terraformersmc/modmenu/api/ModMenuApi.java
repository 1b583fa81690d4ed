package com.terraformersmc.modmenu.api;

/** Stand-in for Mod Menu's entrypoint type (Mod Menu is not served here). */
public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
