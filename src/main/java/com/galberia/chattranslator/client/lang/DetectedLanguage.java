/*
 * Enumerates the languages the detector can report, each with a code and a bilingual display
 * label, with UNKNOWN meaning no result. Helpers map a config string back to a constant, derive an
 * upper-case short tag from the code, and list the selectable constants.
 */
package com.galberia.chattranslator.client.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum DetectedLanguage {
    RUSSIAN("ru", "Russian / Русский"),
    ENGLISH("en", "English / Английский"),
    UKRAINIAN("uk", "Ukrainian / Украинский"),
    BELARUSIAN("be", "Belarusian / Белорусский"),
    KAZAKH("kk", "Kazakh / Қазақ"),
    SPANISH("es", "Spanish / Español"),
    CHINESE("zh-CN", "Chinese / 中文"),
    HINDI("hi", "Hindi / हिन्दी"),
    GERMAN("de", "German / Deutsch"),
    FRENCH("fr", "French / Français"),
    PORTUGUESE("pt", "Portuguese / Português"),
    ARABIC("ar", "Arabic / العربية"),
    JAPANESE("ja", "Japanese / 日本語"),
    KOREAN("ko", "Korean / 한국어"),
    UNKNOWN("", "Unknown");

    private final String isoCode;
    private final String uiLabel;

    DetectedLanguage(String isoCode, String uiLabel) {
        this.isoCode = isoCode;
        this.uiLabel = uiLabel;
    }

    public String getIsoCode() {
        return isoCode;
    }

    /**
     * Keeps only the part before the first dash and upper-cases it, so zh-CN gives ZH and es gives
     * ES; the empty code of UNKNOWN gives AUTO instead.
     */
    public String getShortCode() {
        if (isoCode == null || isoCode.isEmpty()) {
            return "AUTO";
        }

        int dashIndex = isoCode.indexOf('-');
        String shortCode = dashIndex > 0 ? isoCode.substring(0, dashIndex) : isoCode;
        return shortCode.toUpperCase();
    }

    public String getUiLabel() {
        return uiLabel;
    }

    /**
     * Trims the value and matches it, ignoring case, against either the constant name or its code,
     * so " chinese " and "zh-cn" both give CHINESE; null, blank or unmatched input gives UNKNOWN.
     */
    public static DetectedLanguage fromConfigValue(String value) {
        if (value == null) {
            return UNKNOWN;
        }

        String normalized = value.trim();
        if (normalized.isEmpty()) {
            return UNKNOWN;
        }

        for (DetectedLanguage language : values()) {
            if (language.name().equalsIgnoreCase(normalized) || language.isoCode.equalsIgnoreCase(normalized)) {
                return language;
            }
        }

        return UNKNOWN;
    }

    /**
     * Every constant except UNKNOWN, in declaration order, as a read-only list.
     */
    public static List<DetectedLanguage> configurableLanguages() {
        List<DetectedLanguage> languages = new ArrayList<>();
        for (DetectedLanguage language : values()) {
            if (language != UNKNOWN) {
                languages.add(language);
            }
        }
        return Collections.unmodifiableList(languages);
    }
}
