package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's drawing surface (no renderer here): it writes down, as lines of text, the texts,
 * buttons and tooltip drawn, so a run can read the screen. Filled rectangles leave no line.
 */
public final class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        drawn.add("text " + x + "," + y + " " + text);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x - font.width(text.getString()) / 2, y, color);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        List<String> texts = new ArrayList<>();
        for (Component line : lines) {
            texts.add(line.getString());
        }
        drawn.add("tooltip " + x + "," + y + " " + String.join(" | ", texts));
    }

    public void button(Button button) {
        drawn.add("button " + button.getX() + "," + button.getY() + " " + button.getWidth() + "x" + button.getHeight()
                + " [" + button.getMessage().getString() + "]" + (button.active ? "" : " inactive"));
    }

    public List<String> drawn() {
        return drawn;
    }
}
