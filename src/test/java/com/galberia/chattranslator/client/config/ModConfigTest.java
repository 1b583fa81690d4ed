/*
 * Checks that sanitize turns a config full of out-of-range or unreadable values into a usable one.
 */
package com.galberia.chattranslator.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModConfigTest {
    @Test
    void sanitizeClampsNumbersAndRepairsLanguagesProviderAndKey() {
        ModConfig raw = ModConfig.defaults();
        raw.cacheSize = 1;
        raw.maxIncomingMessageLength = 100000;
        raw.translationRequestTimeoutMillis = 5;
        raw.enabledSourceLanguages = Arrays.asList("russian", "klingon", "ru", null);
        raw.enabledTargetLanguages = null;
        raw.translateRussianToEnglish = false;
        raw.preferredTargetLanguage = "elvish";
        raw.translationProvider = " deepl ";
        raw.tabTranslateReplaceKeyCode = 999;
        raw.deeplApiKey = null;

        ModConfig clean = raw.sanitize();

        // Numbers are clamped to their range: cache size 1 rises to 50, message length 100000
        // falls to 4000, and a 5 ms timeout rises to 1000.
        assertEquals(50, clean.cacheSize);
        assertEquals(4000, clean.maxIncomingMessageLength);
        assertEquals(1000, clean.translationRequestTimeoutMillis);
        // The four source entries reduce to a single RUSSIAN: case is ignored, the unknown name
        // and the null are dropped, and no duplicate remains.
        assertEquals(List.of("RUSSIAN"), clean.enabledSourceLanguages);
        // No target list: the legacy flags say only English to Russian.
        assertEquals(List.of("RUSSIAN"), clean.enabledTargetLanguages);
        assertEquals("ENGLISH", clean.preferredTargetLanguage);
        // The provider name is trimmed and upper-cased; an unknown preferred target becomes
        // ENGLISH and an invalid key code becomes 258.
        assertEquals("DEEPL", clean.translationProvider);
        assertEquals(258, clean.tabTranslateReplaceKeyCode);
        assertEquals("", clean.deeplApiKey);
    }
}
