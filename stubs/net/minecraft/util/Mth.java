package net.minecraft.util;

/** Stand-in for Minecraft's math helpers that the mod calls. */
public final class Mth {
    private Mth() {
    }

    public static int floor(float value) {
        return (int) Math.floor(value);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }
}
