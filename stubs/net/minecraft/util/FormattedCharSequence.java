package net.minecraft.util;

/** Stand-in for Minecraft's laid-out line of text. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
