/*
 * Checks keyboard codes for the translate-and-replace binding, falls back to Tab for anything
 * outside the accepted range, and turns a code into a readable label.
 */
package com.galberia.chattranslator.client.util;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

public final class KeyNameHelper {

    private static final int DEFAULT_TRANSLATE_REPLACE_KEY = GLFW.GLFW_KEY_TAB;

    private KeyNameHelper() {
    }

    public static int defaultTranslateReplaceKeyCode() {
        return DEFAULT_TRANSLATE_REPLACE_KEY;
    }

    /**
     * Accepts the contiguous GLFW range from Space through Menu, which excludes GLFW_KEY_UNKNOWN
     * (-1).
     */
    public static boolean isSupportedKeyboardKey(int keyCode) {
        return keyCode >= GLFW.GLFW_KEY_SPACE && keyCode <= GLFW.GLFW_KEY_MENU;
    }

    public static int sanitizeOrDefault(int keyCode) {
        return isSupportedKeyboardKey(keyCode) ? keyCode : DEFAULT_TRANSLATE_REPLACE_KEY;
    }

    /**
     * Tries the game's localized key name first, then GLFW's layout-dependent name in uppercase,
     * which is null for non-printable keys, and last the text Key followed by the code. An
     * unsupported code is shown with the Tab key's name.
     */
    public static String toDisplayName(int keyCode) {
        int safeKeyCode = sanitizeOrDefault(keyCode);

        String localized = InputConstants.getKey(new KeyEvent(safeKeyCode, 0, 0)).getDisplayName().getString();
        if (localized != null && !localized.isBlank()) {
            return localized;
        }

        String glfwName = GLFW.glfwGetKeyName(safeKeyCode, 0);
        if (glfwName != null && !glfwName.isEmpty()) {
            return glfwName.toUpperCase(Locale.ROOT);
        }

        return "Key " + safeKeyCode;
    }
}
