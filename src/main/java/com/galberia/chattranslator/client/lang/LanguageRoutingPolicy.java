/*
 * Decides which enabled target language a detected source language should be translated into,
 * reading the enabled sources, enabled targets and preferred target from the config on every call
 * rather than caching them.
 */
package com.galberia.chattranslator.client.lang;

import com.galberia.chattranslator.client.config.ModConfig;

import java.util.List;

public final class LanguageRoutingPolicy {
    private final ModConfig config;

    public LanguageRoutingPolicy(ModConfig config) {
        this.config = config;
    }

    /**
     * True when at least one enabled source resolves to a target other than UNKNOWN.
     */
    public boolean hasConfiguredRoutes() {
        List<DetectedLanguage> sources = config.getEnabledSourceLanguageEnums();
        for (DetectedLanguage source : sources) {
            if (resolveTargetLanguage(source) != DetectedLanguage.UNKNOWN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns UNKNOWN unless the source is enabled and some enabled target differs from it; the
     * preferred target wins when enabled and different, else the first other target in list order,
     * so with targets RUSSIAN, ENGLISH and preferred RUSSIAN, a RUSSIAN source goes to ENGLISH.
     */
    public DetectedLanguage resolveTargetLanguage(DetectedLanguage source) {
        if (source == null || source == DetectedLanguage.UNKNOWN) {
            return DetectedLanguage.UNKNOWN;
        }

        List<DetectedLanguage> sources = config.getEnabledSourceLanguageEnums();
        if (!sources.contains(source)) {
            return DetectedLanguage.UNKNOWN;
        }

        List<DetectedLanguage> targets = config.getEnabledTargetLanguageEnums();
        if (targets.isEmpty()) {
            return DetectedLanguage.UNKNOWN;
        }

        DetectedLanguage preferred = config.getPreferredTargetLanguageEnum();
        if (preferred != DetectedLanguage.UNKNOWN && preferred != source && targets.contains(preferred)) {
            return preferred;
        }

        for (DetectedLanguage target : targets) {
            if (target != source) {
                return target;
            }
        }

        return DetectedLanguage.UNKNOWN;
    }
}
