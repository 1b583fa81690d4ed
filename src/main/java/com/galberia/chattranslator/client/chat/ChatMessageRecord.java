/*
 * Holds the translation state of one incoming chat message. The id, creation time, original text,
 * normalized text and detection text are fixed when the record is built. Status, translation,
 * status message, languages and direction are separate volatile fields, so writes from one thread
 * become visible to readers on another. No text or language field is ever null: the constructor,
 * setters and mark methods replace null with an empty string, UNKNOWN or AUTO.
 */
package com.galberia.chattranslator.client.chat;

import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.translate.TranslationDirection;

public final class ChatMessageRecord {
    /**
     * Every record starts as PENDING; the mark methods can set any status from any status, since
     * nothing here restricts the order of transitions.
     */
    public enum Status {
        PENDING,
        READY,
        SKIPPED,
        FAILED
    }

    private final int messageId;
    private final String originalText;
    private final String normalizedText;
    private final String plainTextForDetection;
    private final long createdAtMillis;

    /**
     * Each field is volatile on its own; no lock ties them together, so a reader sees each field's
     * latest write independently.
     */
    private volatile Status status;
    private volatile String translatedText;
    private volatile String statusMessage;
    private volatile DetectedLanguage detectedLanguage;
    private volatile DetectedLanguage targetLanguage;
    private volatile TranslationDirection direction;

    public ChatMessageRecord(
        int messageId,
        String originalText,
        String normalizedText,
        String plainTextForDetection,
        long createdAtMillis
    ) {
        this.messageId = messageId;
        this.originalText = originalText == null ? "" : originalText;
        this.normalizedText = normalizedText == null ? "" : normalizedText;
        this.plainTextForDetection = plainTextForDetection == null ? "" : plainTextForDetection;
        this.createdAtMillis = createdAtMillis;
        this.status = Status.PENDING;
        this.translatedText = "";
        this.statusMessage = "";
        this.detectedLanguage = DetectedLanguage.UNKNOWN;
        this.targetLanguage = DetectedLanguage.UNKNOWN;
        this.direction = TranslationDirection.AUTO;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getNormalizedText() {
        return normalizedText;
    }

    public String getPlainTextForDetection() {
        return plainTextForDetection;
    }

    public long getCreatedAtMillis() {
        return createdAtMillis;
    }

    public Status getStatus() {
        return status;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public DetectedLanguage getDetectedLanguage() {
        return detectedLanguage;
    }

    public DetectedLanguage getTargetLanguage() {
        return targetLanguage;
    }

    public TranslationDirection getDirection() {
        return direction;
    }

    public void setDetectedLanguage(DetectedLanguage detectedLanguage) {
        this.detectedLanguage = detectedLanguage == null ? DetectedLanguage.UNKNOWN : detectedLanguage;
    }

    public void setTargetLanguage(DetectedLanguage targetLanguage) {
        this.targetLanguage = targetLanguage == null ? DetectedLanguage.UNKNOWN : targetLanguage;
    }

    public void setDirection(TranslationDirection direction) {
        this.direction = direction == null ? TranslationDirection.AUTO : direction;
    }

    /**
     * The translated text is left unchanged, so text from an earlier READY state stays readable.
     */
    public void markPending(String message) {
        this.status = Status.PENDING;
        this.statusMessage = message == null ? "" : message;
    }

    /**
     * Clears the status message, while markSkipped and markFailed keep any translation already
     * stored.
     */
    public void markReady(String translatedText) {
        this.status = Status.READY;
        this.translatedText = translatedText == null ? "" : translatedText;
        this.statusMessage = "";
    }

    public void markSkipped(String reason) {
        this.status = Status.SKIPPED;
        this.statusMessage = reason == null ? "" : reason;
    }

    public void markFailed(String reason) {
        this.status = Status.FAILED;
        this.statusMessage = reason == null ? "" : reason;
    }
}
