package net.minecraft.network.chat;

/** Stand-in for Minecraft's text style, handed to a FormattedCharSink with each character. */
public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
