/*
 * Holds the translator's client settings as public mutable fields whose initializers are the
 * defaults, so an instance can be read and written field by field. sanitize builds a fresh copy
 * with numbers clamped to fixed ranges, strings trimmed, the provider upper-cased and the language
 * lists deduplicated. When a language list is null, sanitize falls back to a list derived from the
 * two legacy direction flags. copyFrom overwrites this instance from another without range checks.
 * The enum accessors convert between the stored enum-name strings and DetectedLanguage values,
 * dropping UNKNOWN and repeats, and the tab key code is re-checked on every get and set because
 * the field itself is public.
 */
package com.galberia.chattranslator.client.config;

import com.galberia.chattranslator.client.lang.DetectedLanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public final class ModConfig {
    public boolean enableHoverTranslation = true;
    public boolean enableInputPreview = true;
    public boolean showLoadingState = true;

    /**
     * Legacy master flags kept for backward compatibility with older configs.
     * New builds also persist the multi-language lists below.
     */
    public boolean translateRussianToEnglish = true;
    public boolean translateEnglishToRussian = true;

    public boolean ignoreCommands = true;
    public boolean ignoreShortMessages = true;
    /**
     * sanitize clamps these five numbers, in field order, to 1..20, 32..2000, 64..4000, 50..5000
     * and 0..5000, so for example a cacheSize of 10 loads as 50 and one of 9000 loads as 5000.
     */
    public int shortMessageMinLetters = 3;
    public int maxInputPreviewLength = 200;
    public int maxIncomingMessageLength = 500;
    public int cacheSize = 500;
    public int previewDebounceMillis = 120;
    public boolean showDebugLogging = false;
    public boolean enableTabTranslateReplace = true;
    public boolean tabTranslateBothDirections = true;
    public boolean tabTranslateRuToEnOnly = true;
    // GLFW key code for Tab
    public int tabTranslateReplaceKeyCode = GLFW.GLFW_KEY_TAB;

    /**
     * Source/target language selection.
     * Names are DetectedLanguage enum names.
     */
    public List<String> enabledSourceLanguages = defaultSourceLanguageNames();
    public List<String> enabledTargetLanguages = defaultTargetLanguageNames();
    /**
     * Stored as an enum name; sanitize and setPreferredTargetLanguageEnum replace anything that
     * resolves to UNKNOWN with ENGLISH, but the public field itself can still be assigned any
     * string.
     */
    public String preferredTargetLanguage = DetectedLanguage.ENGLISH.name();

    /**
     * sanitize trims and upper-cases this, and a null or blank value becomes this same default.
     */
    public String translationProvider = "GOOGLE_WEB_FREE";
    public boolean fallbackToStubOnError = true;
    /**
     * sanitize clamps the timeout to 1000..30000 milliseconds.
     */
    public int translationRequestTimeoutMillis = 6000;

    /**
     * sanitize trims this and every other string field below, turning null into an empty string.
     */
    public String deeplApiKey = "";
    public boolean deeplUseFreeApi = true;
    public String deeplEndpoint = "";

    public String libreTranslateApiUrl = "https://libretranslate.com/translate";
    public String libreTranslateApiKey = "";

    public String googleTranslateApiKey = "";
    public String googleTranslateEndpoint = "https://translation.googleapis.com/language/translate/v2";

    /**
     * Web endpoint used by the Google Web provider.
     */
    public String googleWebEndpoint = "https://translate.googleapis.com/translate_a/single";

    /**
     * Each call returns a new instance with its own language lists, so callers can mutate the
     * result without affecting any other defaults.
     */
    public static ModConfig defaults() {
        return new ModConfig();
    }

    /**
     * Returns a new instance and leaves this one untouched; every field is assigned explicitly, so
     * a field added to the class but not listed here keeps its initializer default in the copy.
     */
    public ModConfig sanitize() {
        ModConfig copy = new ModConfig();
        copy.enableHoverTranslation = this.enableHoverTranslation;
        copy.enableInputPreview = this.enableInputPreview;
        copy.showLoadingState = this.showLoadingState;
        copy.translateRussianToEnglish = this.translateRussianToEnglish;
        copy.translateEnglishToRussian = this.translateEnglishToRussian;
        copy.ignoreCommands = this.ignoreCommands;
        copy.ignoreShortMessages = this.ignoreShortMessages;
        copy.shortMessageMinLetters = clamp(this.shortMessageMinLetters, 1, 20);
        copy.maxInputPreviewLength = clamp(this.maxInputPreviewLength, 32, 2000);
        copy.maxIncomingMessageLength = clamp(this.maxIncomingMessageLength, 64, 4000);
        copy.cacheSize = clamp(this.cacheSize, 50, 5000);
        copy.previewDebounceMillis = clamp(this.previewDebounceMillis, 0, 5000);
        copy.showDebugLogging = this.showDebugLogging;
        copy.enableTabTranslateReplace = this.enableTabTranslateReplace;
        copy.tabTranslateBothDirections = this.tabTranslateBothDirections;
        copy.tabTranslateRuToEnOnly = this.tabTranslateRuToEnOnly;
        // Key codes outside the accepted range become Tab.
        copy.tabTranslateReplaceKeyCode = sanitizeTabTranslateReplaceKeyCode(this.tabTranslateReplaceKeyCode);

        // Only a null list takes the legacy-derived fallback; a list that is present but empty, or
        // holds only unresolvable names, stays empty. The fallback reads this instance's legacy
        // flags, so with Russian-to-English on and English-to-Russian off, a null source list
        // becomes [RUSSIAN] and a null target list becomes [ENGLISH].
        copy.enabledSourceLanguages = sanitizeLanguageNameList(this.enabledSourceLanguages,
                deriveDefaultSourceLanguagesFromLegacyFlags(this.translateRussianToEnglish, this.translateEnglishToRussian));
        copy.enabledTargetLanguages = sanitizeLanguageNameList(this.enabledTargetLanguages,
                deriveDefaultTargetLanguagesFromLegacyFlags(this.translateRussianToEnglish, this.translateEnglishToRussian));
        DetectedLanguage preferred = DetectedLanguage.fromConfigValue(this.preferredTargetLanguage);
        copy.preferredTargetLanguage = preferred == DetectedLanguage.UNKNOWN ? DetectedLanguage.ENGLISH.name() : preferred.name();

        copy.translationProvider = trimToEmpty(this.translationProvider).isEmpty() ? "GOOGLE_WEB_FREE" : trimToEmpty(this.translationProvider).toUpperCase();
        copy.fallbackToStubOnError = this.fallbackToStubOnError;
        copy.translationRequestTimeoutMillis = clamp(this.translationRequestTimeoutMillis, 1000, 30000);

        copy.deeplApiKey = trimToEmpty(this.deeplApiKey);
        copy.deeplUseFreeApi = this.deeplUseFreeApi;
        copy.deeplEndpoint = trimToEmpty(this.deeplEndpoint);

        copy.libreTranslateApiUrl = trimToEmpty(this.libreTranslateApiUrl);
        copy.libreTranslateApiKey = trimToEmpty(this.libreTranslateApiKey);

        copy.googleTranslateApiKey = trimToEmpty(this.googleTranslateApiKey);
        copy.googleTranslateEndpoint = trimToEmpty(this.googleTranslateEndpoint);
        copy.googleWebEndpoint = trimToEmpty(this.googleWebEndpoint);
        return copy;
    }

    /**
     * Copies field by field without clamping, so values here are only in range if other's were.
     * The two language lists are copied into new ArrayLists so later edits to other's lists do not
     * reach this instance, and a null list becomes empty rather than defaulted.
     */
    public void copyFrom(ModConfig other) {
        if (other == null) {
            return;
        }
        this.enableHoverTranslation = other.enableHoverTranslation;
        this.enableInputPreview = other.enableInputPreview;
        this.showLoadingState = other.showLoadingState;
        this.translateRussianToEnglish = other.translateRussianToEnglish;
        this.translateEnglishToRussian = other.translateEnglishToRussian;
        this.ignoreCommands = other.ignoreCommands;
        this.ignoreShortMessages = other.ignoreShortMessages;
        this.shortMessageMinLetters = other.shortMessageMinLetters;
        this.maxInputPreviewLength = other.maxInputPreviewLength;
        this.maxIncomingMessageLength = other.maxIncomingMessageLength;
        this.cacheSize = other.cacheSize;
        this.previewDebounceMillis = other.previewDebounceMillis;
        this.showDebugLogging = other.showDebugLogging;
        this.enableTabTranslateReplace = other.enableTabTranslateReplace;
        this.tabTranslateBothDirections = other.tabTranslateBothDirections;
        this.tabTranslateRuToEnOnly = other.tabTranslateRuToEnOnly;
        this.tabTranslateReplaceKeyCode = other.tabTranslateReplaceKeyCode;
        this.enabledSourceLanguages = other.enabledSourceLanguages == null ? new ArrayList<String>() : new ArrayList<String>(other.enabledSourceLanguages);
        this.enabledTargetLanguages = other.enabledTargetLanguages == null ? new ArrayList<String>() : new ArrayList<String>(other.enabledTargetLanguages);
        // Only null is replaced here; an unrecognized name is kept as it is.
        this.preferredTargetLanguage = other.preferredTargetLanguage == null ? DetectedLanguage.ENGLISH.name() : other.preferredTargetLanguage;
        this.translationProvider = other.translationProvider;
        this.fallbackToStubOnError = other.fallbackToStubOnError;
        this.translationRequestTimeoutMillis = other.translationRequestTimeoutMillis;
        this.deeplApiKey = other.deeplApiKey;
        this.deeplUseFreeApi = other.deeplUseFreeApi;
        this.deeplEndpoint = other.deeplEndpoint;
        this.libreTranslateApiUrl = other.libreTranslateApiUrl;
        this.libreTranslateApiKey = other.libreTranslateApiKey;
        this.googleTranslateApiKey = other.googleTranslateApiKey;
        this.googleTranslateEndpoint = other.googleTranslateEndpoint;
        this.googleWebEndpoint = other.googleWebEndpoint;
    }

    /**
     * Parses the stored names on each call into a new list, dropping UNKNOWN results and repeats
     * while keeping first-seen order.
     */
    public List<DetectedLanguage> getEnabledSourceLanguageEnums() {
        return parseLanguageNameList(enabledSourceLanguages);
    }

    public List<DetectedLanguage> getEnabledTargetLanguageEnums() {
        return parseLanguageNameList(enabledTargetLanguages);
    }

    /**
     * Stores the names deduplicated in first-seen order, skipping null and UNKNOWN entries; a null
     * collection stores an empty list.
     */
    public void setEnabledSourceLanguageEnums(Collection<DetectedLanguage> languages) {
        this.enabledSourceLanguages = toLanguageNameList(languages);
    }

    public void setEnabledTargetLanguageEnums(Collection<DetectedLanguage> languages) {
        this.enabledTargetLanguages = toLanguageNameList(languages);
    }

    /**
     * The field is not re-validated here, so this can return UNKNOWN when the field holds a name
     * that does not resolve.
     */
    public DetectedLanguage getPreferredTargetLanguageEnum() {
        return DetectedLanguage.fromConfigValue(preferredTargetLanguage);
    }

    public void setPreferredTargetLanguageEnum(DetectedLanguage language) {
        this.preferredTargetLanguage = language == null || language == DetectedLanguage.UNKNOWN
                ? DetectedLanguage.ENGLISH.name()
                : language.name();
    }

    /**
     * Sanitizes on read because the public field can hold any value, such as one assigned directly
     * or copied in by copyFrom.
     */
    public int getTabTranslateReplaceKeyCode() {
        return sanitizeTabTranslateReplaceKeyCode(tabTranslateReplaceKeyCode);
    }

    public void setTabTranslateReplaceKeyCode(int keyCode) {
        this.tabTranslateReplaceKeyCode = sanitizeTabTranslateReplaceKeyCode(keyCode);
    }

    /**
     * Returns a fresh list per call so each instance's field gets its own mutable list.
     */
    private static List<String> defaultSourceLanguageNames() {
        List<String> defaults = new ArrayList<String>();
        defaults.add(DetectedLanguage.RUSSIAN.name());
        defaults.add(DetectedLanguage.ENGLISH.name());
        return defaults;
    }

    private static List<String> defaultTargetLanguageNames() {
        List<String> defaults = new ArrayList<String>();
        defaults.add(DetectedLanguage.ENGLISH.name());
        defaults.add(DetectedLanguage.RUSSIAN.name());
        return defaults;
    }

    /**
     * Each enabled flag adds the language that direction translates from, Russian first, then
     * English. With both flags off, the result is the full default [RUSSIAN, ENGLISH].
     */
    private List<String> deriveDefaultSourceLanguagesFromLegacyFlags(boolean allowRuToEn, boolean allowEnToRu) {
        List<String> derived = new ArrayList<String>();
        if (allowRuToEn) {
            derived.add(DetectedLanguage.RUSSIAN.name());
        }
        if (allowEnToRu) {
            derived.add(DetectedLanguage.ENGLISH.name());
        }
        if (derived.isEmpty()) {
            derived.addAll(defaultSourceLanguageNames());
        }
        return derived;
    }

    /**
     * Mirrors the source derivation but adds each direction's target language. Both flags on gives
     * [ENGLISH, RUSSIAN], and both off falls back to that same default list.
     */
    private List<String> deriveDefaultTargetLanguagesFromLegacyFlags(boolean allowRuToEn, boolean allowEnToRu) {
        List<String> derived = new ArrayList<String>();
        if (allowRuToEn) {
            derived.add(DetectedLanguage.ENGLISH.name());
        }
        if (allowEnToRu) {
            derived.add(DetectedLanguage.RUSSIAN.name());
        }
        if (derived.isEmpty()) {
            derived.addAll(defaultTargetLanguageNames());
        }
        return derived;
    }

    /**
     * Both branches round-trip through parse and back to names, so the fallback is also
     * deduplicated and stripped of unresolvable entries.
     */
    private List<String> sanitizeLanguageNameList(List<String> values, List<String> fallback) {
        if (values == null) {
            return toLanguageNameList(parseLanguageNameList(fallback));
        }
        return toLanguageNameList(parseLanguageNameList(values));
    }

    /**
     * The LinkedHashSet removes repeats while keeping first-seen order, so names resolving to
     * RUSSIAN, UNKNOWN, RUSSIAN, ENGLISH give [RUSSIAN, ENGLISH]. A null list yields an empty one.
     */
    private List<DetectedLanguage> parseLanguageNameList(List<String> values) {
        if (values == null) {
            return new ArrayList<DetectedLanguage>();
        }
        Set<DetectedLanguage> unique = new LinkedHashSet<DetectedLanguage>();
        for (String value : values) {
            DetectedLanguage language = DetectedLanguage.fromConfigValue(value);
            if (language != DetectedLanguage.UNKNOWN) {
                unique.add(language);
            }
        }
        return new ArrayList<DetectedLanguage>(unique);
    }

    /**
     * Skips null as well as UNKNOWN, so the result holds only distinct enum names in first-seen
     * order.
     */
    private List<String> toLanguageNameList(Collection<DetectedLanguage> languages) {
        List<String> result = new ArrayList<String>();
        if (languages == null) {
            return result;
        }
        Set<DetectedLanguage> unique = new LinkedHashSet<DetectedLanguage>();
        for (DetectedLanguage language : languages) {
            if (language != null && language != DetectedLanguage.UNKNOWN) {
                unique.add(language);
            }
        }
        for (DetectedLanguage language : unique) {
            result.add(language.name());
        }
        return result;
    }

    /**
     * Pins value into min..max inclusive, e.g. clamp(10, 50, 5000) is 50 and clamp(9000, 50, 5000)
     * is 5000; callers pass min no greater than max.
     */
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Accepts GLFW key codes from 32 to 348, otherwise falls back to Tab (258)
    private int sanitizeTabTranslateReplaceKeyCode(int keyCode) {
        if (keyCode < GLFW.GLFW_KEY_SPACE || keyCode > GLFW.GLFW_KEY_MENU) {
            return GLFW.GLFW_KEY_TAB;
        }
        return keyCode;
    }

    private String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
