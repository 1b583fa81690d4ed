/*
 * Builds a live translation preview for the chat input box and, on request, replaces the typed
 * text with its translation when Tab is pressed. Each input change increments a shared generation
 * counter. It then normalizes the text and screens out commands, URLs, coordinates and similar
 * input. Next it detects the source language and picks a target. Finally it serves the result from
 * the cache, translates at once, or schedules a debounced translation. Translation results are
 * posted to the Minecraft client thread, or run inline if there is no client, and replace the
 * volatile snapshot only if their generation still equals the counter. This drops replies for
 * earlier keystrokes or a closed screen. A target chosen by cycling overrides routing whenever it
 * is one of the valid targets.
 */
package com.galberia.chattranslator.client.chat;

import com.galberia.chattranslator.client.cache.TranslationCache;
import com.galberia.chattranslator.client.config.ModConfig;
import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.lang.LanguageDetector;
import com.galberia.chattranslator.client.lang.LanguageRoutingPolicy;
import com.galberia.chattranslator.client.translate.TranslationDirection;
import com.galberia.chattranslator.client.translate.TranslationRequest;
import com.galberia.chattranslator.client.translate.TranslationResult;
import com.galberia.chattranslator.client.translate.TranslationService;
import com.galberia.chattranslator.client.util.CommandDetector;
import com.galberia.chattranslator.client.util.DebugLogger;
import com.galberia.chattranslator.client.util.TextSanitizer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

public final class ChatInputTranslationManager {
    /**
     * Preview states: LOADING and ERROR are only ever produced when config.showLoadingState is on;
     * otherwise a pending preview stays as it was and a failure becomes HIDDEN.
     */
    public enum PreviewStatus {
        HIDDEN,
        LOADING,
        READY,
        ERROR
    }

    /**
     * Immutable and replaced as a whole, so a reader gets status, languages and text from one
     * volatile read and never sees a mix of two updates; null text is stored as an empty string.
     */
    public static final class InputPreviewSnapshot {
        private final PreviewStatus status;
        private final DetectedLanguage sourceLanguage;
        private final DetectedLanguage targetLanguage;
        private final String text;

        private InputPreviewSnapshot(
            PreviewStatus status,
            DetectedLanguage sourceLanguage,
            DetectedLanguage targetLanguage,
            String text
        ) {
            this.status = status;
            this.sourceLanguage = sourceLanguage;
            this.targetLanguage = targetLanguage;
            this.text = text == null ? "" : text;
        }

        public PreviewStatus getStatus() {
            return status;
        }

        public DetectedLanguage getSourceLanguage() {
            return sourceLanguage;
        }

        public DetectedLanguage getTargetLanguage() {
            return targetLanguage;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Minimum letter count in the detection text for a preview to show; the same value is passed
     * to the language detector.
     */
    private static final int INPUT_PREVIEW_MIN_LETTERS = 1;
    /**
     * Upper bound on the debounce whatever the config says; a configured 300 ms becomes 140 ms.
     */
    private static final int MAX_FAST_DEBOUNCE_MILLIS = 140;

    private final TranslationService translationService;
    private final LanguageDetector languageDetector;
    private final TranslationCache translationCache;
    private final TextSanitizer sanitizer;
    private final CommandDetector commandDetector;
    private final ModConfig config;
    private final DebugLogger logger;
    private final ScheduledExecutorService scheduler;
    private final LanguageRoutingPolicy routingPolicy;
    /**
     * Generation counter, incremented by every input change, every accepted Tab request and every
     * screen close; async work captures its value and discards its result once the counter has
     * moved on.
     */
    private final AtomicLong requestCounter;

    /**
     * The debounced translation scheduled for the latest input; the task clears this itself when
     * it runs, and cancelPendingDebounce clears it when it is cancelled.
     */
    private volatile ScheduledFuture<?> pendingDebounce;
    private volatile InputPreviewSnapshot previewSnapshot;
    /**
     * Target picked by cycling, with UNKNOWN meaning none; it survives input changes and screen
     * closes and is used only while it appears in the available targets.
     */
    private volatile DetectedLanguage manualTargetOverride;

    public ChatInputTranslationManager(
        TranslationService translationService,
        LanguageDetector languageDetector,
        TranslationCache translationCache,
        TextSanitizer sanitizer,
        CommandDetector commandDetector,
        ModConfig config,
        DebugLogger logger,
        ScheduledExecutorService scheduler
    ) {
        this.translationService = translationService;
        this.languageDetector = languageDetector;
        this.translationCache = translationCache;
        this.sanitizer = sanitizer;
        this.commandDetector = commandDetector;
        this.config = config;
        this.logger = logger;
        this.scheduler = scheduler;
        this.routingPolicy = new LanguageRoutingPolicy(config);
        this.requestCounter = new AtomicLong(0L);
        this.manualTargetOverride = DetectedLanguage.UNKNOWN;
        this.previewSnapshot = new InputPreviewSnapshot(
            PreviewStatus.HIDDEN,
            DetectedLanguage.UNKNOWN,
            DetectedLanguage.UNKNOWN,
            ""
        );
    }

    public void onInputChanged(String rawInput) {
        // Incrementing first invalidates every callback and queued update from earlier keystrokes
        // before any new state is posted.
        long generation = requestCounter.incrementAndGet();
        // The cancel does not interrupt a task that is already running; such a task is instead
        // stopped by its generation check.
        cancelPendingDebounce();

        String originalInput = rawInput == null ? "" : rawInput;
        String normalizedRawInput = sanitizer.normalize(originalInput);
        // Commands come back as an empty string here, which makes shouldHidePreview hide the
        // preview.
        String translatableInput = resolveTranslatableInput(normalizedRawInput);
        String detectionInput = sanitizer.toDetectionText(translatableInput);
        if (shouldHidePreview(normalizedRawInput, translatableInput, detectionInput)) {
            setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
                PreviewStatus.HIDDEN,
                DetectedLanguage.UNKNOWN,
                DetectedLanguage.UNKNOWN,
                ""
            ));
            return;
        }

        DetectedLanguage detectedLanguage = detectInputLanguage(detectionInput);
        DetectedLanguage targetLanguage = resolveTargetLanguage(detectedLanguage);
        // A known source can still have no target: if the only enabled target equals the detected
        // language, the target list is empty and resolveTargetLanguage returns UNKNOWN.
        if (detectedLanguage == DetectedLanguage.UNKNOWN || targetLanguage == DetectedLanguage.UNKNOWN) {
            setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
                PreviewStatus.HIDDEN,
                DetectedLanguage.UNKNOWN,
                DetectedLanguage.UNKNOWN,
                ""
            ));
            return;
        }

        // A cache hit shows READY immediately, with no debounce and no service call.
        String cached = translationCache.get(translatableInput, detectedLanguage, targetLanguage);
        if (cached != null) {
            setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
                PreviewStatus.READY,
                detectedLanguage,
                targetLanguage,
                cached
            ));
            return;
        }

        // LOADING is posted before the debounce so the user sees feedback during the wait as well
        // as during the request.
        if (config.showLoadingState) {
            setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
                PreviewStatus.LOADING,
                detectedLanguage,
                targetLanguage,
                ""
            ));
        }

        int debounceMillis = resolvePreviewDebounceMillis(detectionInput);
        // Zero comes from input with at most one letter, or from a configured debounce of zero or
        // less; the translation then starts on the calling thread.
        if (debounceMillis <= 0) {
            // The translatable text is passed as both the original and the normalized text of the
            // request.
            processDebouncedInput(generation, translatableInput, translatableInput, detectedLanguage, targetLanguage);
            return;
        }

        // The lambda captures this call's generation, so if another keystroke arrives before it
        // fires, processDebouncedInput returns without translating.
        pendingDebounce = scheduler.schedule(() -> {
            pendingDebounce = null;
            processDebouncedInput(generation, translatableInput, translatableInput, detectedLanguage, targetLanguage);
        }, debounceMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Incrementing the counter makes in-flight translations and queued client-thread updates
     * discard themselves; the snapshot is then written directly instead of through the client
     * thread.
     */
    public void onScreenClosed() {
        requestCounter.incrementAndGet();
        cancelPendingDebounce();
        previewSnapshot = new InputPreviewSnapshot(
            PreviewStatus.HIDDEN,
            DetectedLanguage.UNKNOWN,
            DetectedLanguage.UNKNOWN,
            ""
        );
    }

    public InputPreviewSnapshot getSnapshot() {
        return previewSnapshot;
    }

    /**
     * Advances the manual override through the targets available for the current text's detected
     * source, in config order, skipping the source itself. An override not in that list, including
     * UNKNOWN, restarts at index 0. With targets [EN, DE] and override DE, the index goes from 1
     * to (1+1)%2=0, giving EN. Returns whether the override changed; the generation counter is not
     * touched, so the preview keeps its current content.
     */
    public boolean cycleTargetLanguageForInput(String rawInput) {
        String normalizedInput = sanitizer.normalize(rawInput);
        String translatableInput = resolveTranslatableInput(normalizedInput);
        String detectionInput = sanitizer.toDetectionText(translatableInput);
        DetectedLanguage sourceLanguage = detectInputLanguage(detectionInput);
        List<DetectedLanguage> targets = resolveAvailableTargets(sourceLanguage);
        if (targets.isEmpty()) {
            return false;
        }
        // With one candidate the override is simply pinned to it, and the result is false if it
        // was already set.
        if (targets.size() == 1) {
            DetectedLanguage single = targets.get(0);
            boolean changed = manualTargetOverride != single;
            manualTargetOverride = single;
            return changed;
        }

        int currentIndex = targets.indexOf(manualTargetOverride);
        int nextIndex = currentIndex < 0 ? 0 : (currentIndex + 1) % targets.size();
        DetectedLanguage next = targets.get(nextIndex);
        boolean changed = manualTargetOverride != next;
        manualTargetOverride = next;
        return changed;
    }

    /**
     * Cycles the preferred target over the enabled list exactly as the config returns it, with no
     * source exclusion or filtering, then stores the new value in the config and also as the
     * manual override. The returned flag compares against the config's previous preference, not
     * the previous override.
     */
    public boolean cyclePreferredTargetLanguageGlobal() {
        List<DetectedLanguage> targets = config.getEnabledTargetLanguageEnums();
        if (targets.isEmpty()) {
            return false;
        }
        DetectedLanguage current = config.getPreferredTargetLanguageEnum();
        int currentIndex = targets.indexOf(current);
        int nextIndex = currentIndex < 0 ? 0 : (currentIndex + 1) % targets.size();
        DetectedLanguage next = targets.get(nextIndex);
        boolean changed = current != next;
        config.setPreferredTargetLanguageEnum(next);
        manualTargetOverride = next;
        return changed;
    }

    /**
     * Returns true when a translation was served from the cache or sent to the service;
     * onTranslated is then called only on success and only if no newer generation has started. It
     * returns false, leaving the preview untouched, when the feature is off, the input is a
     * command or empty, the text is filtered, the language is unknown, or the direction is not
     * allowed. Unlike the preview, this path checks neither enableInputPreview, nor the length
     * limit, nor the minimum letter count.
     */
    public boolean requestTabTranslationReplace(String rawInput, Consumer<String> onTranslated) {
        if (!config.enableTabTranslateReplace) {
            return false;
        }

        String normalizedRawInput = sanitizer.normalize(rawInput);
        if (commandDetector.isCommand(normalizedRawInput)) {
            return false;
        }
        String translatableInput = resolveTranslatableInput(normalizedRawInput);
        String detectionInput = sanitizer.toDetectionText(translatableInput);
        if (translatableInput.isEmpty()) {
            return false;
        }
        if (commandDetector.containsUrl(translatableInput)
            || commandDetector.isLikelyCoordinates(translatableInput)
            || commandDetector.isLikelyNicknameOnly(translatableInput)
            || commandDetector.isMostlySymbolsOrDigits(translatableInput)) {
            return false;
        }

        DetectedLanguage detectedLanguage = detectInputLanguage(detectionInput);
        if (detectedLanguage == DetectedLanguage.UNKNOWN) {
            return false;
        }

        DetectedLanguage targetLanguage = resolveTargetLanguage(detectedLanguage);
        if (targetLanguage == DetectedLanguage.UNKNOWN) {
            return false;
        }

        // With both directions off, only RU to EN is allowed when tabTranslateRuToEnOnly is set,
        // and only EN to RU otherwise.
        if (!config.tabTranslateBothDirections) {
            boolean isRuToEn = detectedLanguage == DetectedLanguage.RUSSIAN && targetLanguage == DetectedLanguage.ENGLISH;
            boolean isEnToRu = detectedLanguage == DetectedLanguage.ENGLISH && targetLanguage == DetectedLanguage.RUSSIAN;
            if (config.tabTranslateRuToEnOnly && !isRuToEn) {
                return false;
            }
            if (!config.tabTranslateRuToEnOnly && !isEnToRu) {
                return false;
            }
        }

        // The generation moves only after every check passes, so a rejected Tab press leaves a
        // running preview and its pending work alive.
        long generation = requestCounter.incrementAndGet();
        cancelPendingDebounce();
        if (config.showLoadingState) {
            setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
                PreviewStatus.LOADING,
                detectedLanguage,
                targetLanguage,
                ""
            ));
        }

        // On a cache hit the callback runs synchronously on the calling thread, without a service
        // call.
        String cached = translationCache.get(translatableInput, detectedLanguage, targetLanguage);
        if (cached != null) {
            applyManualTranslation(generation, detectedLanguage, targetLanguage, cached, onTranslated);
            return true;
        }

        TranslationRequest request = new TranslationRequest(
            translatableInput,
            translatableInput,
            detectedLanguage,
            targetLanguage,
            TranslationDirection.AUTO
        );
        // The completion callback is sent to the client thread when a client exists, so the
        // snapshot write and onTranslated run there; otherwise it runs on the completion thread.
        translationService.translate(request).whenComplete((result, error) -> {
            Runnable commit = () -> applyManualResult(
                generation,
                translatableInput,
                detectedLanguage,
                targetLanguage,
                result,
                error,
                onTranslated
            );
            Minecraft client = Minecraft.getInstance();
            if (client != null) {
                client.execute(commit);
            } else {
                commit.run();
            }
        });
        return true;
    }

    /**
     * Runs on the scheduler thread for a debounced input, or inline when there is no debounce. The
     * cache is checked again because another request may have stored this text while the task
     * waited.
     */
    private void processDebouncedInput(
        long generation,
        String originalInput,
        String normalizedInput,
        DetectedLanguage detectedLanguage,
        DetectedLanguage targetLanguage
    ) {
        // A newer keystroke or a screen close since scheduling makes this input stale.
        if (generation != requestCounter.get()) {
            return;
        }

        String cached = translationCache.get(normalizedInput, detectedLanguage, targetLanguage);
        if (cached != null) {
            setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
                PreviewStatus.READY,
                detectedLanguage,
                targetLanguage,
                cached
            ));
            return;
        }

        TranslationRequest request = new TranslationRequest(
            originalInput,
            normalizedInput,
            detectedLanguage,
            targetLanguage,
            TranslationDirection.AUTO
        );

        // The service's completion is handed to the client thread, or run on the completion thread
        // when there is no client instance.
        translationService.translate(request).whenComplete((result, error) -> {
            Runnable commit = () -> applyResult(
                generation,
                normalizedInput,
                detectedLanguage,
                targetLanguage,
                result,
                error
            );
            Minecraft client = Minecraft.getInstance();
            if (client != null) {
                client.execute(commit);
            } else {
                commit.run();
            }
        });
    }

    /**
     * Runs where the completion was sent, normally the client thread. An exception, a null or
     * unsuccessful result, or a translation that normalizes to empty each go to showErrorOrHide.
     * On success the normalized translation is cached under the input and the language pair, then
     * written straight to the snapshot, since the generation was just checked on this thread.
     */
    private void applyResult(
        long generation,
        String normalizedInput,
        DetectedLanguage sourceLanguage,
        DetectedLanguage targetLanguage,
        TranslationResult result,
        Throwable error
    ) {
        if (generation != requestCounter.get()) {
            return;
        }

        if (error != null) {
            logger.debug("Input preview translation failed for '{}': {}", normalizedInput, error.getMessage());
            showErrorOrHide(generation, sourceLanguage, targetLanguage);
            return;
        }
        if (result == null || !result.isSuccess()) {
            showErrorOrHide(generation, sourceLanguage, targetLanguage);
            return;
        }

        // The translation is normalized before caching so a later cache hit shows exactly the same
        // text as this reply.
        String normalizedTranslation = sanitizer.normalize(result.getTranslatedText());
        if (normalizedTranslation.isEmpty()) {
            showErrorOrHide(generation, sourceLanguage, targetLanguage);
            return;
        }

        translationCache.put(normalizedInput, sourceLanguage, targetLanguage, normalizedTranslation);
        previewSnapshot = new InputPreviewSnapshot(
            PreviewStatus.READY,
            sourceLanguage,
            targetLanguage,
            normalizedTranslation
        );
    }

    /**
     * Follows the same failure rules and caching as applyResult; on success it also passes the
     * text to the Tab callback through applyManualTranslation.
     */
    private void applyManualResult(
        long generation,
        String normalizedInput,
        DetectedLanguage sourceLanguage,
        DetectedLanguage targetLanguage,
        TranslationResult result,
        Throwable error,
        Consumer<String> onTranslated
    ) {
        if (generation != requestCounter.get()) {
            return;
        }
        if (error != null) {
            logger.debug("Tab translation failed for '{}': {}", normalizedInput, error.getMessage());
            showErrorOrHide(generation, sourceLanguage, targetLanguage);
            return;
        }
        if (result == null || !result.isSuccess()) {
            showErrorOrHide(generation, sourceLanguage, targetLanguage);
            return;
        }

        String normalizedTranslation = sanitizer.normalize(result.getTranslatedText());
        if (normalizedTranslation.isEmpty()) {
            showErrorOrHide(generation, sourceLanguage, targetLanguage);
            return;
        }

        translationCache.put(normalizedInput, sourceLanguage, targetLanguage, normalizedTranslation);
        applyManualTranslation(generation, sourceLanguage, targetLanguage, normalizedTranslation, onTranslated);
    }

    /**
     * Repeats the generation check because the cache-hit path in requestTabTranslationReplace
     * calls this directly. The snapshot is set before the callback runs; a null callback only
     * updates the preview.
     */
    private void applyManualTranslation(
        long generation,
        DetectedLanguage sourceLanguage,
        DetectedLanguage targetLanguage,
        String normalizedTranslation,
        Consumer<String> onTranslated
    ) {
        if (generation != requestCounter.get()) {
            return;
        }
        previewSnapshot = new InputPreviewSnapshot(
            PreviewStatus.READY,
            sourceLanguage,
            targetLanguage,
            normalizedTranslation
        );
        if (onTranslated != null) {
            onTranslated.accept(normalizedTranslation);
        }
    }

    /**
     * With loading states off, a failure hides the preview silently; otherwise it shows ERROR with
     * a fixed message. The update is posted through the client thread even when this already runs
     * on it.
     */
    private void showErrorOrHide(long generation, DetectedLanguage sourceLanguage, DetectedLanguage targetLanguage) {
        if (!config.showLoadingState) {
            setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
                PreviewStatus.HIDDEN,
                sourceLanguage,
                targetLanguage,
                ""
            ));
            return;
        }
        setSnapshotOnClientThread(generation, new InputPreviewSnapshot(
            PreviewStatus.ERROR,
            sourceLanguage,
            targetLanguage,
            "Translation unavailable"
        ));
    }

    /**
     * The generation is compared when the update runs, not when it is posted, so an update queued
     * before a newer keystroke is dropped.
     */
    private void setSnapshotOnClientThread(long generation, InputPreviewSnapshot snapshot) {
        Runnable update = () -> {
            if (generation == requestCounter.get()) {
                previewSnapshot = snapshot;
            }
        };
        Minecraft client = Minecraft.getInstance();
        if (client != null) {
            client.execute(update);
        } else {
            update.run();
        }
    }

    /**
     * Returns true when the preview should not show. Config switches and missing routes are
     * checked first, then empty text, text longer than maxInputPreviewLength, and the command
     * detector's filters. The last check requires at least INPUT_PREVIEW_MIN_LETTERS letters in
     * the detection text.
     */
    private boolean shouldHidePreview(String normalizedRawInput, String translatableInput, String detectionInput) {
        if (!config.enableInputPreview) {
            return true;
        }
        if (!routingPolicy.hasConfiguredRoutes()) {
            return true;
        }
        if (normalizedRawInput.isEmpty()) {
            return true;
        }
        if (translatableInput.isEmpty()) {
            return true;
        }
        if (translatableInput.length() > config.maxInputPreviewLength) {
            return true;
        }
        if (commandDetector.containsUrl(translatableInput)) {
            return true;
        }
        if (commandDetector.isLikelyCoordinates(translatableInput)) {
            return true;
        }
        if (commandDetector.isLikelyNicknameOnly(translatableInput)) {
            return true;
        }
        if (commandDetector.isMostlySymbolsOrDigits(translatableInput)) {
            return true;
        }
        return sanitizer.countLetters(detectionInput) < INPUT_PREVIEW_MIN_LETTERS;
    }

    /**
     * Null, empty and command input all give an empty string; any other input is returned
     * unchanged.
     */
    private String resolveTranslatableInput(String normalizedInput) {
        if (normalizedInput == null || normalizedInput.isEmpty()) {
            return "";
        }
        if (!commandDetector.isCommand(normalizedInput)) {
            return normalizedInput;
        }
        return "";
    }

    /**
     * Priority is a valid manual override, then the routing policy's choice if it is an available
     * target, then the first available target. With enabled targets [RU, EN], source EN, no
     * override and routing giving UNKNOWN, the targets are [RU] and the result is RU.
     */
    private DetectedLanguage resolveTargetLanguage(DetectedLanguage sourceLanguage) {
        List<DetectedLanguage> targets = resolveAvailableTargets(sourceLanguage);
        if (targets.isEmpty()) {
            return DetectedLanguage.UNKNOWN;
        }

        if (manualTargetOverride != null
            && manualTargetOverride != DetectedLanguage.UNKNOWN
            && targets.contains(manualTargetOverride)) {
            return manualTargetOverride;
        }

        DetectedLanguage routed = routingPolicy.resolveTargetLanguage(sourceLanguage);
        if (routed != DetectedLanguage.UNKNOWN && targets.contains(routed)) {
            return routed;
        }

        return targets.get(0);
    }

    /**
     * Keeps config order and drops nulls, UNKNOWN, duplicates and the source itself; an UNKNOWN or
     * null source excludes nothing.
     */
    private List<DetectedLanguage> resolveAvailableTargets(DetectedLanguage sourceLanguage) {
        List<DetectedLanguage> configuredTargets = config.getEnabledTargetLanguageEnums();
        List<DetectedLanguage> result = new ArrayList<>();
        for (DetectedLanguage candidate : configuredTargets) {
            if (candidate == null || candidate == DetectedLanguage.UNKNOWN) {
                continue;
            }
            if (sourceLanguage != null
                && sourceLanguage != DetectedLanguage.UNKNOWN
                && candidate == sourceLanguage) {
                continue;
            }
            if (!result.contains(candidate)) {
                result.add(candidate);
            }
        }
        return result;
    }

    private DetectedLanguage detectInputLanguage(String detectionInput) {
        return languageDetector.detect(detectionInput, INPUT_PREVIEW_MIN_LETTERS);
    }

    /**
     * A negative config value is clamped to 0, and the result is capped at 140 ms. One letter or
     * none means no delay, and two or three letters allow at most 60 ms. With a config value of
     * 250, "hey" gets min(140, 60) = 60 and "hello" gets 140; with a config value of 40, "hi" gets
     * 40.
     */
    private int resolvePreviewDebounceMillis(String detectionInput) {
        int configuredDebounce = Math.max(0, config.previewDebounceMillis);
        int cappedDebounce = Math.min(configuredDebounce, MAX_FAST_DEBOUNCE_MILLIS);
        int letters = sanitizer.countLetters(detectionInput);
        if (letters <= 1) {
            return 0;
        }
        if (letters <= 3) {
            return Math.min(cappedDebounce, 60);
        }
        return cappedDebounce;
    }

    /**
     * The volatile field is read once into a local so that the task clearing it at the same moment
     * cannot cause a null dereference between the check and the cancel.
     */
    private void cancelPendingDebounce() {
        ScheduledFuture<?> localFuture = pendingDebounce;
        if (localFuture != null) {
            localFuture.cancel(false);
            pendingDebounce = null;
        }
    }
}
