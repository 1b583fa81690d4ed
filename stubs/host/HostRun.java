package host;

import com.galberia.chattranslator.mixin.ChatHudAccessor;
import com.galberia.chattranslator.mixin.ChatHudMixin;
import com.galberia.chattranslator.mixin.ChatScreenMixin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Host run: a stand-in for Fabric Loader, Mixin and Minecraft's window, which can't be had here.
 * It loads the mod from fabric.mod.json, plays Mixin's part by reflection (each @Inject handler runs at its
 * target method and point, each accessor reaches the member its annotation names), and turns typed commands
 * into chat lines, key presses, clicks and frames on a 480x270 window, printing what is drawn.
 */
public final class HostRun {
    private final Minecraft minecraft;
    private final List<Method> handlers = new ArrayList<>();
    private final List<ModMenuApi> modMenuEntrypoints = new ArrayList<>();

    public HostRun(Path gameDir) throws IOException, ReflectiveOperationException {
        FabricLoader.getInstance().setGameDir(gameDir);
        this.minecraft = new Minecraft(new Gui(new HostChat()), new Font(), new Window(480, 270));

        JsonObject mod = readJson("fabric.mod.json");
        // Mixin configs are read as plain names, and only their client lists are applied; Mixin
        // also applies a config's common mixins list.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = readJson(config.getAsString());
            for (JsonElement name : mixins.getAsJsonArray("client")) {
                loadMixin(Class.forName(mixins.get("package").getAsString() + "." + name.getAsString()));
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Entrypoints are read only as class-name strings; Fabric also accepts objects naming an
        // adapter and a value, which getAsString rejects.
        for (JsonElement name : entrypoints.getAsJsonArray("modmenu")) {
            modMenuEntrypoints.add((ModMenuApi) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        HostRun host = new HostRun(Path.of(args.length > 0 ? args[0] : "run"));
        out.println("host ready: chat, open, type, key, render, close, settings, click, scroll, wait");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                out.println("> " + line.trim());
                out.print(host.run(line));
            }
        }
    }

    /** Runs one typed command and the client tasks queued before and after it; returns what it prints. */
    public String run(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        StringBuilder out = new StringBuilder();
        Screen before = minecraft.screen;
        minecraft.runTasks();
        switch (words[0]) {
            case "chat":
                minecraft.gui.getChat().addMessage(Component.literal(rest),
                        new MessageSignature(rest.getBytes(StandardCharsets.UTF_8)), null);
                break;
            case "open":
                minecraft.setScreen(new HostChatScreen());
                break;
            case "type":
                if (minecraft.screen instanceof HostChatScreen chatScreen) {
                    chatScreen.input().setValue(rest);
                } else {
                    out.append("the chat screen is not open\n");
                }
                break;
            case "key":
                int modifiers = words.length > 2 && words[2].equals("ctrl") ? GLFW.GLFW_MOD_CONTROL : 0;
                boolean handled = minecraft.screen != null
                        && minecraft.screen.keyPressed(new KeyEvent(Integer.parseInt(words[1]), 0, modifiers));
                minecraft.runTasks();
                out.append("key ").append(rest).append(handled ? ": handled\n" : ": not handled\n");
                if (minecraft.screen instanceof HostChatScreen chatScreen) {
                    out.append("input: ").append(chatScreen.input().getValue()).append('\n');
                }
                break;
            case "render":
                if (minecraft.screen == null) {
                    out.append("no screen is open\n");
                    break;
                }
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                int mouseX = words.length > 2 ? Integer.parseInt(words[1]) : 0;
                int mouseY = words.length > 2 ? Integer.parseInt(words[2]) : 0;
                minecraft.screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
                if (minecraft.screen instanceof HostChatScreen chatScreen) {
                    out.append("input: ").append(chatScreen.input().getValue()).append('\n');
                }
                for (String drawn : graphics.drawn()) {
                    out.append(drawn).append('\n');
                }
                break;
            case "close":
                minecraft.setScreen(null);
                break;
            case "settings":
                minecraft.setScreen(modMenuEntrypoints.get(0).getModConfigScreenFactory().create(minecraft.screen));
                break;
            case "click":
                boolean pressed = minecraft.screen != null
                        && minecraft.screen.mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                out.append(pressed ? "pressed\n" : "nothing to press there\n");
                break;
            case "scroll":
                if (minecraft.screen != null) {
                    minecraft.screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0.0D,
                            Double.parseDouble(words[3]));
                }
                break;
            case "wait":
                Thread.sleep(Long.parseLong(words[1]));
                break;
            default:
                out.append("commands: chat <text> | open | type <text> | key <glfw code> [ctrl] | render [x y]"
                        + " | close | settings | click x y | scroll x y amount | wait ms\n");
        }
        minecraft.runTasks();
        if (minecraft.screen != before) {
            out.append("screen: ").append(minecraft.screen == null ? "none"
                    : minecraft.screen instanceof HostChatScreen ? "chat" : minecraft.screen.getClass().getSimpleName())
                    .append('\n');
        }
        return out.toString();
    }

    private JsonObject readJson(String resource) throws IOException {
        try (Reader reader = new InputStreamReader(
                HostRun.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // Each @Inject handler must match a method of the mixin's target: its parameters less the callback.
    private void loadMixin(Class<?> mixin) throws NoSuchMethodException {
        // Only the first target is used, though @Mixin may list several, and the check matches
        // name and parameter types but ignores the descriptor's return type.
        Class<?> target = mixin.getAnnotation(org.spongepowered.asm.mixin.Mixin.class).value()[0];
        for (Method handler : mixin.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            if (inject != null) {
                Class<?>[] parameters = handler.getParameterTypes();
                target.getDeclaredMethod(inject.method().split("\\(")[0], Arrays.copyOf(parameters, parameters.length - 1));
                handler.setAccessible(true);
                handlers.add(handler);
            }
        }
    }

    /** Plays Mixin's part: runs the handlers that the mixins of self inject into method at point. */
    private CallbackInfo inject(Object self, String method, String point, boolean returnsValue, Object... args) {
        CallbackInfo callback = returnsValue ? new CallbackInfoReturnable<Boolean>() : new CallbackInfo();
        Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
        handlerArgs[args.length] = callback;
        // Every matching handler runs even after one cancels, unlike Mixin, where a cancelled
        // callback returns from the target before later injections at that point.
        for (Method handler : handlers) {
            Inject inject = handler.getAnnotation(Inject.class);
            if (handler.getDeclaringClass().isInstance(self) && inject.at().value().equals(point)
                    && inject.method().split("\\(")[0].equals(method)) {
                try {
                    handler.invoke(self, handlerArgs);
                } catch (InvocationTargetException error) {
                    throw new IllegalStateException(handler.getName() + " failed", error.getCause());
                } catch (IllegalAccessException error) {
                    throw new IllegalStateException(error);
                }
            }
        }
        return callback;
    }

    /** The chat screen as Mixin leaves it: ChatScreen's methods with the mod's handlers injected. */
    private final class HostChatScreen extends ChatScreenMixin {
        HostChatScreen() {
            super(Component.literal("Chat"));
            this.input = new EditBox() {
                // The game's chat screen hears each edit of its input.
                @Override
                public void setValue(String value) {
                    super.setValue(value);
                    inject(HostChatScreen.this, "onEdited", "TAIL", false, getValue());
                }
            };
        }

        EditBox input() {
            return input;
        }

        /**
         * Builds no widgets, unlike ChatScreen, whose init creates its input box; here the box
         * comes from the constructor and only the handlers run.
         */
        @Override
        protected void init() {
            inject(this, "init", "TAIL", false);
        }

        @Override
        public void removed() {
            inject(this, "removed", "TAIL", false);
        }

        /**
         * Without a cancelling handler, the key is reported as unhandled, unlike ChatScreen, which
         * handles keys such as Enter and Escape itself.
         */
        @Override
        public boolean keyPressed(KeyEvent keyInput) {
            CallbackInfo callback = inject(this, "keyPressed", "HEAD", true, keyInput);
            return callback.isCancelled() && Boolean.TRUE.equals(((CallbackInfoReturnable<?>) callback).getReturnValue());
        }

        /**
         * Only what the handlers draw is recorded, unlike ChatScreen, which also renders its input
         * box.
         */
        @Override
        public void extractRenderState(GuiGraphicsExtractor drawContext, int mouseX, int mouseY, float delta) {
            inject(this, "extractRenderState", "TAIL", false, drawContext, mouseX, mouseY, delta);
        }
    }

    /** The chat HUD as Mixin leaves it: the accessor's members reach what their annotations name. */
    private final class HostChat extends ChatComponent implements ChatHudAccessor {
        /**
         * Handlers run on this separate object, not on the chat HUD as under Mixin, so a handler's
         * this is not the ChatComponent.
         */
        private final Object hook = new ChatHudMixin() {
        };

        @Override
        public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
            super.addMessage(message, signature, tag);
            inject(hook, "addMessage", "TAIL", false, message, signature, tag);
        }

        @Override
        public boolean isChatFocused() {
            return minecraft.screen instanceof HostChatScreen;
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<GuiMessage.Line> chattranslator$getVisibleMessages() {
            return (List<GuiMessage.Line>) reach("chattranslator$getVisibleMessages");
        }

        @Override
        public int chattranslator$getScrolledLines() {
            return (Integer) reach("chattranslator$getScrolledLines");
        }

        @Override
        public double chattranslator$invokeGetScale() {
            return (Double) reach("chattranslator$invokeGetScale");
        }

        @Override
        public int chattranslator$invokeGetWidth() {
            return (Integer) reach("chattranslator$invokeGetWidth");
        }

        @Override
        public int chattranslator$invokeGetLineHeight() {
            return (Integer) reach("chattranslator$invokeGetLineHeight");
        }

        /**
         * An empty annotation value fails here, unlike Mixin, which then infers the target from
         * the method name.
         */
        private Object reach(String accessorMethod) {
            try {
                Method method = ChatHudAccessor.class.getMethod(accessorMethod);
                Accessor accessor = method.getAnnotation(Accessor.class);
                if (accessor != null) {
                    Field field = ChatComponent.class.getDeclaredField(accessor.value());
                    field.setAccessible(true);
                    return field.get(this);
                }
                Method invoked = ChatComponent.class.getDeclaredMethod(method.getAnnotation(Invoker.class).value());
                invoked.setAccessible(true);
                return invoked.invoke(this);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(error);
            }
        }
    }
}
