package net.minecraft;

/** Stand-in for Minecraft's text formats: the ones the mod uses. */
public enum ChatFormatting {
    GOLD,
    BOLD,
    WHITE
}
