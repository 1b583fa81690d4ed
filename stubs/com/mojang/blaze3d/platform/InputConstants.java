package com.mojang.blaze3d.platform;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's key names, so no GLFW natives are needed to name a key. */
public final class InputConstants {
    private InputConstants() {
    }

    public static Key getKey(KeyEvent event) {
        return new Key(event.key());
    }

    public static final class Key {
        private final int keyCode;

        private Key(int keyCode) {
            this.keyCode = keyCode;
        }

        /**
         * Names are fixed English text built from the code alone, unlike Minecraft, which asks
         * GLFW for the current layout's key name or uses translated names.
         */
        public Component getDisplayName() {
            switch (keyCode) {
                case 32:
                    return Component.literal("Space");
                case 256:
                    return Component.literal("Escape");
                case 257:
                    return Component.literal("Enter");
                case 258:
                    return Component.literal("Tab");
                case 259:
                    return Component.literal("Backspace");
                default:
                    break;
            }
            if (keyCode > 32 && keyCode <= 96) {
                // GLFW codes of printable keys are their US-layout characters
                return Component.literal(String.valueOf((char) keyCode));
            }
            if (keyCode >= 290 && keyCode <= 314) {
                return Component.literal("F" + (keyCode - 289));
            }
            return Component.literal("Key " + keyCode);
        }
    }
}
