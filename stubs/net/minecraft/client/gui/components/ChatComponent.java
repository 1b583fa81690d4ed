package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;

/**
 * Stand-in for Minecraft's chat HUD: scale 1, 320 wide, 9 per line, 10 lines a page; each message is one line,
 * newest first. The private members are the ones the mod's accessor reaches; whether the chat screen is open
 * is the host's to say.
 */
public class ChatComponent {
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        String text = message.getString();
        trimmedMessages.add(0, new GuiMessage.Line(sink -> {
            for (int index = 0; index < text.length(); index += Character.charCount(text.codePointAt(index))) {
                if (!sink.accept(index, Style.EMPTY, text.codePointAt(index))) {
                    return false;
                }
            }
            return true;
        }));
    }

    public boolean isChatFocused() {
        return false;
    }

    public int getLinesPerPage() {
        return 10;
    }

    private double getScale() {
        return 1.0D;
    }

    private int getWidth() {
        return 320;
    }

    private int getLineHeight() {
        return 9;
    }
}
