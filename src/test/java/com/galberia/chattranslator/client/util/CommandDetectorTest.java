/*
 * Tests the detector that spots commands, links, coordinates, bare nicknames and symbol-heavy
 * text, and that pulls the message out of a chat command.
 */
package com.galberia.chattranslator.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandDetectorTest {
    @Test
    void recognisesCommandsUrlsCoordinatesNicknamesAndSymbols() {
        CommandDetector detector = new CommandDetector();

        // Leading spaces are allowed, but the slash must be the first visible character.
        assertTrue(detector.isCommand("  /msg Bob hi"));
        assertFalse(detector.isCommand("hi /msg"));

        assertTrue(detector.containsUrl("see https://example.org"));
        assertTrue(detector.containsUrl("WWW.example.org"));
        assertFalse(detector.containsUrl("example dot org"));

        // Two or three numbers count as coordinates, with commas, decimals and minus signs
        // allowed; four numbers do not.
        assertTrue(detector.isLikelyCoordinates("100 64 -200"));
        assertTrue(detector.isLikelyCoordinates("12.5, -7"));
        assertFalse(detector.isLikelyCoordinates("1 2 3 4"));

        assertTrue(detector.isLikelyNicknameOnly("@bob"));
        assertTrue(detector.isLikelyNicknameOnly("Steve_42"));
        // A plain capitalised word such as "Hello" is not taken as a nickname, but underscores
        // with digits and mixed case like "xXProXx" are.
        assertTrue(detector.isLikelyNicknameOnly("xXProXx"));
        assertFalse(detector.isLikelyNicknameOnly("Hello"));
        assertFalse(detector.isLikelyNicknameOnly("Steve 42"));

        assertTrue(detector.isMostlySymbolsOrDigits("12345"));
        // "a!!!" is three symbols out of four and counts; "ok!!" is two out of four and does not.
        assertTrue(detector.isMostlySymbolsOrDigits("a!!!"));
        assertFalse(detector.isMostlySymbolsOrDigits("ok!!"));
    }

    @Test
    void takesTheMessageOfACommandAsItsPayload() {
        CommandDetector detector = new CommandDetector();

        assertEquals("see you later", detector.extractCommandPayload("/r see you later").getPayload());
        // /msg drops the command and the recipient's name.
        assertEquals("I don't know, it's fine", detector.extractCommandPayload("/msg Bob I don't know, it's fine").getPayload());
        // A quoted part, when present, becomes the payload. An apostrophe inside a word such as
        // "don't" does not open or close a quote.
        assertEquals("I don't know", detector.extractCommandPayload("/msg Bob 'I don't know' ok").getPayload());
        assertEquals("hi", detector.extractCommandPayload("/msg Bob don't say 'hi'").getPayload());
    }
}
