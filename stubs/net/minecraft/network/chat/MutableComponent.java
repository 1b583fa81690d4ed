package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Stand-in for Minecraft's literal text; the stand-in draws no styles, so withStyle keeps the text as it is. */
public final class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text == null ? "" : text;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public String getString() {
        return text;
    }
}
