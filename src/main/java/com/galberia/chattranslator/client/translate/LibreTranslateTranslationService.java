/*
 * Translates chat text through a configured LibreTranslate server on a caller-supplied executor.
 * translate queues translateSync on that executor. translateSync requires an endpoint and known
 * codes for both languages. It posts a JSON body with the text, both codes, the plain-text format
 * and an optional key, then reads the top-level translatedText field. Errors from the request or
 * parsing are logged at debug level and returned as failure results.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.DebugLogger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class LibreTranslateTranslationService implements TranslationService {
    private final Executor executor;
    private final DebugLogger logger;
    private final HttpRequestExecutor http;
    /**
     * There is no default, so an empty value makes every non-null request fail as
     * libre_endpoint_missing.
     */
    private final String endpointUrl;
    /**
     * Optional. When empty, the api_key property is left out of the request body.
     */
    private final String apiKey;

    public LibreTranslateTranslationService(
            final Executor executor,
            final DebugLogger logger,
            final int timeoutMillis,
            final String endpointUrl,
            final String apiKey
    ) {
        this.executor = executor;
        this.logger = logger;
        this.http = new HttpRequestExecutor(timeoutMillis);
        this.endpointUrl = endpointUrl == null ? "" : endpointUrl.trim();
        this.apiKey = apiKey == null ? "" : apiKey.trim();
    }

    @Override
    public CompletableFuture<TranslationResult> translate(final TranslationRequest request) {
        return CompletableFuture.supplyAsync(() -> this.translateSync(request), this.executor);
    }

    private TranslationResult translateSync(final TranslationRequest request) {
        if (request == null) {
            return TranslationResult.failure("request_is_null", DetectedLanguage.UNKNOWN, DetectedLanguage.UNKNOWN);
        }
        if (this.endpointUrl.isEmpty()) {
            return TranslationResult.failure("libre_endpoint_missing", request.getSourceLanguage(), request.getTargetLanguage());
        }

        final String sourceText = request.getSourceText() == null ? "" : request.getSourceText().trim();
        if (sourceText.isEmpty()) {
            return TranslationResult.success("", request.getSourceLanguage(), request.getTargetLanguage());
        }
        final String sourceCode = this.toLanguageCode(request.getSourceLanguage());
        final String targetCode = this.toLanguageCode(request.getTargetLanguage());

        // Unlike the other services shown here, there is no auto-detect fallback: an UNKNOWN
        // source fails as unsupported_language before any request is sent.
        if (sourceCode.isEmpty() || targetCode.isEmpty()) {
            return TranslationResult.failure("unsupported_language", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // Gson builds and escapes the body, producing
        // {"q":...,"source":...,"target":...,"format":"text"}, plus "api_key" when a key is set.
        final JsonObject json = new JsonObject();
        json.addProperty("q", sourceText);
        json.addProperty("source", sourceCode);
        json.addProperty("target", targetCode);
        json.addProperty("format", "text");
        if (!this.apiKey.isEmpty()) {
            json.addProperty("api_key", this.apiKey);
        }

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");

        try {
            final String responseJson = this.http.postJson(this.endpointUrl, headers, json.toString());
            final String translatedText = this.extractTranslatedText(responseJson);
            if (translatedText.isEmpty()) {
                return TranslationResult.failure("libre_empty_translation", request.getSourceLanguage(), request.getTargetLanguage());
            }
            return TranslationResult.success(translatedText, request.getSourceLanguage(), request.getTargetLanguage());
        } catch (Exception error) {
            this.logger.debug("LibreTranslate request failed: {}", error.getMessage());
            return TranslationResult.failure("libre_request_failed", request.getSourceLanguage(), request.getTargetLanguage());
        }
    }

    /**
     * Reads only the top-level translatedText. A null body is parsed as "{}". A non-object root or
     * an absent or null field gives "", which the caller reports as libre_empty_translation.
     */
    private String extractTranslatedText(final String json) {
        JsonParser parser = new JsonParser();
        JsonElement rootElement = parser.parse(json == null ? "{}" : json);
        if (!rootElement.isJsonObject()) {
            return "";
        }
        JsonObject object = rootElement.getAsJsonObject();
        JsonElement textElement = object.get("translatedText");
        return textElement == null || textElement.isJsonNull() ? "" : textElement.getAsString();
    }

    /**
     * CHINESE is fixed to "zh" regardless of its ISO code. Every other language uses its ISO code
     * lowercased, while null and UNKNOWN give "" and make the request fail.
     */
    private String toLanguageCode(final DetectedLanguage language) {
        if (language == null || language == DetectedLanguage.UNKNOWN) {
            return "";
        }
        if (language == DetectedLanguage.CHINESE) {
            return "zh";
        }
        return language.getIsoCode().toLowerCase();
    }
}
