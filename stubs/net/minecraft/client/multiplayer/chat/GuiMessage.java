package net.minecraft.client.multiplayer.chat;

import net.minecraft.util.FormattedCharSequence;

/** Stand-in for a chat message as the chat HUD shows it: only its laid-out line. */
public final class GuiMessage {
    private GuiMessage() {
    }

    public record Line(FormattedCharSequence content) {
    }
}
