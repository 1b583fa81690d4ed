/*
 * Passes incoming player chat, with its message id, and game messages unchanged to
 * IncomingChatTranslationManager; it holds no other state or logic.
 */
package com.galberia.chattranslator.client.chat;

import net.minecraft.network.chat.Component;

public final class IncomingChatEventAdapter {
    private final IncomingChatTranslationManager manager;

    public IncomingChatEventAdapter(IncomingChatTranslationManager manager) {
        this.manager = manager;
    }

    public void onIncomingChatMessage(Component text, int messageId) {
        manager.onIncomingChatMessage(text, messageId);
    }

    public void onIncomingGameMessage(Component text) {
        manager.onIncomingGameMessage(text);
    }
}
