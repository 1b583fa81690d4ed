/*
 * Unit tests for the translation cache, covering least-recently-used eviction and keys made of the
 * text plus both languages.
 */
package com.galberia.chattranslator.client.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galberia.chattranslator.client.lang.DetectedLanguage;

import org.junit.jupiter.api.Test;

class TranslationCacheTest {
    @Test
    void evictsTheLeastRecentlyUsedEntryAtCapacity() {
        // With capacity 2, reading "a" makes it the most recently used entry, so putting "c"
        // evicts "b", not "a".
        TranslationCache cache = new TranslationCache(2);
        cache.put("a", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH, "A");
        cache.put("b", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH, "B");
        assertEquals("A", cache.get("a", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));

        cache.put("c", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH, "C");

        assertNull(cache.get("b", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
        assertEquals("A", cache.get("a", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
        assertEquals("C", cache.get("c", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
    }

    @Test
    void keysOnBothLanguagesAndClears() {
        TranslationCache cache = new TranslationCache(10);
        // The same text with another target is a separate entry, and a different source language
        // misses even when the text and target match.
        cache.put("da", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH, "yes");
        cache.put("da", DetectedLanguage.RUSSIAN, DetectedLanguage.GERMAN, "ja");

        assertEquals("yes", cache.get("da", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
        assertEquals("ja", cache.get("da", DetectedLanguage.RUSSIAN, DetectedLanguage.GERMAN));
        assertNull(cache.get("da", DetectedLanguage.UKRAINIAN, DetectedLanguage.ENGLISH));

        cache.clear();
        assertNull(cache.get("da", DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH));
    }
}
