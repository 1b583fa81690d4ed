/*
 * Selectable translation backends, plus parsing of the raw config value into one of them.
 */
package com.galberia.chattranslator.client.translate;

import java.util.Locale;

public enum TranslationProvider {
    LOCAL_STUB,
    DEEPL,
    LIBRE_TRANSLATE,
    GOOGLE_CLOUD,
    GOOGLE_WEB_FREE;

    /**
     * Input is trimmed and upper-cased with Locale.ROOT, so " deepl " matches DEEPL; null, blank
     * or unmatched text yields LOCAL_STUB, never null.
     */
    public static TranslationProvider fromConfigValue(String rawValue) {
        if (rawValue == null || rawValue.trim().isEmpty()) {
            return LOCAL_STUB;
        }

        String normalized = rawValue.trim().toUpperCase(Locale.ROOT);
        for (TranslationProvider provider : values()) {
            if (provider.name().equals(normalized)) {
                return provider;
            }
        }
        return LOCAL_STUB;
    }
}
