/*
 * Tests how the routing policy picks a target for each source language from the config's enabled
 * lists.
 */
package com.galberia.chattranslator.client.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galberia.chattranslator.client.config.ModConfig;

import java.util.List;

import org.junit.jupiter.api.Test;

class LanguageRoutingPolicyTest {
    @Test
    void routesToThePreferredTargetElseTheFirstOtherOne() {
        ModConfig config = ModConfig.defaults();
        LanguageRoutingPolicy policy = new LanguageRoutingPolicy(config);

        // With the defaults, Russian goes to English and English to Russian, while German has no
        // route.
        assertEquals(DetectedLanguage.ENGLISH, policy.resolveTargetLanguage(DetectedLanguage.RUSSIAN));
        assertEquals(DetectedLanguage.RUSSIAN, policy.resolveTargetLanguage(DetectedLanguage.ENGLISH));
        assertEquals(DetectedLanguage.UNKNOWN, policy.resolveTargetLanguage(DetectedLanguage.GERMAN));
        assertTrue(policy.hasConfiguredRoutes());

        // The same config object is changed after the policy was built and the policy follows it,
        // so it reads the config on each call. A route needs a target that differs from the
        // source, so Russian to Russian leaves none.
        config.enabledSourceLanguages = List.of("RUSSIAN");
        config.enabledTargetLanguages = List.of("RUSSIAN");
        assertEquals(DetectedLanguage.UNKNOWN, policy.resolveTargetLanguage(DetectedLanguage.RUSSIAN));
        assertFalse(policy.hasConfiguredRoutes());
    }
}
