package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Stand-in for Fabric Loader: the config dir is {@code <game dir>/config}; the host run or a test sets the game dir. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("run");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
