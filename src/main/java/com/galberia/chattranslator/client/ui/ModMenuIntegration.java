/*
 * Gives Mod Menu a config screen factory that opens a new ModSettingsScreen over the parent
 * screen, bound to the ChatTranslatorClient instance.
 */
package com.galberia.chattranslator.client.ui;

import com.galberia.chattranslator.client.ChatTranslatorClient;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new ModSettingsScreen(parent, ChatTranslatorClient.getInstance());
    }
}
