package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint type (Fabric Loader is not served here). */
public interface ClientModInitializer {
    void onInitializeClient();
}
