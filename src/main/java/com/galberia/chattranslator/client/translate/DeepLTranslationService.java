/*
 * Translates chat text through the DeepL v2 HTTP API on a caller-supplied executor. translate
 * hands the request to translateSync on that executor. translateSync checks the request and
 * configuration, maps both languages to DeepL codes, and posts a form-encoded body with the key in
 * an Authorization header to the endpoint chosen by resolveEndpoint. It then reads the first
 * translation from the JSON reply. Errors raised by the HTTP call or the parsing are logged at
 * debug level and returned as failure results that carry short reason codes.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.DebugLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class DeepLTranslationService implements TranslationService {
    private static final String FREE_ENDPOINT = "https://api-free.deepl.com/v2/translate";
    private static final String PRO_ENDPOINT = "https://api.deepl.com/v2/translate";

    private final Executor executor;
    private final DebugLogger logger;
    private final HttpRequestExecutor http;
    private final String apiKey;
    private final String endpointOverride;
    private final boolean useFreeApi;

    public DeepLTranslationService(
            final Executor executor,
            final DebugLogger logger,
            final int timeoutMillis,
            final String apiKey,
            final String endpointOverride,
            final boolean useFreeApi
    ) {
        this.executor = executor;
        this.logger = logger;
        this.http = new HttpRequestExecutor(timeoutMillis);
        // Null becomes "" and surrounding whitespace is trimmed, so translateSync can detect a
        // missing key with a single isEmpty test.
        this.apiKey = apiKey == null ? "" : apiKey.trim();
        // An empty override makes resolveEndpoint fall back to the free or pro URL, depending on
        // useFreeApi.
        this.endpointOverride = endpointOverride == null ? "" : endpointOverride.trim();
        this.useFreeApi = useFreeApi;
    }

    @Override
    public CompletableFuture<TranslationResult> translate(final TranslationRequest request) {
        return CompletableFuture.supplyAsync(() -> translateSync(request), this.executor);
    }

    /**
     * Checks run in a fixed order and stop at the first hit: null request, missing key, blank
     * text, unsupported target, then the network call. So blank text with no key still fails as
     * deepl_api_key_missing.
     */
    private TranslationResult translateSync(final TranslationRequest request) {
        if (request == null) {
            return TranslationResult.failure("request_is_null", DetectedLanguage.UNKNOWN, DetectedLanguage.UNKNOWN);
        }
        if (this.apiKey.isEmpty()) {
            return TranslationResult.failure("deepl_api_key_missing", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // Whitespace-only input such as "   " trims to "" and succeeds with empty text, with no
        // request sent.
        final String sourceText = request.getSourceText() == null ? "" : request.getSourceText().trim();
        if (sourceText.isEmpty()) {
            return TranslationResult.success("", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // The target must map to a DeepL code, but the source may be "" (UNKNOWN or unmapped), in
        // which case source_lang is left out of the payload.
        final String targetCode = this.toDeepLLanguageCode(request.getTargetLanguage());
        if (targetCode.isEmpty()) {
            return TranslationResult.failure("unsupported_target_language", request.getSourceLanguage(), request.getTargetLanguage());
        }
        final String sourceCode = this.toDeepLLanguageCode(request.getSourceLanguage());

        // Each value is URL-encoded, so "hi there" from ENGLISH to RUSSIAN yields
        // text=hi+there&target_lang=RU&source_lang=EN.
        final String payload = "text=" + this.encode(sourceText)
                + "&target_lang=" + this.encode(targetCode)
                + (sourceCode.isEmpty() ? "" : "&source_lang=" + this.encode(sourceCode));

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "DeepL-Auth-Key " + this.apiKey);

        try {
            final String json = this.http.postForm(this.resolveEndpoint(), headers, payload);
            final String translatedText = this.extractTranslatedText(json);
            // An empty reply text counts as a failure, unlike empty input, which succeeded above.
            if (translatedText.isEmpty()) {
                return TranslationResult.failure("deepl_empty_translation", request.getSourceLanguage(), request.getTargetLanguage());
            }
            return TranslationResult.success(translatedText, request.getSourceLanguage(), request.getTargetLanguage());
        } catch (Exception error) {
            this.logger.debug("DeepL request failed: {}", error.getMessage());
            return TranslationResult.failure("deepl_request_failed", request.getSourceLanguage(), request.getTargetLanguage());
        }
    }

    /**
     * A non-empty override takes precedence. Otherwise useFreeApi set to true selects the free
     * host and false selects the pro host.
     */
    private String resolveEndpoint() {
        if (!this.endpointOverride.isEmpty()) {
            return this.endpointOverride;
        }
        return this.useFreeApi ? FREE_ENDPOINT : PRO_ENDPOINT;
    }

    /**
     * Expects an object such as {"translations":[{"text":"..."}]} and reads only the first entry.
     * A null body is parsed as "{}". A missing or empty array, a non-object entry, or an absent or
     * null text each give "".
     */
    private String extractTranslatedText(final String json) {
        final JsonParser parser = new JsonParser();
        final JsonElement rootElement = parser.parse(json == null ? "{}" : json);
        if (!rootElement.isJsonObject()) {
            return "";
        }
        final JsonObject root = rootElement.getAsJsonObject();
        final JsonArray translations = root.has("translations") ? root.getAsJsonArray("translations") : null;
        if (translations == null || translations.size() == 0) {
            return "";
        }
        final JsonElement first = translations.get(0);
        if (!first.isJsonObject()) {
            return "";
        }
        final JsonObject firstObject = first.getAsJsonObject();
        final JsonElement textElement = firstObject.get("text");
        return textElement == null || textElement.isJsonNull() ? "" : textElement.getAsString();
    }

    /**
     * Maps the ten listed languages to uppercase DeepL codes. Null, UNKNOWN and any other constant
     * give "", which the caller treats as unsupported for the target and as omitted for the
     * source.
     */
    private String toDeepLLanguageCode(final DetectedLanguage language) {
        if (language == null || language == DetectedLanguage.UNKNOWN) {
            return "";
        }
        switch (language) {
            case ENGLISH:
                return "EN";
            case RUSSIAN:
                return "RU";
            case UKRAINIAN:
                return "UK";
            case GERMAN:
                return "DE";
            case FRENCH:
                return "FR";
            case SPANISH:
                return "ES";
            case PORTUGUESE:
                return "PT";
            case CHINESE:
                return "ZH";
            case JAPANESE:
                return "JA";
            case KOREAN:
                return "KO";
            default:
                return "";
        }
    }

    /**
     * Null is encoded as "". A checked encoding exception is rethrown as IllegalStateException,
     * and because encode runs before the try block in translateSync, it would complete the future
     * exceptionally instead of producing a failure result.
     */
    private String encode(final String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception error) {
            throw new IllegalStateException("UTF-8 encoding is required", error);
        }
    }
}
