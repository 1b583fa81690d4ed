/*
 * Fixed translation directions, each pairing a source and a target DetectedLanguage. RU_TO_EN and
 * EN_TO_RU are mirror images; AUTO pairs UNKNOWN with UNKNOWN.
 */
package com.galberia.chattranslator.client.translate;

import com.galberia.chattranslator.client.lang.DetectedLanguage;

public enum TranslationDirection {
    RU_TO_EN(DetectedLanguage.RUSSIAN, DetectedLanguage.ENGLISH),
    EN_TO_RU(DetectedLanguage.ENGLISH, DetectedLanguage.RUSSIAN),
    /**
     * AUTO is also the direction TranslationRequest substitutes when it is given null.
     */
    AUTO(DetectedLanguage.UNKNOWN, DetectedLanguage.UNKNOWN);

    private final DetectedLanguage sourceLanguage;
    private final DetectedLanguage targetLanguage;

    TranslationDirection(DetectedLanguage sourceLanguage, DetectedLanguage targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    public DetectedLanguage getSourceLanguage() {
        return sourceLanguage;
    }

    public DetectedLanguage getTargetLanguage() {
        return targetLanguage;
    }
}
