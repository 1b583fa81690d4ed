package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for the Minecraft client (the game is not served here): its HUD, font, window and screen,
 * and the client thread's task queue, which {@link #execute} fills and the host run drains with {@link #runTasks}.
 */
public final class Minecraft {
    private static volatile Minecraft instance;

    public final Gui gui;
    public final Font font;
    public Screen screen;

    private final Window window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Gui gui, Font font, Window window) {
        this.gui = gui;
        this.font = font;
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
