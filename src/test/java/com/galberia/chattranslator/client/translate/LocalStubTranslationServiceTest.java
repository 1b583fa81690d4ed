/*
 * Tests the dictionary-based local translator on known phrases, partly known and unknown text, and
 * an unusable target.
 */
package com.galberia.chattranslator.client.translate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.DebugLogger;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class LocalStubTranslationServiceTest {
    /**
     * Runnable::run runs each job on the calling thread, so join returns at once.
     */
    private final LocalStubTranslationService stub =
            new LocalStubTranslationService(Runnable::run, new DebugLogger(LogManager.getLogger("test"), () -> false));

    @Test
    void translatesFromItsDictionaryAndMarksWhatItDoesNotKnow() {
        // Extra spaces and case do not stop a match, and trailing punctuation is dropped
        // ("спасибо!!" gives "thanks").
        assertEquals("how are you", translate("Как   дела", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
        assertEquals("хорошая игра", translate("good game", DetectedLanguage.ENGLISH, DetectedLanguage.RUSSIAN));
        assertEquals("thanks", translate("спасибо!!", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
        // Words that are found are translated and the rest are kept, so "привет всем" gives "hi
        // всем".
        assertEquals("hi всем", translate("привет всем", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
        // Text with no dictionary match comes back unchanged, prefixed with the target's code in
        // brackets.
        assertEquals("[EN] абракадабра", translate("абракадабра", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
        assertEquals("[DE] привет", translate("привет", DetectedLanguage.RUSSIAN, DetectedLanguage.GERMAN));
        // An UNKNOWN target makes the result a failure rather than a marked copy.
        assertFalse(stub.translate(request("привет", DetectedLanguage.RUSSIAN, DetectedLanguage.UNKNOWN)).join().isSuccess());
    }

    private String translate(String text, DetectedLanguage source, DetectedLanguage target) {
        return stub.translate(request(text, source, target)).join().getTranslatedText();
    }

    private TranslationRequest request(String text, DetectedLanguage source, DetectedLanguage target) {
        // The same text is passed as both of the first two arguments.
        return new TranslationRequest(text, text, source, target, TranslationDirection.AUTO);
    }
}
