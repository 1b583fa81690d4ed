/*
 * Immutable input to TranslationService.translate: the text in both raw and normalized form, the
 * two languages and the direction. Every field is non-null after construction.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;

public final class TranslationRequest {

    private final String sourceText;
    private final String normalizedSourceText;
    private final DetectedLanguage sourceLanguage;
    private final DetectedLanguage targetLanguage;
    private final TranslationDirection direction;

    /**
     * Each null argument becomes a default (empty string, UNKNOWN or AUTO), so backends can call
     * any getter without null checks. The two texts are stored independently and nothing checks
     * that direction agrees with the two languages.
     */
    public TranslationRequest(
            String sourceText,
            String normalizedSourceText,
            DetectedLanguage sourceLanguage,
            DetectedLanguage targetLanguage,
            TranslationDirection direction
    ) {
        this.sourceText = sourceText == null ? "" : sourceText;
        this.normalizedSourceText = normalizedSourceText == null ? "" : normalizedSourceText;
        this.sourceLanguage = sourceLanguage == null ? DetectedLanguage.UNKNOWN : sourceLanguage;
        this.targetLanguage = targetLanguage == null ? DetectedLanguage.UNKNOWN : targetLanguage;
        this.direction = direction == null ? TranslationDirection.AUTO : direction;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getNormalizedSourceText() {
        return normalizedSourceText;
    }

    public DetectedLanguage getSourceLanguage() {
        return sourceLanguage;
    }

    public DetectedLanguage getTargetLanguage() {
        return targetLanguage;
    }

    public TranslationDirection getDirection() {
        return direction;
    }
}
