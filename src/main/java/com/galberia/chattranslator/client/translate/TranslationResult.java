/*
 * Immutable outcome of one translation, built only through the success and failure factories
 * because the constructor is private. Translated text and both languages are never null; the error
 * message can be.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;

public final class TranslationResult {

    private final boolean success;
    private final String translatedText;
    private final String errorMessage;
    private final DetectedLanguage sourceLanguage;
    private final DetectedLanguage targetLanguage;

    /**
     * Text and languages get non-null defaults, but errorMessage is stored as given and stays null
     * for every success result.
     */
    private TranslationResult(
            boolean success,
            String translatedText,
            String errorMessage,
            DetectedLanguage sourceLanguage,
            DetectedLanguage targetLanguage
    ) {
        this.success = success;
        this.translatedText = translatedText == null ? "" : translatedText;
        this.errorMessage = errorMessage;
        this.sourceLanguage = sourceLanguage == null ? DetectedLanguage.UNKNOWN : sourceLanguage;
        this.targetLanguage = targetLanguage == null ? DetectedLanguage.UNKNOWN : targetLanguage;
    }

    public static TranslationResult success(String translatedText, DetectedLanguage sourceLanguage, DetectedLanguage targetLanguage) {
        return new TranslationResult(true, translatedText, null, sourceLanguage, targetLanguage);
    }

    /**
     * A failure always carries empty translated text, so callers should check isSuccess before
     * using getTranslatedText.
     */
    public static TranslationResult failure(String message, DetectedLanguage sourceLanguage, DetectedLanguage targetLanguage) {
        return new TranslationResult(false, "", message, sourceLanguage, targetLanguage);
    }

    /**
     * ProviderTranslationService reads this flag to decide whether to fall back to the local stub.
     */
    public boolean isSuccess() {
        return success;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public DetectedLanguage getSourceLanguage() {
        return sourceLanguage;
    }

    public DetectedLanguage getTargetLanguage() {
        return targetLanguage;
    }
}
