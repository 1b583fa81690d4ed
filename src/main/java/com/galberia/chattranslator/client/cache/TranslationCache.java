package com.galberia.chattranslator.client.cache;

import com.galberia.chattranslator.client.lang.DetectedLanguage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least recently used translations, keyed by text and both languages.
 * Worker threads and the client thread share it, so every call holds the lock.
 */
public final class TranslationCache {
    private final Map<String, String> entries;

    public TranslationCache(int maxSize) {
        this.entries = new LinkedHashMap<String, String>(16, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized String get(String text, DetectedLanguage source, DetectedLanguage target) {
        return entries.get(key(text, source, target));
    }

    public synchronized void put(String text, DetectedLanguage source, DetectedLanguage target, String translation) {
        entries.put(key(text, source, target), translation);
    }

    public synchronized void clear() {
        entries.clear();
    }

    // Language names hold no NUL, so the key is unambiguous whatever the text holds.
    private String key(String text, DetectedLanguage source, DetectedLanguage target) {
        return source + "\u0000" + target + "\u0000" + text;
    }
}
