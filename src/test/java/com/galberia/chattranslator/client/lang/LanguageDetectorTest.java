/*
 * Tests that the detector names each supported language from a short sample and leaves mixed, very
 * short, symbol-heavy or unsupported text unknown.
 */
package com.galberia.chattranslator.client.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LanguageDetectorTest {
    private final LanguageDetector detector = new LanguageDetector();

    @Test
    void detectsEachScriptAndTheLanguagesWithinCyrillicAndLatin() {
        assertEquals(DetectedLanguage.RUSSIAN, detector.detect("привет всем"));
        assertEquals(DetectedLanguage.UKRAINIAN, detector.detect("дякую, друже"));
        assertEquals(DetectedLanguage.BELARUSIAN, detector.detect("дзякуй, сябры"));
        assertEquals(DetectedLanguage.KAZAKH, detector.detect("сәлем достар"));
        assertEquals(DetectedLanguage.ENGLISH, detector.detect("hello everyone"));
        assertEquals(DetectedLanguage.SPANISH, detector.detect("hola, gracias amigo"));
        assertEquals(DetectedLanguage.FRENCH, detector.detect("bonjour, merci beaucoup"));
        assertEquals(DetectedLanguage.GERMAN, detector.detect("hallo, danke schön"));
        assertEquals(DetectedLanguage.PORTUGUESE, detector.detect("olá, obrigado pelo jogo"));
        // Chinese, Hindi, Arabic, Japanese and Korean are each told apart by their own script.
        assertEquals(DetectedLanguage.CHINESE, detector.detect("你好世界"));
        assertEquals(DetectedLanguage.HINDI, detector.detect("नमस्ते दोस्तों"));
        assertEquals(DetectedLanguage.ARABIC, detector.detect("مرحبا بالجميع"));
        assertEquals(DetectedLanguage.JAPANESE, detector.detect("こんにちは"));
        assertEquals(DetectedLanguage.KOREAN, detector.detect("안녕하세요"));
    }

    @Test
    void leavesMixedShortAndSymbolTextUnknownButNamesOneLetter() {
        // "hello world" has 10 Latin letters against 9 Cyrillic letters in "привет мир", which is
        // too close to call; against the 6 in "привет", English wins.
        assertEquals(DetectedLanguage.UNKNOWN, detector.detect("hello world привет мир"));
        assertEquals(DetectedLanguage.ENGLISH, detector.detect("hello world привет"));
        // Two letters are too few with the default form. The two-argument form given 1 accepts a
        // single letter, yet "a!!!" stays unknown because most of it is symbols.
        assertEquals(DetectedLanguage.UNKNOWN, detector.detect("hi"));
        assertEquals(DetectedLanguage.UNKNOWN, detector.detect("a!!!", 1));
        // Greek is not a supported language, so it stays unknown.
        assertEquals(DetectedLanguage.UNKNOWN, detector.detect("γεια σου"));
        assertEquals(DetectedLanguage.RUSSIAN, detector.detect("я", 1));
        assertEquals(DetectedLanguage.ENGLISH, detector.detect("a", 1));
    }
}
