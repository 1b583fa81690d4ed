/*
 * Records recent incoming chat and game messages and, while the chat window is focused, shows a
 * hover tooltip with each message's translation. processIncoming sanitizes a message, indexes a
 * ChatMessageRecord in a bounded newest-first list and a text-keyed map, then runs skip checks,
 * language detection and target resolution before reading the cache or calling the translation
 * service asynchronously. Finished translations are written to the record through client.execute
 * when a Minecraft instance exists. getTooltipLinesForHover maps the mouse position to a rendered
 * chat line, matches it to a record and renders that record's status or translated text. Both
 * paths share the two record collections under recordsLock.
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
import com.galberia.chattranslator.mixin.ChatHudAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class IncomingChatTranslationManager {
    /**
     * Upper bound on indexed records; indexRecord evicts the oldest once the deque grows past it.
     */
    private static final int MAX_RECENT_MESSAGES = 250;

    private final TranslationService translationService;
    private final LanguageDetector languageDetector;
    private final TranslationCache translationCache;
    private final TextSanitizer sanitizer;
    private final CommandDetector commandDetector;
    private final ModConfig config;
    private final DebugLogger logger;
    private final LanguageRoutingPolicy routingPolicy;

    /**
     * Guards both collections together so the deque and the map stay consistent; record fields
     * themselves are changed outside this lock.
     */
    private final Object recordsLock = new Object();
    private final Deque<ChatMessageRecord> recentRecords;
    /**
     * Holds the most recently indexed record for each normalized text, so a repeated message
     * replaces the earlier entry and exact lookups return the newest.
     */
    private final Map<String, ChatMessageRecord> recordsByNormalizedText;

    public IncomingChatTranslationManager(
        TranslationService translationService,
        LanguageDetector languageDetector,
        TranslationCache translationCache,
        TextSanitizer sanitizer,
        CommandDetector commandDetector,
        ModConfig config,
        DebugLogger logger
    ) {
        this.translationService = translationService;
        this.languageDetector = languageDetector;
        this.translationCache = translationCache;
        this.sanitizer = sanitizer;
        this.commandDetector = commandDetector;
        this.config = config;
        this.logger = logger;
        this.routingPolicy = new LanguageRoutingPolicy(config);
        this.recentRecords = new ArrayDeque<>();
        this.recordsByNormalizedText = new HashMap<>();
    }

    public void onIncomingChatMessage(Component message, int messageId) {
        processIncoming(message, messageId);
    }

    public void onIncomingGameMessage(Component message) {
        // Game messages have no chat id, so -1 is stored in their record.
        processIncoming(message, -1);
    }

    /**
     * Returns an empty list whenever no tooltip applies: a pending record needs showLoadingState,
     * a ready one needs non-empty text, a failed one needs showLoadingState, and any other status,
     * such as a skipped record, shows nothing.
     */
    public List<Component> getTooltipLinesForHover(Minecraft client, int mouseX, int mouseY) {
        if (client == null || !config.enableHoverTranslation) {
            return Collections.emptyList();
        }

        String hoveredLine = resolveHoveredLineText(client, mouseX, mouseY);
        if (hoveredLine.isEmpty()) {
            return Collections.emptyList();
        }

        ChatMessageRecord record = findBestRecord(hoveredLine);
        if (record == null) {
            return Collections.emptyList();
        }

        if (record.getStatus() == ChatMessageRecord.Status.PENDING) {
            if (!config.showLoadingState) {
                return Collections.emptyList();
            }
            return buildTooltip(record, statusTextFor(record, true));
        }

        if (record.getStatus() == ChatMessageRecord.Status.READY) {
            if (record.getTranslatedText().isEmpty()) {
                return Collections.emptyList();
            }
            return buildTooltip(record, record.getTranslatedText());
        }

        if (record.getStatus() == ChatMessageRecord.Status.FAILED && config.showLoadingState) {
            return buildTooltip(record, statusTextFor(record, false));
        }

        return Collections.emptyList();
    }

    public void clear() {
        synchronized (recordsLock) {
            recentRecords.clear();
            recordsByNormalizedText.clear();
        }
    }

    private void processIncoming(Component message, int messageId) {
        if (message == null) {
            return;
        }

        // Normalized text is the lookup key for hover matching, while the body without any sender
        // prefix is what gets checked and translated.
        String originalText = sanitizer.toPlainText(message);
        String normalizedText = sanitizer.normalize(originalText);
        String bodyText = sanitizer.extractChatMessageBody(normalizedText);
        boolean ignoredCommand = commandDetector.isCommand(bodyText);
        // A command keeps its record but gets an empty translation source, so later checks never
        // see its text.
        String translationSource = ignoredCommand ? "" : bodyText;
        String detectionText = sanitizer.toDetectionText(translationSource);

        // Runs after sanitizing, so a message that normalizes to nothing is not indexed at all.
        if (normalizedText.isEmpty()) {
            return;
        }

        ChatMessageRecord record = new ChatMessageRecord(
            messageId,
            originalText,
            normalizedText,
            detectionText,
            System.currentTimeMillis()
        );
        // Every non-empty message is indexed before the skip checks, so hovering a skipped line
        // finds its own record and shows nothing instead of matching another message by substring.
        indexRecord(record);

        if (!config.enableHoverTranslation) {
            record.markSkipped("hover_disabled");
            return;
        }

        if (!routingPolicy.hasConfiguredRoutes()) {
            record.markSkipped("routing_disabled");
            return;
        }

        if (ignoredCommand) {
            record.markSkipped("command");
            return;
        }

        if (translationSource.isEmpty()) {
            record.markSkipped("empty_body");
            return;
        }

        if (translationSource.length() > config.maxIncomingMessageLength) {
            record.markSkipped("too_long");
            return;
        }

        if (commandDetector.containsUrl(translationSource)
            || commandDetector.isLikelyCoordinates(translationSource)
            || commandDetector.isLikelyNicknameOnly(translationSource)
            || commandDetector.isMostlySymbolsOrDigits(translationSource)) {
            record.markSkipped("non_translatable");
            return;
        }

        // Letters are counted on the detection text, and the same minimum is passed to the
        // detector below.
        int letters = sanitizer.countLetters(detectionText);
        if (config.ignoreShortMessages && letters < config.shortMessageMinLetters) {
            record.markSkipped("short_text");
            return;
        }

        DetectedLanguage detectedLanguage = languageDetector.detect(detectionText, config.shortMessageMinLetters);
        record.setDetectedLanguage(detectedLanguage);
        if (detectedLanguage == DetectedLanguage.UNKNOWN) {
            record.markSkipped("language_unknown");
            return;
        }

        DetectedLanguage targetLanguage = resolveTargetLanguage(detectedLanguage);
        if (targetLanguage == DetectedLanguage.UNKNOWN) {
            record.markSkipped("direction_disabled");
            return;
        }

        // The record becomes pending before the cache lookup; a cache hit moves it to ready within
        // this same call.
        record.setTargetLanguage(targetLanguage);
        record.setDirection(TranslationDirection.AUTO);
        record.markPending("loading");

        // Keyed by body text plus the language pair, the same key applyTranslationResult stores
        // under on success.
        String cached = translationCache.get(translationSource, detectedLanguage, targetLanguage);
        if (cached != null) {
            record.markReady(cached);
            return;
        }

        TranslationRequest request = new TranslationRequest(
            translationSource,
            translationSource,
            detectedLanguage,
            targetLanguage,
            TranslationDirection.AUTO
        );

        // Results are applied on the client thread when one is available.
        translationService.translate(request).whenComplete((result, error) -> {
            // The commit is queued on the client through execute; with no Minecraft instance it
            // runs directly on whichever thread completed the future.
            Runnable commit = () ->
                applyTranslationResult(record, translationSource, detectedLanguage, targetLanguage, result, error);
            Minecraft client = Minecraft.getInstance();
            if (client != null) {
                client.execute(commit);
            } else {
                commit.run();
            }
        });
    }

    private void applyTranslationResult(
        ChatMessageRecord record,
        String normalizedSource,
        DetectedLanguage sourceLanguage,
        DetectedLanguage targetLanguage,
        TranslationResult result,
        Throwable error
    ) {
        // Checks run in order: a thrown error, then a successful result, and anything else fails
        // with the result's own message or "empty_result" when it is null.
        if (error != null) {
            logger.debug("Incoming translation failed for '{}': {}", normalizedSource, error.getMessage());
            record.markFailed("translation_error");
            return;
        }
        if (result != null && result.isSuccess()) {
            // The translation is normalized before it is stored, and an empty outcome marks the
            // record failed without touching the cache.
            String normalizedTranslation = sanitizer.normalize(result.getTranslatedText());
            if (normalizedTranslation.isEmpty()) {
                record.markFailed("empty_translation");
                return;
            }

            record.markReady(normalizedTranslation);
            translationCache.put(normalizedSource, sourceLanguage, targetLanguage, normalizedTranslation);
            return;
        }

        record.markFailed(result == null ? "empty_result" : result.getErrorMessage());
    }

    /**
     * After adding at the front, the oldest records are dropped until the deque fits
     * MAX_RECENT_MESSAGES.
     */
    private void indexRecord(ChatMessageRecord record) {
        synchronized (recordsLock) {
            recentRecords.addFirst(record);
            recordsByNormalizedText.put(record.getNormalizedText(), record);

            while (recentRecords.size() > MAX_RECENT_MESSAGES) {
                ChatMessageRecord removed = recentRecords.removeLast();
                ChatMessageRecord current = recordsByNormalizedText.get(removed.getNormalizedText());
                // The map entry is removed only if it still points at the evicted record; if a
                // newer message with the same text replaced it, removing the key would lose that
                // newer record.
                if (current == removed) {
                    recordsByNormalizedText.remove(removed.getNormalizedText());
                }
            }
        }
    }

    /**
     * Tries an exact normalized match first, then scans newest to oldest for a record whose text
     * contains the hovered line or is contained in it, such as one visual line of a longer wrapped
     * message.
     */
    private ChatMessageRecord findBestRecord(String hoveredLine) {
        String normalizedLine = sanitizer.normalize(hoveredLine);
        if (normalizedLine.isEmpty()) {
            return null;
        }

        synchronized (recordsLock) {
            ChatMessageRecord exact = recordsByNormalizedText.get(normalizedLine);
            if (exact != null) {
                return exact;
            }

            for (ChatMessageRecord candidate : recentRecords) {
                String candidateText = candidate.getNormalizedText();
                if (candidateText.isEmpty()) {
                    continue;
                }
                if (candidateText.contains(normalizedLine) || normalizedLine.contains(candidateText)) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * Turns the mouse position into a chat line, returning an empty string whenever the chat is
     * unfocused, has no lines or the pointer falls outside the drawn area.
     */
    private String resolveHoveredLineText(Minecraft client, int mouseX, int mouseY) {
        ChatComponent chatHud = client.gui.getChat();
        if (chatHud == null || !chatHud.isChatFocused()) {
            return "";
        }

        ChatHudAccessor accessor = (ChatHudAccessor) chatHud;
        List<GuiMessage.Line> visibleMessages = accessor.chattranslator$getVisibleMessages();
        if (visibleMessages == null || visibleMessages.isEmpty()) {
            return "";
        }

        double scale = accessor.chattranslator$invokeGetScale();
        if (scale <= 0.0D) {
            return "";
        }

        int lineHeight = accessor.chattranslator$invokeGetLineHeight();
        if (lineHeight <= 0) {
            return "";
        }

        int scrolledLines = accessor.chattranslator$getScrolledLines();
        // Lines remaining after the scroll offset, capped to one page; this bounds how far up the
        // pointer may land on a line.
        int lineWindow = Math.max(0, visibleMessages.size() - scrolledLines);
        int visibleLineCount = Math.min(lineWindow, chatHud.getLinesPerPage());
        if (visibleLineCount <= 0) {
            return "";
        }

        // Mouse coordinates are divided by the chat scale, and 4 is subtracted for the left edge
        // offset before comparing with the scaled width.
        double chatX = mouseX / scale - 4.0D;
        int chatWidth = Mth.ceil(accessor.chattranslator$invokeGetWidth() / (float) scale);
        if (chatX < 0.0D || chatX > chatWidth) {
            return "";
        }

        int screenHeight = client.getWindow().getGuiScaledHeight();
        // Lines are counted upward from a baseline 40 units above the screen bottom. With height
        // 240, scale 1 and line height 9, the baseline is 200; mouseY 195 gives floor(5/9) = 0,
        // the bottom line, mouseY 182 gives 2, and any mouseY below 200 gives a negative index and
        // is rejected.
        int baseLineY = Mth.floor((screenHeight - 40) / (float) scale);
        double localMouseY = mouseY / scale;
        int lineIndexFromBottom = Mth.floor((baseLineY - localMouseY) / lineHeight);
        if (lineIndexFromBottom < 0 || lineIndexFromBottom >= visibleLineCount) {
            return "";
        }

        // Index 0 of the visible list is the bottom line, so the scroll offset is added to reach
        // the line actually drawn under the pointer.
        int lineIndex = lineIndexFromBottom + scrolledLines;
        if (lineIndex < 0 || lineIndex >= visibleMessages.size()) {
            return "";
        }

        GuiMessage.Line line = visibleMessages.get(lineIndex);
        if (line == null) {
            return "";
        }

        FormattedCharSequence renderable = line.content();
        if (renderable == null) {
            return "";
        }

        // Normalized the same way as stored records so exact map lookups can match.
        return sanitizer.normalize(orderedTextToString(renderable));
    }

    /**
     * Returns UNKNOWN when the source language is not enabled or no targets are enabled. An
     * enabled preferred target wins unless it equals the source, in which case the first other
     * enabled target is used, or none exists if the preferred one is the only target. Without a
     * usable preferred target the routing policy decides, and a route back to the source language
     * is rejected.
     */
    private DetectedLanguage resolveTargetLanguage(DetectedLanguage language) {
        if (language == null || language == DetectedLanguage.UNKNOWN) {
            return DetectedLanguage.UNKNOWN;
        }

        List<DetectedLanguage> sources = config.getEnabledSourceLanguageEnums();
        if (!sources.contains(language)) {
            return DetectedLanguage.UNKNOWN;
        }

        List<DetectedLanguage> targets = config.getEnabledTargetLanguageEnums();
        if (targets.isEmpty()) {
            return DetectedLanguage.UNKNOWN;
        }

        DetectedLanguage preferred = config.getPreferredTargetLanguageEnum();
        if (preferred != DetectedLanguage.UNKNOWN && targets.contains(preferred)) {
            if (preferred != language) {
                return preferred;
            }
            for (DetectedLanguage fallback : targets) {
                if (fallback != language) {
                    return fallback;
                }
            }
            return DetectedLanguage.UNKNOWN;
        }

        DetectedLanguage routed = routingPolicy.resolveTargetLanguage(language);
        if (routed == language) {
            return DetectedLanguage.UNKNOWN;
        }
        return routed;
    }

    private List<Component> buildTooltip(ChatMessageRecord record, String body) {
        List<Component> lines = new ArrayList<>();
        // Gold bold header first, then the body wrapped to lines of at most 46 characters in
        // white.
        lines.add(Component.literal(headerFor(record)).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        for (String part : wrap(body, 46)) {
            lines.add(Component.literal(part).withStyle(ChatFormatting.WHITE));
        }
        return lines;
    }

    private String headerFor(ChatMessageRecord record) {
        DetectedLanguage target = record.getTargetLanguage();
        // Falls back to a plain label when no target language was resolved.
        if (target == DetectedLanguage.UNKNOWN) {
            return "Translation";
        }
        return "Translation -> " + target.getShortCode();
    }

    private String statusTextFor(ChatMessageRecord record, boolean loading) {
        if (loading) {
            return "Translating...";
        }
        return "Translation unavailable";
    }

    /**
     * Splits at the last space at or before maxCharsPerLine and trims both sides, dropping the
     * space. For a 60-character text with its last such space at index 40, the first line holds 40
     * characters and the trimmed remaining 19 form the second. With no space after index 0 the
     * split is forced at the limit; null input yields one empty line.
     */
    private List<String> wrap(String input, int maxCharsPerLine) {
        String text = input == null ? "" : input;
        if (text.length() <= maxCharsPerLine) {
            return Collections.singletonList(text);
        }

        List<String> lines = new ArrayList<>();
        String remaining = text;
        while (!remaining.isEmpty()) {
            if (remaining.length() <= maxCharsPerLine) {
                lines.add(remaining);
                break;
            }

            int splitAt = remaining.lastIndexOf(' ', maxCharsPerLine);
            if (splitAt <= 0) {
                splitAt = maxCharsPerLine;
            }

            lines.add(remaining.substring(0, splitAt).trim());
            remaining = remaining.substring(splitAt).trim();
        }

        return lines;
    }

    private String orderedTextToString(FormattedCharSequence orderedText) {
        StringBuilder builder = new StringBuilder();
        // Code points are appended in visit order and styles are dropped, giving the line's plain
        // text.
        orderedText.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
