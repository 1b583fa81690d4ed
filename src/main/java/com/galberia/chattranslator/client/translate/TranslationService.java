/*
 * Asynchronous translation contract: each call returns a future completing with a
 * TranslationResult.
 */
package com.galberia.chattranslator.client.translate;

import java.util.concurrent.CompletableFuture;

public interface TranslationService {
    CompletableFuture<TranslationResult> translate(TranslationRequest request);
}
