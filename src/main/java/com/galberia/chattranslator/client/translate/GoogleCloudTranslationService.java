/*
 * Translates chat text through the Google Cloud Translation v2 REST API on a caller-supplied
 * executor. translate queues translateSync on that executor. translateSync checks the request and
 * key, then builds a form body holding the text, language codes and API key. It posts the body
 * with no extra headers and reads data.translations[0].translatedText from the JSON reply. The
 * public v2 URL is used when no endpoint is configured, and errors from the request or parsing are
 * logged at debug level and returned as failure results.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.DebugLogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class GoogleCloudTranslationService implements TranslationService {
    private final Executor executor;
    private final DebugLogger logger;
    private final HttpRequestExecutor http;
    private final String apiKey;
    private final String endpoint;

    public GoogleCloudTranslationService(
            final Executor executor,
            final DebugLogger logger,
            final int timeoutMillis,
            final String apiKey,
            final String endpoint
    ) {
        this.executor = executor;
        this.logger = logger;
        this.http = new HttpRequestExecutor(timeoutMillis);
        // Null-safe and trimmed, so the missing-key check in translateSync is a single isEmpty
        // test.
        this.apiKey = apiKey == null ? "" : apiKey.trim();
        // Stays empty when unset, and translateSync substitutes the default URL on each call.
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
        // The key check comes before the blank-text check, so blank input with no key fails as
        // google_api_key_missing.
        if (this.apiKey.isEmpty()) {
            return TranslationResult.failure("google_api_key_missing", request.getSourceLanguage(), request.getTargetLanguage());
        }
        final String endpointUrl = this.endpoint.isEmpty()
                ? "https://translation.googleapis.com/language/translate/v2"
                : this.endpoint;
        final String sourceText = request.getSourceText() == null ? "" : request.getSourceText().trim();
        if (sourceText.isEmpty()) {
            return TranslationResult.success("", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // Both codes come from getIsoCode. Only the target is required, and an empty source code
        // leaves the source parameter out of the body.
        final String sourceCode = this.toLanguageCode(request.getSourceLanguage());
        final String targetCode = this.toLanguageCode(request.getTargetLanguage());
        if (targetCode.isEmpty()) {
            return TranslationResult.failure("unsupported_target_language", request.getSourceLanguage(), request.getTargetLanguage());
        }

        // The body takes the form q=...&target=...[&source=...]&format=text&key=..., with every
        // value URL-encoded, so "hi there" is sent as q=hi+there.
        StringBuilder payload = new StringBuilder();
        payload.append("q=").append(this.encode(sourceText));
        payload.append("&target=").append(this.encode(targetCode));
        if (!sourceCode.isEmpty()) {
            payload.append("&source=").append(this.encode(sourceCode));
        }
        payload.append("&format=text");
        // The key is carried in the form body, which is why the call below passes an empty header
        // map.
        payload.append("&key=").append(this.encode(this.apiKey));

        try {
            final String json = this.http.postForm(endpointUrl, Collections.<String, String>emptyMap(), payload.toString());
            final String translatedText = this.extractTranslatedText(json);
            if (translatedText.isEmpty()) {
                return TranslationResult.failure("google_empty_translation", request.getSourceLanguage(), request.getTargetLanguage());
            }
            return TranslationResult.success(translatedText, request.getSourceLanguage(), request.getTargetLanguage());
        } catch (Exception error) {
            this.logger.debug("Google Translate request failed: {}", error.getMessage());
            return TranslationResult.failure("google_request_failed", request.getSourceLanguage(), request.getTargetLanguage());
        }
    }

    /**
     * Descends through the root object, the data object, the translations array and its first
     * object, checking each type before reading it. Any type mismatch, a null body (parsed as
     * "{}") or a null translatedText gives "", which translateSync reports as
     * google_empty_translation.
     */
    private String extractTranslatedText(final String json) {
        final JsonParser parser = new JsonParser();
        final JsonElement rootElement = parser.parse(json == null ? "{}" : json);
        if (!rootElement.isJsonObject()) {
            return "";
        }
        final JsonObject root = rootElement.getAsJsonObject();
        if (!root.has("data") || !root.get("data").isJsonObject()) {
            return "";
        }
        final JsonObject data = root.getAsJsonObject("data");
        if (!data.has("translations") || !data.get("translations").isJsonArray()) {
            return "";
        }
        final JsonArray translations = data.getAsJsonArray("translations");
        if (translations.size() == 0) {
            return "";
        }
        final JsonElement first = translations.get(0);
        if (!first.isJsonObject()) {
            return "";
        }
        final JsonObject firstObject = first.getAsJsonObject();
        final JsonElement translatedTextElement = firstObject.get("translatedText");
        return translatedTextElement == null || translatedTextElement.isJsonNull() ? "" : translatedTextElement.getAsString();
    }

    /**
     * Returns the constant's ISO code unchanged. Null and UNKNOWN give "", so callers can test the
     * result with isEmpty.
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
