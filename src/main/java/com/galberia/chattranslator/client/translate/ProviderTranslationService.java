/*
 * Sends each translation request to one of five injected backends, chosen again on every call from
 * the configured provider string, so a config change applies to the next request without
 * rebuilding this object. When fallback is enabled, a failed or unsuccessful result from any
 * backend other than the local stub is replaced by the stub's own translation of the same request.
 * Callers always get a single future, whichever path is taken.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.config.ModConfig;
import com.galberia.chattranslator.client.util.DebugLogger;

import java.util.concurrent.CompletableFuture;

public final class ProviderTranslationService implements TranslationService {

    private final ModConfig config;
    private final DebugLogger logger;
    private final TranslationService localStub;
    private final TranslationService deepL;
    private final TranslationService libreTranslate;
    private final TranslationService googleCloud;
    private final TranslationService googleWeb;

    public ProviderTranslationService(
            ModConfig config,
            DebugLogger logger,
            TranslationService localStub,
            TranslationService deepL,
            TranslationService libreTranslate,
            TranslationService googleCloud,
            TranslationService googleWeb
    ) {
        this.config = config;
        this.logger = logger;
        this.localStub = localStub;
        this.deepL = deepL;
        this.libreTranslate = libreTranslate;
        this.googleCloud = googleCloud;
        this.googleWeb = googleWeb;
    }

    @Override
    public CompletableFuture<TranslationResult> translate(TranslationRequest request) {
        // Reading config on every call means two requests in flight can use different backends if
        // the setting changes between them.
        TranslationProvider provider = TranslationProvider.fromConfigValue(config.translationProvider);
        TranslationService selected = selectProvider(provider);
        CompletableFuture<TranslationResult> primaryFuture = selected.translate(request);

        // Skipping the fallback when the stub is already the selected backend stops the stub from
        // retrying itself; its failures are returned as they are.
        if (!config.fallbackToStubOnError || selected == localStub) {
            return primaryFuture;
        }

        // handle runs for both exceptional and normal completion and returns a future, which
        // thenCompose unwraps. A null result or one with isSuccess false also triggers the
        // fallback, so a DEEPL failure result is swapped for the stub's answer rather than passed
        // on.
        return primaryFuture.handle((result, error) -> {
            if (error == null && result != null && result.isSuccess()) {
                return CompletableFuture.completedFuture(result);
            }

            if (error != null) {
                logger.debug("Provider {} failed with exception. Falling back to LOCAL_STUB.", provider.name());
            } else {
                logger.debug("Provider {} returned non-success result. Falling back to LOCAL_STUB.", provider.name());
            }
            return localStub.translate(request);
        }).thenCompose(future -> future);
    }

    public TranslationProvider getCurrentProvider() {
        return TranslationProvider.fromConfigValue(config.translationProvider);
    }

    /**
     * LOCAL_STUB and any provider without its own branch both resolve to the stub, so this never
     * returns null.
     */
    private TranslationService selectProvider(TranslationProvider provider) {
        if (provider == TranslationProvider.DEEPL) {
            return deepL;
        }
        if (provider == TranslationProvider.LIBRE_TRANSLATE) {
            return libreTranslate;
        }
        if (provider == TranslationProvider.GOOGLE_CLOUD) {
            return googleCloud;
        }
        if (provider == TranslationProvider.GOOGLE_WEB_FREE) {
            return googleWeb;
        }
        return localStub;
    }
}
