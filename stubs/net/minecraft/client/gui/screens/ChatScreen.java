package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's chat screen: its input field and the methods the mod's mixin injects into.
 * Their own bodies (drawing the chat, sending the line) are the game's and are not rebuilt.
 */
public class ChatScreen extends Screen {
    protected EditBox input;

    public ChatScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
    }

    protected void onEdited(String value) {
    }

    @Override
    public void removed() {
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor drawContext, int mouseX, int mouseY, float delta) {
    }
}
