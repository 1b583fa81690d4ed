package net.minecraft.client.multiplayer.chat;

/** Stand-in for the marker the chat HUD puts beside a message (system, modified, ...). */
public final class GuiMessageTag {
}
