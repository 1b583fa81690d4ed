/*
 * Draws the chat input translation preview as a panel in the screen's lower-left corner, using the
 * snapshot held by ChatInputTranslationManager. renderInputPreview turns the snapshot into body
 * lines through buildBodyLines and wrap, adds a header and, when there is a choice of targets, a
 * hint line, then sizes the panel to its widest line. If no body lines result, nothing is drawn.
 * Visibility of loading and error states, the preview length and the target list all come from
 * ModConfig.
 */
package com.galberia.chattranslator.client.ui;

import com.galberia.chattranslator.client.chat.ChatInputTranslationManager;
import com.galberia.chattranslator.client.config.ModConfig;
import com.galberia.chattranslator.client.lang.DetectedLanguage;
import com.galberia.chattranslator.client.util.KeyNameHelper;
import com.galberia.chattranslator.client.util.TextSanitizer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ChatScreenOverlayRenderer {

    private static final int PANEL_MARGIN = 6;
    private static final int PANEL_PADDING_X = 7;
    private static final int PANEL_PADDING_Y = 6;
    private static final int LINE_HEIGHT = 10;
    /**
     * MAX_TEXT_WIDTH caps wrapping width in pixels; MAX_BODY_LINES caps wrapped lines, with
     * overflow marked by an ellipsis.
     */
    private static final int MAX_TEXT_WIDTH = 360;
    private static final int MAX_BODY_LINES = 3;

    private final ChatInputTranslationManager inputTranslationManager;
    private final ModConfig config;
    private final TextSanitizer sanitizer;

    public ChatScreenOverlayRenderer(
            ChatInputTranslationManager inputTranslationManager,
            ModConfig config,
            TextSanitizer sanitizer
    ) {
        this.inputTranslationManager = inputTranslationManager;
        this.config = config;
        this.sanitizer = sanitizer;
    }

    public void renderInputPreview(
            GuiGraphicsExtractor drawContext,
            int screenWidth,
            int screenHeight,
            Font textRenderer
    ) {
        ChatInputTranslationManager.InputPreviewSnapshot snapshot = inputTranslationManager.getSnapshot();
        if (snapshot == null || snapshot.getStatus() == ChatInputTranslationManager.PreviewStatus.HIDDEN) {
            return;
        }

        // Width left after margins and padding, clamped to 120..360. For screenWidth 200:
        // 200-12-14 = 174; for 100: 74, raised to 120. The panel width below is capped separately
        // by the screen.
        int availableTextWidth = Math.max(120, Math.min(MAX_TEXT_WIDTH, screenWidth - PANEL_MARGIN * 2 - PANEL_PADDING_X * 2));
        List<String> bodyLines = buildBodyLines(snapshot, textRenderer, availableTextWidth);
        if (bodyLines.isEmpty()) {
            return;
        }

        String header = header(snapshot.getSourceLanguage(), snapshot.getTargetLanguage());
        String targetSelectionHint = targetSelectionHint(snapshot.getSourceLanguage(), snapshot.getTargetLanguage());
        boolean showTargetHint = !targetSelectionHint.isEmpty();

        int contentWidth = textRenderer.width(header);
        if (showTargetHint) {
            contentWidth = Math.max(contentWidth, textRenderer.width(targetSelectionHint));
        }
        for (String line : bodyLines) {
            contentWidth = Math.max(contentWidth, textRenderer.width(line));
        }

        // Panel fits its widest line plus padding but never exceeds the screen width minus both
        // margins.
        int panelWidth = Math.min(contentWidth + PANEL_PADDING_X * 2, screenWidth - PANEL_MARGIN * 2);
        // Header, optional hint and body lines: with hint and 3 body lines, 5 lines give a height
        // of 12 + 50 = 62, and the panel's bottom sits 14 pixels above the screen's bottom edge.
        int contentLineCount = 1 + bodyLines.size() + (showTargetHint ? 1 : 0);
        int panelHeight = PANEL_PADDING_Y * 2 + contentLineCount * LINE_HEIGHT;
        int panelX = PANEL_MARGIN;
        int panelY = screenHeight - 14 - panelHeight;

        int accentColor = accentColor(snapshot.getSourceLanguage());
        // Order matters: the 1-pixel-offset shadow goes first, then the gradient body over it,
        // then the accent top edge and the bottom, left and right borders on top.
        drawContext.fill(panelX + 1, panelY + 1, panelX + panelWidth + 1, panelY + panelHeight + 1, 0x44000000);
        drawContext.fillGradient(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xCC111722, 0xCC090D14);
        drawContext.fill(panelX, panelY, panelX + panelWidth, panelY + 1, accentColor);
        drawContext.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, 0xAA243142);
        drawContext.fill(panelX, panelY, panelX + 1, panelY + panelHeight, 0xAA243142);
        drawContext.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, 0xAA243142);

        int textX = panelX + PANEL_PADDING_X;
        int textY = panelY + PANEL_PADDING_Y;
        drawContext.text(textRenderer, header, textX, textY, 0xFFF4F8FF);
        textY += LINE_HEIGHT;

        if (showTargetHint) {
            drawContext.text(textRenderer, targetSelectionHint, textX, textY, 0xFF9FD5FF);
            textY += LINE_HEIGHT;
        }

        for (String line : bodyLines) {
            drawContext.text(textRenderer, line, textX, textY, 0xFFE8EEF8);
            textY += LINE_HEIGHT;
        }
    }

    private List<String> buildBodyLines(
            ChatInputTranslationManager.InputPreviewSnapshot snapshot,
            Font textRenderer,
            int maxTextWidth
    ) {
        List<String> lines = new ArrayList<>();
        ChatInputTranslationManager.PreviewStatus status = snapshot.getStatus();

        // With showLoadingState off, both LOADING and ERROR give no lines, so renderInputPreview
        // draws no panel at all for those states.
        if (status == ChatInputTranslationManager.PreviewStatus.LOADING && !config.showLoadingState) {
            return lines;
        }

        if (status == ChatInputTranslationManager.PreviewStatus.ERROR && !config.showLoadingState) {
            return lines;
        }

        if (status == ChatInputTranslationManager.PreviewStatus.LOADING) {
            lines.add(loadingText(snapshot.getSourceLanguage()));
            return lines;
        }

        String text = snapshot.getText();
        if (status == ChatInputTranslationManager.PreviewStatus.ERROR) {
            // An ERROR snapshot with no text of its own falls back to a fixed message chosen by
            // source language.
            text = text == null || text.isEmpty() ? errorText(snapshot.getSourceLanguage()) : text;
        }

        // Truncation to maxInputPreviewLength happens before wrapping; text that ends up empty
        // yields no lines, hiding the panel.
        text = sanitizer.truncate(text == null ? "" : text, config.maxInputPreviewLength);
        if (text.isEmpty()) {
            return new ArrayList<>();
        }

        lines.addAll(wrap(text, textRenderer, maxTextWidth, MAX_BODY_LINES));
        return lines;
    }

    private String header(DetectedLanguage source, DetectedLanguage target) {
        // Without both languages known, the header has no language codes; otherwise it is
        // "Translation " plus the two short codes joined by " -> ".
        if (source == null || source == DetectedLanguage.UNKNOWN || target == null || target == DetectedLanguage.UNKNOWN) {
            return "Translation";
        }
        return "Translation " + source.getShortCode() + " -> " + target.getShortCode();
    }

    /**
     * Lists enabled targets other than the source, bracketing the selected one, e.g. "Targets: [A]
     * | B  (Ctrl+key)". Null and UNKNOWN entries are skipped.
     */
    private String targetSelectionHint(DetectedLanguage source, DetectedLanguage selectedTarget) {
        if (source == null || source == DetectedLanguage.UNKNOWN) {
            return "";
        }

        List<DetectedLanguage> targets = config.getEnabledTargetLanguageEnums();
        List<String> visible = new ArrayList<>();
        for (DetectedLanguage candidate : targets) {
            if (candidate == null || candidate == DetectedLanguage.UNKNOWN || candidate == source) {
                continue;
            }
            String code = candidate.getShortCode();
            if (candidate == selectedTarget) {
                visible.add("[" + code + "]");
            } else {
                visible.add(code);
            }
        }

        // With one visible target or none there is nothing to choose, so the hint line is left
        // out.
        if (visible.size() <= 1) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("Targets: ");
        for (int i = 0; i < visible.size(); i++) {
            if (i > 0) {
                builder.append(" | ");
            }
            builder.append(visible.get(i));
        }
        builder.append("  (Ctrl+");
        // The key name comes from the configured replace key code, shown after a Ctrl+ prefix.
        builder.append(KeyNameHelper.toDisplayName(config.getTabTranslateReplaceKeyCode()));
        builder.append(")");
        return builder.toString();
    }

    /**
     * Status text depends on source language: an ENGLISH source gets a Russian message, a RUSSIAN
     * source an English one, anything else the detecting message.
     */
    private String loadingText(DetectedLanguage language) {
        if (language == DetectedLanguage.ENGLISH) {
            return "Переводится...";
        }
        if (language == DetectedLanguage.RUSSIAN) {
            return "Translating...";
        }
        return "Detecting language...";
    }

    private String errorText(DetectedLanguage language) {
        if (language == DetectedLanguage.ENGLISH) {
            return "Перевод недоступен";
        }
        return "Translation unavailable";
    }

    /**
     * ARGB colors for the panel's top edge: one for RUSSIAN, one for ENGLISH, and a neutral one
     * for any other language.
     */
    private int accentColor(DetectedLanguage language) {
        if (language == DetectedLanguage.RUSSIAN) {
            return 0xFF59B0FF;
        }
        if (language == DetectedLanguage.ENGLISH) {
            return 0xFFFFC36B;
        }
        return 0xFF9DA9B5;
    }

    /**
     * Greedy word wrap of up to maxLines lines, each fitting maxTextWidth pixels, with an ellipsis
     * on the last line when text is left over.
     */
    private List<String> wrap(String text, Font textRenderer, int maxTextWidth, int maxLines) {
        List<String> lines = new ArrayList<>();
        String remaining = text == null ? "" : text.trim();

        while (!remaining.isEmpty() && lines.size() < maxLines) {
            // plainSubstrByWidth returns the longest prefix that fits; an empty prefix means not
            // even one character fits, so wrapping stops.
            String candidate = textRenderer.plainSubstrByWidth(remaining, maxTextWidth);
            if (candidate.isEmpty()) {
                break;
            }

            // Only a line cut mid-text is moved back to its last space, and only when that space
            // is past index 8. For "hello wonderful wo" the space at 15 gives "hello wonderful",
            // leaving "world"; with no such space the line breaks mid-word.
            if (candidate.length() < remaining.length()) {
                int splitAt = candidate.lastIndexOf(' ');
                if (splitAt > 8) {
                    candidate = candidate.substring(0, splitAt).trim();
                }
            }

            if (candidate.isEmpty()) {
                break;
            }

            lines.add(candidate);
            // Cutting by the trimmed candidate's length and trimming again drops the space at the
            // break.
            remaining = remaining.substring(candidate.length()).trim();
        }

        if (!remaining.isEmpty()) {
            int lastIndex = lines.size() - 1;
            if (lastIndex >= 0) {
                String withEllipsis = lines.get(lastIndex);
                // Characters are removed from the end until the line plus "..." fits, stopping at
                // one character so the loop always ends.
                while (withEllipsis.length() > 1 && textRenderer.width(withEllipsis + "...") > maxTextWidth) {
                    withEllipsis = withEllipsis.substring(0, withEllipsis.length() - 1).trim();
                }
                lines.set(lastIndex, withEllipsis + "...");
            }
        }

        return lines;
    }
}
