/*
 * Keeps only buttons, drawing visible ones and pressing the first active one under a click.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's screen: size, title, buttons; a click presses the button under the mouse. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width;
    public int height;

    private final List<Button> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor drawContext, int mouseX, int mouseY, float delta) {
        for (Button button : renderables) {
            if (button.visible) {
                drawContext.button(button);
            }
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        for (Button button : renderables) {
            if (button.active && button.isMouseOver(mouseX, mouseY)) {
                button.onPress();
                return true;
            }
        }
        return false;
    }

    /**
     * Always false here, unlike Minecraft, which passes the scroll to the child under the mouse.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /**
     * Always false here, unlike Minecraft, which closes the screen on Escape.
     */
    public boolean keyPressed(KeyEvent keyInput) {
        return false;
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
