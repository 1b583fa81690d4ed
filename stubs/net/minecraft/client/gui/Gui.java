package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/** Stand-in for the in-game HUD: only its chat. */
public final class Gui {
    private final ChatComponent chat;

    public Gui(ChatComponent chat) {
        this.chat = chat;
    }

    public ChatComponent getChat() {
        return chat;
    }
}
