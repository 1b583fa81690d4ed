/*
 * Guesses the language of a chat line from the scripts of its letters, and for Latin or Cyrillic
 * text also from distinctive characters and common words. The public detect counts letters per
 * script in one pass, rejects text that is too short or mostly non-letters, and picks a script.
 * Latin or Cyrillic text then goes to a scorer that lower-cases it and tests substrings and whole
 * words. The class holds no state between calls.
 */
package com.galberia.chattranslator.client.lang;

import java.util.Locale;
import java.util.regex.Pattern;

public final class LanguageDetector {
    /**
     * Fewest letters the one-argument detect needs before it will name a language.
     */
    private static final int DEFAULT_MIN_LETTERS = 3;

    public DetectedLanguage detect(String text) {
        return detect(text, DEFAULT_MIN_LETTERS);
    }

    public DetectedLanguage detect(String text, int minLetters) {
        if (text == null || text.isEmpty()) {
            return DetectedLanguage.UNKNOWN;
        }

        int cyrillicLetters = 0;
        int latinLetters = 0;
        int hanLetters = 0;
        int devanagariLetters = 0;
        int arabicLetters = 0;
        int japaneseLetters = 0;
        int koreanLetters = 0;
        int totalLetters = 0;
        int meaningfulSymbols = 0;

        // Each UTF-16 char is tested on its own; a letter outside the listed scripts, such as
        // Greek, raises totalLetters but no script count.
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            if (Character.isLetter(current)) {
                totalLetters++;
                meaningfulSymbols++;
                if (isCyrillic(current)) {
                    cyrillicLetters++;
                } else if (isLatin(current)) {
                    latinLetters++;
                } else if (isHan(current)) {
                    hanLetters++;
                } else if (isDevanagari(current)) {
                    devanagariLetters++;
                } else if (isArabic(current)) {
                    arabicLetters++;
                } else if (isJapanese(current)) {
                    japaneseLetters++;
                } else if (isKorean(current)) {
                    koreanLetters++;
                }
            } else if (Character.isDigit(current)) {
                meaningfulSymbols++;
            } else if (!Character.isWhitespace(current)) {
                meaningfulSymbols++;
            }
        }

        // Clamps the threshold to at least 1, so a zero or negative minLetters still requires one
        // letter.
        int effectiveMinLetters = Math.max(1, minLetters);
        if (totalLetters < effectiveMinLetters) {
            return DetectedLanguage.UNKNOWN;
        }

        // Letters must make up at least half of the non-whitespace characters: abc12345 has 3
        // letters against 8 symbols, 6 is below 8, so it gives UNKNOWN.
        if (totalLetters * 2 < meaningfulSymbols) {
            return DetectedLanguage.UNKNOWN;
        }

        // With no Latin or Cyrillic letters, the first script present wins in this fixed order,
        // whatever the counts; Han without any kana means Chinese, while kana, with or without
        // Han, reaches Japanese.
        if (cyrillicLetters == 0 && latinLetters == 0) {
            if (hanLetters > 0 && japaneseLetters == 0) {
                return DetectedLanguage.CHINESE;
            }
            if (devanagariLetters > 0) {
                return DetectedLanguage.HINDI;
            }
            if (arabicLetters > 0) {
                return DetectedLanguage.ARABIC;
            }
            if (japaneseLetters > 0) {
                return DetectedLanguage.JAPANESE;
            }
            if (koreanLetters > 0) {
                return DetectedLanguage.KOREAN;
            }
            return DetectedLanguage.UNKNOWN;
        }

        // With Latin or Cyrillic present, another script wins only if it holds at least half the
        // letters by integer division: in hi 你好吗 there are 5 letters, 5 / 2 is 2, and 3 Han
        // letters give CHINESE.
        if (hanLetters > 0 && japaneseLetters == 0 && hanLetters >= totalLetters / 2) {
            return DetectedLanguage.CHINESE;
        }
        if (devanagariLetters > 0 && devanagariLetters >= totalLetters / 2) {
            return DetectedLanguage.HINDI;
        }
        if (arabicLetters > 0 && arabicLetters >= totalLetters / 2) {
            return DetectedLanguage.ARABIC;
        }
        // Han letters count toward Japanese here, since kanji appear alongside kana.
        if (japaneseLetters > 0 && japaneseLetters + hanLetters >= totalLetters / 2) {
            return DetectedLanguage.JAPANESE;
        }
        if (koreanLetters > 0 && koreanLetters >= totalLetters / 2) {
            return DetectedLanguage.KOREAN;
        }

        // The larger of Cyrillic and Latin must lead by a ratio of at least 1.2: 6 Cyrillic to 5
        // Latin passes, while 5 to 5 or 11 to 10 falls through to UNKNOWN.
        if (cyrillicLetters > latinLetters) {
            if (latinLetters == 0 || ((double) cyrillicLetters / latinLetters) >= 1.2D) {
                return detectCyrillicLanguage(text);
            }
        } else if (latinLetters > cyrillicLetters) {
            if (cyrillicLetters == 0 || ((double) latinLetters / cyrillicLetters) >= 1.2D) {
                return detectLatinLanguage(text);
            }
        }

        return DetectedLanguage.UNKNOWN;
    }

    /**
     * Checks run from most to least distinctive and the first match wins, so text with both
     * Ukrainian and Belarusian markers is reported as Ukrainian; any other Cyrillic text ends as
     * RUSSIAN.
     */
    private DetectedLanguage detectCyrillicLanguage(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        if (containsAny(lower, "ә", "ғ", "қ", "ң", "ө", "ұ", "ү", "һ")) {
            return DetectedLanguage.KAZAKH;
        }
        if (containsAny(lower, "ї", "є", "ґ") || containsAnyWord(lower, "привіт", "дякую", "ласка", "де")) {
            return DetectedLanguage.UKRAINIAN;
        }
        if (containsAny(lower, "ў") || containsAnyWord(lower, "прывітанне", "дзякуй", "калі", "гэта", "ласка")) {
            return DetectedLanguage.BELARUSIAN;
        }
        if (containsAny(lower, "ё", "ы", "э", "ъ")) {
            return DetectedLanguage.RUSSIAN;
        }
        return DetectedLanguage.RUSSIAN;
    }

    /**
     * Each candidate scores 2 per distinctive character present and 1 per common word found, so
     * one accented letter or two words reach the threshold of 2.
     */
    private DetectedLanguage detectLatinLanguage(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        int spanish = score(lower, new String[]{"ñ", "á", "é", "í", "ó", "ú", "ü"}, new String[]{"hola", "gracias", "como", "donde", "por", "favor", "buen", "juego"});
        int french = score(lower, new String[]{"à", "â", "ç", "é", "è", "ê", "ë", "î", "ô", "ù", "û"}, new String[]{"bonjour", "merci", "comment", "vous", "avec", "quoi", "jeu"});
        int german = score(lower, new String[]{"ä", "ö", "ü", "ß"}, new String[]{"hallo", "danke", "bitte", "ich", "nicht", "spiel", "wo"});
        int portuguese = score(lower, new String[]{"ã", "õ", "ç", "á", "â", "ê", "é", "í", "ó", "ú"}, new String[]{"ola", "obrigado", "voce", "como", "esta", "jogo", "aqui"});

        // Ties resolve down the chain and each language must beat only those checked after it: in
        // café, é gives Spanish, French and Portuguese 2 each, so neither Spanish nor French wins
        // outright and the result is PORTUGUESE. Text with no score of 2 or more is taken as
        // English.
        if (spanish >= 2 && spanish > french && spanish > german && spanish > portuguese) {
            return DetectedLanguage.SPANISH;
        }
        if (french >= 2 && french > german && french > portuguese) {
            return DetectedLanguage.FRENCH;
        }
        if (german >= 2 && german > portuguese) {
            return DetectedLanguage.GERMAN;
        }
        if (portuguese >= 2) {
            return DetectedLanguage.PORTUGUESE;
        }
        return DetectedLanguage.ENGLISH;
    }

    /**
     * Each character or word adds once however often it occurs, since only presence is tested.
     */
    private int score(String text, String[] chars, String[] words) {
        int score = 0;
        for (String candidate : chars) {
            if (text.contains(candidate)) {
                score += 2;
            }
        }
        for (String word : words) {
            if (containsWord(text, word)) {
                score++;
            }
        }
        return score;
    }

    private boolean containsWord(String text, String word) {
        // (?U) makes \b follow Unicode word rules so boundaries work around Cyrillic words, and
        // Pattern.quote keeps the word literal; matches() needs the whole text to match, hence the
        // .* on each side.
        return text.matches("(?U).*\\b" + Pattern.quote(word) + "\\b.*");
    }

    private boolean containsAnyWord(String text, String... words) {
        for (String word : words) {
            if (containsWord(text, word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain substring test, used for single distinctive letters where word boundaries do not
     * matter.
     */
    private boolean containsAny(String text, String... chars) {
        for (String candidate : chars) {
            if (text.contains(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each script test compares the char's Unicode block with a fixed set of blocks, so a char
     * outside them counts for no script.
     */
    private boolean isCyrillic(char current) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(current);
        return block == Character.UnicodeBlock.CYRILLIC
                || block == Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY
                || block == Character.UnicodeBlock.CYRILLIC_EXTENDED_A
                || block == Character.UnicodeBlock.CYRILLIC_EXTENDED_B;
    }

    private boolean isLatin(char current) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(current);
        return block == Character.UnicodeBlock.BASIC_LATIN
                || block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                || block == Character.UnicodeBlock.LATIN_EXTENDED_A
                || block == Character.UnicodeBlock.LATIN_EXTENDED_B
                || block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL;
    }

    private boolean isHan(char current) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(current);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    private boolean isDevanagari(char current) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(current);
        return block == Character.UnicodeBlock.DEVANAGARI
                || block == Character.UnicodeBlock.DEVANAGARI_EXTENDED;
    }

    private boolean isArabic(char current) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(current);
        return block == Character.UnicodeBlock.ARABIC
                || block == Character.UnicodeBlock.ARABIC_SUPPLEMENT
                || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
                || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B;
    }

    /**
     * Covers kana only; kanji sit in the Han blocks and are counted by isHan.
     */
    private boolean isJapanese(char current) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(current);
        return block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS;
    }

    private boolean isKorean(char current) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(current);
        return block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                || block == Character.UnicodeBlock.HANGUL_JAMO;
    }
}
