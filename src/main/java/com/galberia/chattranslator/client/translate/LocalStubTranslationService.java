/*
 * Produces translations without any network call, using a small English–Russian phrase table built
 * at construction. translate queues translateSync on the executor, which normalizes the text and
 * looks it up in the table for the requested direction when the pair is English→Russian or
 * Russian→English. For any other pair, or on a miss, it returns the original input prefixed with
 * the target's short code in brackets. Every path returns success except a null request or an
 * UNKNOWN target. Both maps are filled once in the constructor and only read afterwards.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.DebugLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class LocalStubTranslationService implements TranslationService {
    private final Executor executor;
    private final DebugLogger logger;
    /**
     * The inverse of russianToEnglish, with both filled by addPair. When a Russian value repeats,
     * the reverse map keeps only the last English phrase, so "привет" maps back to "hi" and
     * "спасибо" maps back to "thanks".
     */
    private final Map<String, String> englishToRussian;
    private final Map<String, String> russianToEnglish;

    public LocalStubTranslationService(final Executor executor, final DebugLogger logger) {
        this.executor = executor;
        this.logger = logger;
        this.englishToRussian = new HashMap<String, String>();
        this.russianToEnglish = new HashMap<String, String>();
        this.registerDictionary();
    }

    @Override
    public CompletableFuture<TranslationResult> translate(final TranslationRequest request) {
        return CompletableFuture.supplyAsync(() -> this.translateSync(request), this.executor);
    }

    private TranslationResult translateSync(final TranslationRequest request) {
        if (request == null) {
            return TranslationResult.failure("request_is_null", DetectedLanguage.UNKNOWN, DetectedLanguage.UNKNOWN);
        }
        final String input = request.getSourceText();
        if (input == null || input.trim().isEmpty()) {
            return TranslationResult.success("", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // Prefers the request's normalized text when it is non-empty. The text is then lowercased
        // and its whitespace collapsed again, so lookups match the keys built by addPair.
        final String normalized = this.normalizeKey(request.getNormalizedSourceText().isEmpty()
                ? request.getSourceText()
                : request.getNormalizedSourceText());
        if (normalized.isEmpty()) {
            return TranslationResult.success("", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // This check runs after the blank-input checks, so blank text with an UNKNOWN target still
        // succeeds with "".
        if (request.getTargetLanguage() == DetectedLanguage.UNKNOWN) {
            this.logger.debug("Skipping translation because target language is UNKNOWN: {}", input);
            return TranslationResult.failure(
                    "target_language_unknown",
                    request.getSourceLanguage(),
                    request.getTargetLanguage()
            );
        }

        // Only these two directions have tables. Any other pair skips the lookup and goes straight
        // to the bracketed fallback.
        Map<String, String> dictionary = null;
        if (request.getSourceLanguage() == DetectedLanguage.ENGLISH && request.getTargetLanguage() == DetectedLanguage.RUSSIAN) {
            dictionary = this.englishToRussian;
        } else if (request.getSourceLanguage() == DetectedLanguage.RUSSIAN && request.getTargetLanguage() == DetectedLanguage.ENGLISH) {
            dictionary = this.russianToEnglish;
        }

        String translated = null;
        if (dictionary != null) {
            translated = this.lookupDictionary(dictionary, normalized);
        }

        if (translated == null || translated.isEmpty()) {
            // The fallback uses the raw input, not the normalized key, so "GG wp" sent to a target
            // with short code X becomes "[X] GG wp".
            translated = "[" + request.getTargetLanguage().getShortCode() + "] " + input;
        }

        return TranslationResult.success(translated, request.getSourceLanguage(), request.getTargetLanguage());
    }

    /**
     * Tries an exact key first, then the key with trailing punctuation removed, then any key
     * followed by a space at the start. For example, "wait..." finds "подожди" at the second step,
     * and "where are you now" becomes "где ты now" at the third, keeping the leading space of the
     * rest.
     */
    private String lookupDictionary(final Map<String, String> dictionary, final String normalizedSource) {
        final String direct = dictionary.get(normalizedSource);
        if (direct != null) {
            return direct;
        }

        final String trimmed = normalizedSource.replaceAll("[!?.,]+$", "");
        if (!trimmed.equals(normalizedSource)) {
            final String byTrimmed = dictionary.get(trimmed);
            if (byTrimmed != null) {
                return byTrimmed;
            }
        }

        // HashMap iteration order decides which key wins if several prefixes fit. This step tests
        // the unstripped text, so "hi there!" becomes "привет there!".
        for (Map.Entry<String, String> entry : dictionary.entrySet()) {
            final String key = entry.getKey();
            if (normalizedSource.startsWith(key + " ")) {
                return entry.getValue() + normalizedSource.substring(key.length());
            }
        }

        return null;
    }

    /**
     * Null gives "", and "  Good   Game " becomes "good game".
     */
    private String normalizeKey(final String value) {
        if (value == null) {
            return "";
        }
        return value.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }

    private void registerDictionary() {
        this.addPair("hello", "привет");
        this.addPair("hi", "привет");
        this.addPair("how are you", "как дела");
        this.addPair("where are you", "где ты");
        this.addPair("come here", "иди сюда");
        this.addPair("wait", "подожди");
        this.addPair("help me", "помоги мне");
        this.addPair("trade", "обмен");
        this.addPair("thank you", "спасибо");
        this.addPair("good game", "хорошая игра");
        this.addPair("thanks", "спасибо");
        this.addPair("go", "пошли");
        this.addPair("yes", "да");
        this.addPair("no", "нет");
    }

    /**
     * Both phrases go through normalizeKey, and a repeated key replaces the earlier entry in that
     * map.
     */
    private void addPair(final String english, final String russian) {
        final String en = this.normalizeKey(english);
        final String ru = this.normalizeKey(russian);
        this.englishToRussian.put(en, ru);
        this.russianToEnglish.put(ru, en);
    }
}
