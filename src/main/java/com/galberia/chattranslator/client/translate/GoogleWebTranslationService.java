/*
 * Translates chat text through Google's keyless web translate endpoint on a caller-supplied
 * executor. translate queues translateSync on that executor. translateSync checks the request,
 * builds a GET URL with the languages and text as query parameters, and joins the translated
 * pieces from the nested-array reply. No key or headers are sent, and an unknown source language
 * is sent as "auto". Errors from the request or parsing are logged at debug level and returned as
 * failure results.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.DebugLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class GoogleWebTranslationService implements TranslationService {
    private final Executor executor;
    private final DebugLogger logger;
    private final HttpRequestExecutor http;
    /**
     * Stays empty when unset, and translateSync then uses the default translate_a/single URL.
     */
    private final String endpoint;

    public GoogleWebTranslationService(
            final Executor executor,
            final DebugLogger logger,
            final int timeoutMillis,
            final String endpoint
    ) {
        this.executor = executor;
        this.logger = logger;
        this.http = new HttpRequestExecutor(timeoutMillis);
        this.endpoint = endpoint == null ? "" : endpoint.trim();
    }

    @Override
    public CompletableFuture<TranslationResult> translate(final TranslationRequest request) {
        return CompletableFuture.supplyAsync(() -> translateSync(request), this.executor);
    }

    private TranslationResult translateSync(final TranslationRequest request) {
        if (request == null) {
            return TranslationResult.failure("request_is_null", DetectedLanguage.UNKNOWN, DetectedLanguage.UNKNOWN);
        }
        // No credentials are needed here, so after the null check only blank text or an
        // unsupported target stop the request.
        final String endpointUrl = this.endpoint.isEmpty()
                ? "https://translate.googleapis.com/translate_a/single"
                : this.endpoint;
        final String sourceText = request.getSourceText() == null ? "" : request.getSourceText().trim();
        if (sourceText.isEmpty()) {
            return TranslationResult.success("", request.getSourceLanguage(), request.getTargetLanguage());
        }

        final String sourceCode = this.toLanguageCode(request.getSourceLanguage());
        final String targetCode = this.toLanguageCode(request.getTargetLanguage());
        if (targetCode.isEmpty()) {
            return TranslationResult.failure("unsupported_target_language", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // For the text "hi there", an UNKNOWN source and a target code X, the URL ends with
        // ?client=gtx&sl=auto&tl=X&dt=t&q=hi+there.
        final String requestUrl = endpointUrl
                + "?client=gtx"
                + "&sl=" + this.encode(sourceCode.isEmpty() ? "auto" : sourceCode)
                + "&tl=" + this.encode(targetCode)
                + "&dt=t"
                + "&q=" + this.encode(sourceText);

        try {
            final String json = this.http.get(requestUrl, Collections.<String, String>emptyMap());
            final String translatedText = this.extractTranslatedText(json);
            if (translatedText.isEmpty()) {
                return TranslationResult.failure("google_web_empty_translation", request.getSourceLanguage(), request.getTargetLanguage());
            }
            return TranslationResult.success(translatedText, request.getSourceLanguage(), request.getTargetLanguage());
        } catch (Exception error) {
            this.logger.debug("Google web translate request failed: {}", error.getMessage());
            return TranslationResult.failure("google_web_request_failed", request.getSourceLanguage(), request.getTargetLanguage());
        }
    }

    /**
     * The reply is an array whose first element lists segments, and each segment is an array
     * starting with translated text. For [[["Hello ","..."],["world","..."]]] the result is "Hello
     * world". A null body is parsed as "[]" and gives "".
     */
    private String extractTranslatedText(final String json) {
        final JsonParser parser = new JsonParser();
        final JsonElement rootElement = parser.parse(json == null ? "[]" : json);
        if (!rootElement.isJsonArray()) {
            return "";
        }
        final JsonArray root = rootElement.getAsJsonArray();
        if (root.size() == 0 || !root.get(0).isJsonArray()) {
            return "";
        }

        final JsonArray segments = root.get(0).getAsJsonArray();
        StringBuilder translated = new StringBuilder();
        // Segments that are not arrays, are empty, or start with null are skipped, so one odd
        // segment does not discard the rest.
        for (int index = 0; index < segments.size(); index++) {
            final JsonElement segmentElement = segments.get(index);
            if (!segmentElement.isJsonArray()) {
                continue;
            }
            final JsonArray segment = segmentElement.getAsJsonArray();
            if (segment.size() <= 0) {
                continue;
            }
            final JsonElement textElement = segment.get(0);
            if (textElement == null || textElement.isJsonNull()) {
                continue;
            }
            translated.append(textElement.getAsString());
        }

        // Trimming the joined text turns a whitespace-only reply into "", which the caller reports
        // as google_web_empty_translation.
        return translated.toString().trim();
    }

    /**
     * Returns the ISO code unchanged. Null and UNKNOWN give "", which becomes "auto" when used for
     * the source.
     */
    private String toLanguageCode(final DetectedLanguage language) {
        if (language == null || language == DetectedLanguage.UNKNOWN) {
            return "";
        }
        return language.getIsoCode();
    }

    private String encode(final String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception error) {
            throw new IllegalStateException("UTF-8 encoding is required", error);
        }
    }
}
