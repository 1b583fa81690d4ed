/*
 * Finds the free-text part of a slash command so it can be swapped for a translation, and offers
 * simple checks on plain text. extractCommandPayload skips leading whitespace and the command
 * name, then prefers the first quoted span. Without one, it takes the rest of the line, skipping
 * the recipient argument for private-message commands. replaceCommandPayload runs that extraction
 * again and splices new text between the returned indices, so both calls must see the same string.
 * The URL, coordinate, nickname and symbol checks are independent predicates with no shared state.
 */
package com.galberia.chattranslator.client.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class CommandDetector {

    /**
     * Holds the trimmed payload and the half-open span [startIndex, endIndex) it came from in the
     * command string. NONE has -1 indices and an empty payload, so hasPayload is false for it.
     */
    public static final class CommandPayload {
        private static final CommandPayload NONE = new CommandPayload("", -1, -1);

        private final String payload;
        private final int startIndex;
        private final int endIndex;

        private CommandPayload(String payload, int startIndex, int endIndex) {
            this.payload = payload == null ? "" : payload;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        public String getPayload() {
            return payload;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public boolean hasPayload() {
            return startIndex >= 0 && endIndex > startIndex && !payload.isEmpty();
        }
    }

    private static final Pattern URL_PATTERN = Pattern.compile("(?:https?://|www\\.)\\S+", Pattern.CASE_INSENSITIVE);
    /**
     * Matches two or three numbers, each optionally negative or decimal, separated by a comma,
     * semicolon, slash or spaces, with nothing else on the line; for example 100, 64 -200 matches.
     */
    private static final Pattern COORDINATE_PATTERN = Pattern.compile("^\\s*-?\\d+(?:\\.\\d+)?(?:\\s*[,;/ ]\\s*-?\\d+(?:\\.\\d+)?){1,2}\\s*$");
    private static final Pattern NICKNAME_PATTERN = Pattern.compile("^@?[\\p{L}0-9_]{2,16}$");

    /**
     * These commands take a recipient name as their first argument rather than text. The lookup
     * uses the lowercased command name, so /MSG matches too.
     */
    private static final Set<String> TARGET_ARG_COMMANDS = new HashSet<>(Arrays.asList(
            "msg",
            "m",
            "w",
            "tell",
            "whisper",
            "pm",
            "dm"
    ));

    public boolean isCommand(String text) {
        return text != null && text.trim().startsWith("/");
    }

    public CommandPayload extractCommandPayload(String text) {
        if (text == null || text.isEmpty()) {
            return CommandPayload.NONE;
        }

        int len = text.length();
        int slashIndex = firstNonWhitespaceIndex(text, 0);
        if (slashIndex < 0 || text.charAt(slashIndex) != '/') {
            return CommandPayload.NONE;
        }

        int idx = slashIndex + 1;
        while (idx < len && !Character.isWhitespace(text.charAt(idx))) {
            idx++;
        }
        // A bare slash, or a slash followed by whitespace, has no command name.
        if (idx <= slashIndex + 1) {
            return CommandPayload.NONE;
        }

        String commandName = text.substring(slashIndex + 1, idx).toLowerCase(Locale.ROOT);
        int payloadStart = firstNonWhitespaceIndex(text, idx);
        if (payloadStart < 0) {
            return CommandPayload.NONE;
        }

        // A quoted span anywhere after the name wins over the positional rules, even for message
        // commands. Example: in /say "hola amigo" now the quotes sit at 5 and 16, which gives the
        // span 6 to 16.
        CommandPayload quoted = findQuotedPayload(text, payloadStart);
        if (quoted.hasPayload()) {
            return quoted;
        }

        // Example: in /msg Bob hello world the first argument spans 5 to 8, so the payload runs
        // from 9 to the trimmed end at 20. If nothing follows the recipient, payloadStart becomes
        // len and the check below returns NONE.
        if (shouldSkipFirstArgument(commandName)) {
            int firstArgEnd = payloadStart;
            while (firstArgEnd < len && !Character.isWhitespace(text.charAt(firstArgEnd))) {
                firstArgEnd++;
            }
            int afterFirstArg = firstNonWhitespaceIndex(text, firstArgEnd);
            payloadStart = afterFirstArg >= 0 ? afterFirstArg : len;
        }

        int payloadEnd = trimEndIndex(text, len);
        if (payloadStart >= payloadEnd) {
            return CommandPayload.NONE;
        }

        String payload = text.substring(payloadStart, payloadEnd).trim();
        if (payload.isEmpty()) {
            return CommandPayload.NONE;
        }
        return new CommandPayload(payload, payloadStart, payloadEnd);
    }

    /**
     * Returns an empty string for null or empty input. It returns the command unchanged when there
     * is no payload or the replacement is blank. For a quoted payload only the inside of the
     * quotes is replaced, so the quotes stay.
     */
    public String replaceCommandPayload(String commandText, String translatedPayload) {
        if (commandText == null || commandText.isEmpty()) {
            return "";
        }

        CommandPayload extraction = extractCommandPayload(commandText);
        if (!extraction.hasPayload()) {
            return commandText;
        }

        String sanitized = translatedPayload == null ? "" : translatedPayload.trim();
        if (sanitized.isEmpty()) {
            return commandText;
        }

        return commandText.substring(0, extraction.getStartIndex())
                + sanitized
                + commandText.substring(extraction.getEndIndex());
    }

    public boolean containsUrl(String text) {
        return text != null && URL_PATTERN.matcher(text).find();
    }

    public boolean isLikelyCoordinates(String text) {
        return text != null && COORDINATE_PATTERN.matcher(text).matches();
    }

    public boolean isLikelyNicknameOnly(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.indexOf(' ') >= 0) {
            return false;
        }
        if (!NICKNAME_PATTERN.matcher(trimmed).matches()) {
            return false;
        }

        String normalized = trimmed.startsWith("@") ? trimmed.substring(1) : trimmed;
        if (normalized.isEmpty()) {
            return false;
        }

        // An @ prefix alone marks a name. Otherwise the word needs a digit, an underscore, or an
        // uppercase letter after its first character: Steve is false, while xXSteve and bob_1 are
        // true.
        if (trimmed.startsWith("@")) {
            return true;
        }

        boolean hasDigitOrUnderscore = false;
        boolean hasUpperBeyondFirst = false;
        for (int i = 0; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            if (ch == '_' || Character.isDigit(ch)) {
                hasDigitOrUnderscore = true;
            }
            if (i > 0 && Character.isUpperCase(ch)) {
                hasUpperBeyondFirst = true;
            }
        }

        return hasDigitOrUnderscore || hasUpperBeyondFirst;
    }

    /**
     * Null or empty text counts as symbols, and whitespace is ignored. The result is true with no
     * letters, or when non-letters exceed twice the letters; for example ok!!!!! gives 5 > 4.
     */
    public boolean isMostlySymbolsOrDigits(String text) {
        if (text == null || text.isEmpty()) {
            return true;
        }

        int letters = 0;
        int symbolsOrDigits = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isLetter(ch)) {
                letters++;
            } else if (!Character.isWhitespace(ch)) {
                symbolsOrDigits++;
            }
        }

        return letters == 0 || symbolsOrDigits > letters * 2;
    }

    private boolean shouldSkipFirstArgument(String commandName) {
        return commandName != null && TARGET_ARG_COMMANDS.contains(commandName);
    }

    /**
     * An opening quote must not follow a letter or digit, so apostrophes inside words such as
     * don't are skipped. The look-behind needs fromIndex of at least 1, which the caller's index
     * past the slash gives. A closing quote must match the opener and must not be followed by a
     * letter or digit, and a backslash skips the next character. A blank quoted span resets the
     * search.
     */
    private CommandPayload findQuotedPayload(String text, int fromIndex) {
        int len = text.length();
        int quoteStart = -1;
        char quoteChar = 0;

        for (int i = fromIndex; i < len; i++) {
            char ch = text.charAt(i);
            if (quoteStart < 0) {
                if ((ch == '"' || ch == '\'') && !Character.isLetterOrDigit(text.charAt(i - 1))) {
                    quoteStart = i;
                    quoteChar = ch;
                }
                continue;
            }

            if (ch == '\\' && i + 1 < len) {
                i++;
                continue;
            }
            if (ch == quoteChar && (i + 1 == len || !Character.isLetterOrDigit(text.charAt(i + 1)))) {
                int payloadStart = quoteStart + 1;
                int payloadEnd = i;
                String payload = text.substring(payloadStart, payloadEnd).trim();
                if (!payload.isEmpty()) {
                    return new CommandPayload(payload, payloadStart, payloadEnd);
                }
                quoteStart = -1;
            }
        }

        return CommandPayload.NONE;
    }

    private int firstNonWhitespaceIndex(String text, int from) {
        for (int i = Math.max(0, from); i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index just past the last non-whitespace character before endExclusive, or 0 if
     * there is none.
     */
    private int trimEndIndex(String text, int endExclusive) {
        int idx = Math.min(text.length(), endExclusive);
        while (idx > 0 && Character.isWhitespace(text.charAt(idx - 1))) {
            idx--;
        }
        return idx;
    }
}
