package com.galberia.chattranslator.client.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandDetectorTest {
    @Test
    void recognisesCommandsUrlsCoordinatesNicknamesAndSymbols() {
        CommandDetector detector = new CommandDetector();

        assertTrue(detector.isCommand("  /msg Bob hi"));
        assertFalse(detector.isCommand("hi /msg"));

        assertTrue(detector.containsUrl("see https://example.org"));
        assertTrue(detector.containsUrl("WWW.example.org"));
        assertFalse(detector.containsUrl("example dot org"));

        assertTrue(detector.isLikelyCoordinates("100 64 -200"));
        assertTrue(detector.isLikelyCoordinates("12.5, -7"));
        assertFalse(detector.isLikelyCoordinates("1 2 3 4"));

        assertTrue(detector.isLikelyNicknameOnly("@bob"));
        assertTrue(detector.isLikelyNicknameOnly("Steve_42"));
        assertTrue(detector.isLikelyNicknameOnly("xXProXx"));
        assertFalse(detector.isLikelyNicknameOnly("Hello"));
        assertFalse(detector.isLikelyNicknameOnly("Steve 42"));

        assertTrue(detector.isMostlySymbolsOrDigits("12345"));
        assertTrue(detector.isMostlySymbolsOrDigits("a!!!"));
        assertFalse(detector.isMostlySymbolsOrDigits("ok!!"));
    }
}
