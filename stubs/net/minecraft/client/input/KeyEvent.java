package net.minecraft.client.input;

/** Stand-in for Minecraft's key press: GLFW key code, scan code and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
