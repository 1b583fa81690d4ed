package net.minecraft.client.gui.components;

/** Stand-in for Minecraft's text field: only its text (the stand-in draws no cursor). */
public class EditBox {
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public void moveCursorToEnd(boolean extendSelection) {
    }
}
