/*
 * Turns chat Components into plain strings and cleans them for translation. normalize strips
 * section-sign formatting codes, replaces control characters and collapses whitespace.
 * toDetectionText then also drops URLs and @mentions, and extractChatMessageBody removes a sender
 * prefix from a line. countLetters and truncate are small helpers on the resulting strings.
 */
package com.galberia.chattranslator.client.util;

import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

public final class TextSanitizer {

    private static final Pattern FORMATTING_CODE_PATTERN = Pattern.compile("\u00a7[0-9A-FK-ORa-fk-or]");
    private static final Pattern CONTROL_CHARS_PATTERN = Pattern.compile("[\\p{Cc}&&[^\\n\\t]]");
    private static final Pattern MULTI_SPACE_PATTERN = Pattern.compile("\\s+");
    private static final Pattern URL_PATTERN = Pattern.compile("(?:https?://|www\\.)\\S+", Pattern.CASE_INSENSITIVE);
    private static final Pattern MENTION_PATTERN = Pattern.compile("@\\w+");

    public String toPlainText(Component text) {
        if (text == null) {
            return "";
        }

        return text.getString();
    }

    public String normalize(String input) {
        if (input == null) {
            return "";
        }

        String sanitized = FORMATTING_CODE_PATTERN.matcher(input).replaceAll("");
        // Newline and tab are spared here, but the next step still folds them, along with every
        // other whitespace run, into one space. The result is a single trimmed line.
        sanitized = CONTROL_CHARS_PATTERN.matcher(sanitized).replaceAll(" ");
        sanitized = MULTI_SPACE_PATTERN.matcher(sanitized).replaceAll(" ").trim();
        return sanitized;
    }

    public String toDetectionText(String normalizedText) {
        if (normalizedText == null || normalizedText.isEmpty()) {
            return "";
        }

        String withoutUrls = URL_PATTERN.matcher(normalizedText).replaceAll(" ");
        String withoutMentions = MENTION_PATTERN.matcher(withoutUrls).replaceAll(" ");
        return MULTI_SPACE_PATTERN.matcher(withoutMentions).replaceAll(" ").trim();
    }

    /**
     * Extracts the message content from common chat wrappers like:
     * - "<Player> hello"
     * - "Player: hello"
     */
    public String extractChatMessageBody(String normalizedText) {
        // The text is normalized again here, so raw input is accepted too. Example: in <Steve> hi
        // the closing bracket is at 6, giving hi; the bracket must fall at 2 to 32, which allows
        // names of 1 to 31 characters.
        String text = normalize(normalizedText);
        if (text.isEmpty()) {
            return "";
        }

        if (text.startsWith("<")) {
            int closing = text.indexOf('>');
            if (closing > 1 && closing <= 32) {
                String body = text.substring(closing + 1).trim();
                if (!body.isEmpty()) {
                    return body;
                }
            }
        }

        // The colon-space must start at index 1 to 48, and the prefix must pass
        // looksLikeChatPrefix. Example: [Admin] Steve: hello yields hello, and a short lead-in
        // such as Note: passes as well. An empty body after either wrapper means that wrapper is
        // not applied.
        int colonIndex = text.indexOf(": ");
        if (colonIndex > 0 && colonIndex <= 48) {
            String prefix = text.substring(0, colonIndex).trim();
            String body = text.substring(colonIndex + 2).trim();
            if (!body.isEmpty() && looksLikeChatPrefix(prefix)) {
                return body;
            }
        }

        return text;
    }

    public int countLetters(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }

        int letters = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                letters++;
            }
        }
        return letters;
    }

    /**
     * For a non-negative limit the result never exceeds maxLength, while a negative limit returns
     * the text unchanged. Limits up to 3 cut without an ellipsis; larger ones keep maxLength - 3
     * characters plus three dots, so abcdefgh at 6 gives abc...
     */
    public String truncate(String text, int maxLength) {
        if (text == null) {
            return "";
        }

        if (maxLength < 0 || text.length() <= maxLength) {
            return text;
        }

        if (maxLength <= 3) {
            return text.substring(0, maxLength);
        }

        return text.substring(0, maxLength - 3) + "...";
    }

    /**
     * Accepts at most four spaces and needs at least two letters, digits, underscores or square
     * brackets.
     */
    private boolean looksLikeChatPrefix(String prefix) {
        if (prefix == null || prefix.isEmpty() || prefix.length() > 48) {
            return false;
        }

        int spaces = 0;
        int lettersOrDigits = 0;
        for (int i = 0; i < prefix.length(); i++) {
            char ch = prefix.charAt(i);
            if (ch == ' ') {
                spaces++;
            }
            if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '[' || ch == ']') {
                lettersOrDigits++;
            }
        }

        return spaces <= 4 && lettersOrDigits >= 2;
    }
}
